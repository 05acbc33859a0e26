package com.belrivik.rifas;

import android.view.View;

// CreateRaffleActivity button actions
public final class CreateRaffleClickListener implements View.OnClickListener {
    public final int kind;
    public final CreateRaffleActivity activity;
    public CreateRaffleClickListener(CreateRaffleActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {

            // The first option hides the range inputs. updateOptionSelection runs after the flag
            // is set, so it sees the new value.
            case 0x0: // First option
                ((CreateRaffleActivity) this.activity).isFirstOptionSelected = true;
                ((CreateRaffleActivity) this.activity).updateOptionSelection();
                ((CreateRaffleActivity) this.activity).rangeLayout.setVisibility(View.GONE);
                return;

            // The flag must be set before updateOptionSelection so the selection UI reflects the
            // second option.
            case 0x1: // Second option; warns unless the first mode is chosen
                ((CreateRaffleActivity) this.activity).isFirstOptionSelected = false;
                ((CreateRaffleActivity) this.activity).updateOptionSelection();
                ((CreateRaffleActivity) this.activity).rangeLayout.setVisibility(View.VISIBLE);
                String initialMode = ((CreateRaffleActivity) this.activity).modeDropdown.getText().toString();
                String[] modeOptions = {
                    ((CreateRaffleActivity) this.activity).getString(2131820902),
                    ((CreateRaffleActivity) this.activity).getString(2131820903),
                    ((CreateRaffleActivity) this.activity).getString(2131820904)
                };
                // The dialog appears only when the current mode text differs from the first option
                // string. The comparison is by exact text, so the shown label must match the
                // resource exactly.
                if (!initialMode.equals(modeOptions[0x0])) {
                    B2.f_2 confirmBuilder = new B2.f_2(((CreateRaffleActivity) this.activity));
                    String title = ((CreateRaffleActivity) this.activity).getString(2131820646);
                    f.d_2 alertParams = (f.d_2) confirmBuilder.b;
                    alertParams.d = title;
                    alertParams.f = ((CreateRaffleActivity) this.activity).getString(2131820645);
                    // The positive button hands the three mode labels to ChoiceOrCopyClickListener
                    // with kind 1.
                    confirmBuilder.e(((CreateRaffleActivity) this.activity).getString(2131821081), new ChoiceOrCopyClickListener(((CreateRaffleActivity) this.activity), modeOptions, 0x1));
                    confirmBuilder.f();
                }
                return;

            case 0x2: // Back
                ((CreateRaffleActivity) this.activity).onBackPressed();
                return;

            // The validator is built from today's start time, and the picker opens with today
            // selected.
            default: // 0x3 — Open the date picker, starting from today
                com.google.android.material.datepicker.a_2 constraintsBuilder = new com.google.android.material.datepicker.a_2();
                // The same value is read again for the initial selection below, so the bound and
                // the selection both come from that helper.
                long today = com.google.android.material.datepicker.A_2.d().getTimeInMillis();
                com.google.android.material.datepicker.e_2 dateValidator = new com.google.android.material.datepicker.e_2(today);
                constraintsBuilder.e = dateValidator;
                com.google.android.material.datepicker.x_2 dateSelector = new com.google.android.material.datepicker.x_2();
                com.google.android.material.datepicker.n dateBuilder = new com.google.android.material.datepicker.n(dateSelector);
                dateBuilder.e = ((CreateRaffleActivity) this.activity).getString(2131821019);
                dateBuilder.b = 0x0;
                dateBuilder.f = com.google.android.material.datepicker.A_2.d().getTimeInMillis();
                dateBuilder.d = constraintsBuilder.a();
                com.google.android.material.datepicker.o_2 datePicker = dateBuilder.c();
                datePicker.show(((CreateRaffleActivity) this.activity).getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
                DatePickerCallback dateCallback = new DatePickerCallback(((CreateRaffleActivity) this.activity), 0x0);
                // The callback is added after show(), so it must be registered before the user
                // confirms a date.
                datePicker.a.add(dateCallback);
                return;
        }
    }
}
