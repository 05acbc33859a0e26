/*
 * Maps a checked option button to its radio: btnOptionAll checks optionRadioLeft and btnOptionSold
 * checks optionRadioRight, while an unchecked event or any other id does nothing.
 * SorteoDialogClickListener reads optionRadioLeft to choose between drawing from every ticket and
 * drawing from paid ones only.
 */
package com.belrivik.rifas;

public final class SorteoCheckedChangeListener implements OnOptionCheckedListener {

    public final SorteoActivity activity;

    public SorteoCheckedChangeListener(
            final SorteoActivity activity
    ) {
        this.activity = activity;
    }

    @Override
    public final void onOptionChecked(
            final int id,
            final boolean isChecked
    ) {
        SorteoActivity activity = (
                this.activity
        );
        if (isChecked) {
            if (id == R.id.btnOptionAll) {
                activity.optionRadioLeft.setChecked(
                        true
                );
            } else if (id == R.id.btnOptionSold) {
                activity.optionRadioRight.setChecked(
                        true
                );
            }
        }
    }
}
