/*
 * All three radios share this listener. Each tap sets every radio's checked state, clears the
 * search field, and sets the field's hint and keyboard type.
 */
package com.belrivik.rifas;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Search mode radios (number, name, phone): checks only the tapped one and sets the search
 * field's hint and keyboard for that mode.
 */
public final class FilterRadioClickListener implements View.OnClickListener {
    public final TicketGridActivity activity;
    public final RadioButton numberRadio;
    public final RadioButton nameRadio;
    public final RadioButton phoneRadio;

    public FilterRadioClickListener(TicketGridActivity activity, RadioButton numberRadio, RadioButton nameRadio,
                                    RadioButton phoneRadio) {
        this.activity = activity;
        this.numberRadio = numberRadio;
        this.nameRadio = nameRadio;
        this.phoneRadio = phoneRadio;
    }

    @Override
    public final void onClick(View view) {
        // Each radio is set from a comparison with the tapped view, so exactly one ends up checked
        // without relying on a radio group.
        numberRadio.setChecked(view == numberRadio);
        nameRadio.setChecked(view == nameRadio);
        phoneRadio.setChecked(view == phoneRadio);
        EditText search = activity.searchEditText;
        // Clearing first drops text typed for the previous mode, such as digits left over when
        // switching to name search.
        search.setText("");
        if (view == nameRadio) {
            search.setHint("Buscar por nombre...");
            search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        } else if (view == phoneRadio) {
            search.setHint("Buscar por teléfono...");
            search.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            // Any view other than the name or phone radio, including the number radio, falls back
            // to numeric search.
            search.setHint("Buscar boleto...");
            search.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }
}
