/*
 * Handles the clicks of four controls on CreateRaffleActivity, one listener instance per control,
 * with the branch chosen by the kind passed at construction. Kinds 0 and 1 set the activity's
 * isFirstOptionSelected flag, ask the activity to redraw the option selection, and hide or show
 * its range layout. Kind 1 may also raise a warning dialog. Kind 2 hands off to the activity's
 * back handling. Every other kind opens a date picker, and DatePickerCallback writes the confirmed
 * day back into the activity.
 */
package com.belrivik.rifas;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;

// CreateRaffleActivity button actions
public final class CreateRaffleClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0, 1 and 2 act as labelled there, and any other value,
     * not just 3, opens the date picker.
     */
    public final int kind;
    public final CreateRaffleActivity activity;
    public CreateRaffleClickListener(CreateRaffleActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {

            case 0x0: // First option
                ((CreateRaffleActivity) this.activity).isFirstOptionSelected = true;
                ((CreateRaffleActivity) this.activity).updateOptionSelection();
                ((CreateRaffleActivity) this.activity).rangeLayout.setVisibility(View.GONE);
                return;

            case 0x1: // Second option; warns unless the first mode is chosen
                ((CreateRaffleActivity) this.activity).isFirstOptionSelected = false;
                ((CreateRaffleActivity) this.activity).updateOptionSelection();
                ((CreateRaffleActivity) this.activity).rangeLayout.setVisibility(View.VISIBLE);
                // The current mode is read as the dropdown's visible text, so it is compared
                // against localized string resources rather than against an index.
                String initialMode = ((CreateRaffleActivity) this.activity).modeDropdown.getText().toString();
                String[] modeOptions = {
                    ((CreateRaffleActivity) this.activity).getString(R.string.mode_one_number),
                    ((CreateRaffleActivity) this.activity).getString(R.string.mode_two_numbers),
                    ((CreateRaffleActivity) this.activity).getString(R.string.mode_three_numbers)
                };
                // The warning is shown only when the dropdown text differs from the one-number
                // mode label.
                if (!initialMode.equals(modeOptions[0x0])) {
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(((CreateRaffleActivity) this.activity));
                    String title = ((CreateRaffleActivity) this.activity).getString(R.string.general_mode_warning_title);
                    confirmBuilder.setTitle(title);
                    confirmBuilder.setMessage(((CreateRaffleActivity) this.activity).getString(R.string.general_mode_warning_message));
                    // The positive button hands the three mode labels and kind 1 to
                    // ChoiceOrCopyClickListener. Closing the dialog any other way does not run
                    // that listener.
                    confirmBuilder.setPositiveButton(((CreateRaffleActivity) this.activity).getString(R.string.understood), new ChoiceOrCopyClickListener(((CreateRaffleActivity) this.activity), modeOptions, 0x1));
                    confirmBuilder.show();
                }
                return;

            case 0x2: // Back
                ((CreateRaffleActivity) this.activity).onBackPressed();
                return;

            default: // 0x3 — Open the date picker, starting from today
                CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
                long today = MaterialDatePicker.todayInUtcMilliseconds();
                // DateValidatorPointForward.from(today) disables every day before today, so the
                // earliest selectable draw date is the current UTC day.
                DateValidatorPointForward dateValidator = DateValidatorPointForward.from(today);
                constraintsBuilder.setValidator(dateValidator);
                MaterialDatePicker.Builder<Long> dateBuilder = MaterialDatePicker.Builder.datePicker();
                dateBuilder.setTitleText(((CreateRaffleActivity) this.activity).getString(R.string.select_draw_date));
                // Today is preselected, so confirming at once yields today's UTC midnight, which
                // DatePickerCallback then formats.
                dateBuilder.setSelection(MaterialDatePicker.todayInUtcMilliseconds());
                dateBuilder.setCalendarConstraints(constraintsBuilder.build());
                MaterialDatePicker<Long> datePicker = dateBuilder.build();
                datePicker.show(((CreateRaffleActivity) this.activity).getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
                // Kind 0 makes the callback write into CreateRaffleActivity's startDateInput. A
                // new picker and a new callback are built on every click.
                DatePickerCallback dateCallback = new DatePickerCallback(((CreateRaffleActivity) this.activity), 0x0);
                datePicker.addOnPositiveButtonClickListener(dateCallback);
                return;
        }
    }
}
