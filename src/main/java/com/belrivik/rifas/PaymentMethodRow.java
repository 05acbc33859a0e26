package com.belrivik.rifas;

import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputEditText;

/**
 * One payment method row of the raffle form: its check box, its details field, and in value the
 * PaymentMethod type it stands for.
 */
public final class PaymentMethodRow {
    /**
     * All three fields are set by the form; a new row holds nulls.
     */
    public CheckBox checkBox;
    public TextInputEditText textInput;
    public String value;
}
