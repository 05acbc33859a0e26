/*
 * Guards numeric form fields as the user types. After each edit it parses the text, and if the
 * value exceeds the cap it flags the field, shows a toast and rewrites the field to the cap with
 * the cursor at the end. Empty or unparsable text is left alone, so the submit step still has to
 * validate it. The host is cast according to mode, so it must be a CreateRaffleActivity for modes
 * 0 and 1 and a BuyerFormActivity otherwise.
 */
package com.belrivik.rifas;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One watcher class serves three inputs: mode 0 caps the ticket count, mode 1 caps the seller
 * count, and any other mode asks BuyerFormActivity to recompute the balance left to pay.
 */
public final class LimitTextWatcher implements TextWatcher {
    /**
     * Chooses the behaviour in afterTextChanged and is set once at construction.
     */
    public final int mode;
    public final AppCompatActivity host;

    public LimitTextWatcher(AppCompatActivity host, int mode2) {
        this.mode = mode2;
        this.host = host;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                String ticketCountText = editable.toString();
                if (!ticketCountText.isEmpty()) {
                    try {
                        // Text beyond the int range throws NumberFormatException and is ignored
                        // here, so such text is not capped while typing.
                        if (Integer.parseInt(ticketCountText) > 4999) {
                            CreateRaffleActivity createRaffleActivity = (CreateRaffleActivity) this.host;
                            createRaffleActivity.ticketCountInput.setError(createRaffleActivity.getString(R.string.max_ticket_limit_error));
                            Toast.makeText(createRaffleActivity, createRaffleActivity.getString(R.string.max_ticket_limit_high), Toast.LENGTH_LONG).show();
                            // Writing the cap runs this watcher again, but 4999 passes the check,
                            // so the rewrite does not loop. setSelection then puts the cursor back
                            // at the end of the replaced text.
                            createRaffleActivity.ticketCountInput.setText("4999");
                            EditText editText = createRaffleActivity.ticketCountInput;
                            editText.setSelection(editText.getText().length());
                            return;
                        }
                        return;
                    } catch (NumberFormatException unused) {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                String sellerCountText = editable.toString();
                if (!sellerCountText.isEmpty()) {
                    try {
                        if (Integer.parseInt(sellerCountText) > 10) {
                            CreateRaffleActivity createRaffleActivity2 = (CreateRaffleActivity) this.host;
                            createRaffleActivity2.numberInput.setError(createRaffleActivity2.getString(R.string.max_number_limit_error));
                            Toast.makeText(createRaffleActivity2, createRaffleActivity2.getString(R.string.max_number_limit_high), Toast.LENGTH_LONG).show();
                            // Same cap-and-rewrite as the ticket count, with a cap of 10; the
                            // rewritten "10" passes when the watcher runs again.
                            createRaffleActivity2.numberInput.setText("10");
                            EditText editText2 = createRaffleActivity2.numberInput;
                            editText2.setSelection(editText2.getText().length());
                            return;
                        }
                        return;
                    } catch (NumberFormatException unused2) {
                        return;
                    }
                } else {
                    return;
                }
            // Every other mode ignores the text and only recalculates the balance.
            default:
                ((BuyerFormActivity) this.host).updateBalanceText();
                return;
        }
    }
}
