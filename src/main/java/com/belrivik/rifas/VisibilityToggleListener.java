/*
 * Ties a checkbox to an optional text field. Checking shows the layout, and unchecking hides it
 * and empties the input, so a field that is turned off keeps no stale value and reappears blank.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

// CreateRaffleActivity checkbox: shows the input layout while checked, clears the input when unchecked
public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final TextInputLayout targetLayout;
    public final TextInputEditText targetInput;

    public VisibilityToggleListener(TextInputLayout layout, TextInputEditText input) {
        this.targetLayout = layout;
        this.targetInput = input;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            targetLayout.setVisibility(View.VISIBLE);
        } else {
            targetLayout.setVisibility(View.GONE);
            // The input is cleared only on uncheck; checking leaves any text in place.
            targetInput.setText("");
        }
    }
}
