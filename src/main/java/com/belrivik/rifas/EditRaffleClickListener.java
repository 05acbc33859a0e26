package com.belrivik.rifas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.datepicker.MaterialDatePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Click handler for the edit screen; mode 0 goes back, 1 opens the date picker, 2 picks an image,
 * anything else validates and saves.
 */
public final class EditRaffleClickListener implements View.OnClickListener {
    public final int mode;
    public final EditRaffleActivity activity;

    public EditRaffleClickListener(EditRaffleActivity editRaffleActivity, int mode) {
        this.mode = mode;
        this.activity = editRaffleActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = 1;
        EditRaffleActivity editRaffleActivity = this.activity;
        switch (mode) {
            case 0:
                int i2 = EditRaffleActivity.INITIAL_SOLD;
                editRaffleActivity.onBackPressed();
                return;
            case 1:
                int i3 = EditRaffleActivity.INITIAL_SOLD;
                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setTitleText("Seleccionar fecha");
                builder.setSelection(MaterialDatePicker.todayInUtcMilliseconds());
                MaterialDatePicker<Long> picker = builder.build();
                picker.show(editRaffleActivity.getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
                // The callback is attached after show; it only fires on a later positive click, so
                // the order does not lose a selection.
                picker.addOnPositiveButtonClickListener(new DatePickerCallback(editRaffleActivity, i));
                return;
            case 2:
                int i4 = EditRaffleActivity.INITIAL_SOLD;
                editRaffleActivity.getClass();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                // Request code 1 must match what the activity checks in its result handler.
                editRaffleActivity.startActivityForResult(Intent.createChooser(intent, "Seleccionar imagen"), 1);
                return;
            default:
                String g = TrimmedText.getText(editRaffleActivity.raffleNameInput);
                String g2 = TrimmedText.getText(editRaffleActivity.organizerInput);
                String g3 = TrimmedText.getText(editRaffleActivity.priceInput);
                String g4 = TrimmedText.getText(editRaffleActivity.dateInput);
                // Checks run in field order and stop at the first empty one, so only one toast
                // shows per tap.
                if (TextUtils.isEmpty(g)) {
                    Toast.makeText(editRaffleActivity, "Por favor ingrese el nombre de la rifa", 0).show();
                    return;
                }
                if (TextUtils.isEmpty(g2)) {
                    Toast.makeText(editRaffleActivity, "Por favor ingrese el nombre del organizador", 0).show();
                    return;
                }
                if (TextUtils.isEmpty(g3)) {
                    Toast.makeText(editRaffleActivity, "Por favor ingrese el precio del boleto", 0).show();
                    return;
                }
                if (TextUtils.isEmpty(g4)) {
                    Toast.makeText(editRaffleActivity, "Por favor seleccione la fecha del sorteo", 0).show();
                    return;
                }
                // Used as the lottery value unless manual lottery is chosen, in which case a
                // non-empty name is required.
                String str = "SORTEO_APP";
                if (editRaffleActivity.manualLotteryRadio.isChecked()) {
                    str = TrimmedText.getText(editRaffleActivity.lotteryInput);
                    if (str.isEmpty()) {
                        Toast.makeText(editRaffleActivity, "Por favor ingrese el nombre de la lotería", 0).show();
                        return;
                    }
                }
                // Saving state is set before the slow image work; it is only cleared again on a
                // failed update, since success finishes the screen.
                editRaffleActivity.setSaving(true);
                String str2 = editRaffleActivity.imagePath;
                Uri uri = editRaffleActivity.selectedImageUri;
                if (uri != null) {
                    try {
                        InputStream openInputStream = editRaffleActivity.getContentResolver().openInputStream(uri);
                        Bitmap decodeStream = BitmapFactory.decodeStream(openInputStream);
                        openInputStream.close();
                        File file = new File(editRaffleActivity.getFilesDir(), "raffle_images");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The timestamp in the name makes each saved image a new file, so the old
                        // path never equals the new one in practice.
                        File file2 = new File(file, "raffle_" + editRaffleActivity.raffleId + "_" + System.currentTimeMillis() + ".jpg");
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                            decodeStream.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        String str3 = editRaffleActivity.imagePath;
                        // The previous image is deleted only after the new file is written, so a
                        // failed write keeps the old file on disk.
                        if (str3 != null && !str3.isEmpty() && !editRaffleActivity.imagePath.equals(file2.getAbsolutePath())) {
                            File file3 = new File(editRaffleActivity.imagePath);
                            if (file3.exists()) {
                                file3.delete();
                            }
                        }
                        str2 = file2.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(editRaffleActivity, "Error al guardar la imagen", 0).show();
                        // On any failure the image path becomes null; updateRaffle leaves the
                        // stored image unchanged for a null path, so the previous one is kept.
                        str2 = null;
                    }
                }
                if (editRaffleActivity.dbHelper.updateRaffle(editRaffleActivity.raffleId, g, g2, g3, g4, str, str2)) {
                    Toast.makeText(editRaffleActivity, editRaffleActivity.getString(R.string.rifa_actualizada), 0).show();
                    editRaffleActivity.setResult(-1);
                    editRaffleActivity.finish();
                    return;
                } else {
                    Toast.makeText(editRaffleActivity, editRaffleActivity.getString(R.string.error_guardar), 0).show();
                    editRaffleActivity.setSaving(false);
                    return;
                }
        }
    }
}
