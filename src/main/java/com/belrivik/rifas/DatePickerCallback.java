package com.belrivik.rifas;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// Callback registered on CreateRaffleActivity's date picker
public final class DatePickerCallback implements MaterialPickerOnPositiveButtonClickListener<Long> {
    /**
     * Writes the picked day into the owner's date field: kind 0 CreateRaffleActivity, any other
     * EditRaffleActivity.
     */
    public final int kind;
    public final AppCompatActivity owner;

    public DatePickerCallback(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onPositiveButtonClick(Long selection) {
        // The picker hands back UTC midnight of the chosen day, so it is formatted in UTC, as
        // yyyy-MM-dd like the edit screen's own date dialog.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(selection));
        if (kind == 0) {
            ((CreateRaffleActivity) owner).startDateInput.setText(date);
        } else {
            ((EditRaffleActivity) owner).dateInput.setText(date);
        }
    }
}
