package com.belrivik.rifas;

/**
 * Told which option button of a toggle group was checked or unchecked.
 */
public interface OnOptionCheckedListener {
    /**
     * Called on both check and uncheck; isChecked tells which.
     */
    void onOptionChecked(int id, boolean isChecked);
}
