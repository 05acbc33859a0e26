package com.belrivik.rifas;

import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputEditText;

public final class TicketFormHolder {
    public CheckBox checkBox;
    public TextInputEditText textInput;
    public String value;
}
