/*
 * Handles clicks on the raffle edit screen, with the action picked by an integer mode: 0 goes
 * back, 1 opens a date picker, 2 asks for an image through a chooser, and any other mode validates
 * and saves. Saving reads four required text fields and an optional manual lottery name, and stops
 * with a toast at the first empty one. It then copies a newly selected image into app-private
 * storage and writes the row through the activity's database helper. On success the activity
 * finishes with RESULT_OK; on failure the saving state is cleared so the user can retry.
 */
package com.belrivik.rifas;

import android.app.Activity;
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

public final class EditRaffleClickListener implements View.OnClickListener {
    public final int mode;
    public final EditRaffleActivity activity;

    public EditRaffleClickListener(EditRaffleActivity editRaffleActivity, int mode) {
        this.mode = mode;
        this.activity = editRaffleActivity;
    }

    @Override
    public final void onClick(View view) {
        EditRaffleActivity editRaffleActivity = this.activity;
        switch (mode) {
            case 0:
                editRaffleActivity.onBackPressed();
                return;
            case 1:
                // The picker opens on today's date in UTC milliseconds, and the confirmed value is
                // delivered to a DatePickerCallback with mode 1.
                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setTitleText("Seleccionar fecha");
                builder.setSelection(MaterialDatePicker.todayInUtcMilliseconds());
                MaterialDatePicker<Long> picker = builder.build();
                picker.show(editRaffleActivity.getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
                picker.addOnPositiveButtonClickListener(new DatePickerCallback(editRaffleActivity, 1));
                return;
            case 2:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                // The picked image comes back through the activity's onActivityResult with request
                // code 1.
                editRaffleActivity.startActivityForResult(Intent.createChooser(intent, "Seleccionar imagen"), 1);
                return;
            default:
                // The order of the checks decides which toast appears: when both name and price
                // are empty, only the name message is shown.
                String raffleName = StringUtils.getText(editRaffleActivity.raffleNameInput);
                String organizer = StringUtils.getText(editRaffleActivity.organizerInput);
                String price = StringUtils.getText(editRaffleActivity.priceInput);
                String date = StringUtils.getText(editRaffleActivity.dateInput);
                if (TextUtils.isEmpty(raffleName)) {
                    Toast.makeText(editRaffleActivity, "Por favor ingrese el nombre de la rifa", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(organizer)) {
                    Toast.makeText(editRaffleActivity, "Por favor ingrese el nombre del organizador", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(price)) {
                    Toast.makeText(editRaffleActivity, "Por favor ingrese el precio del boleto", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(date)) {
                    Toast.makeText(editRaffleActivity, "Por favor seleccione la fecha del sorteo", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An automatic draw is recorded as the fixed value SORTEO_APP; choosing the manual
                // radio replaces it with the typed lottery name, which must not be empty.
                String lottery = "SORTEO_APP";
                if (editRaffleActivity.manualLotteryRadio.isChecked()) {
                    lottery = StringUtils.getText(editRaffleActivity.lotteryInput);
                    if (lottery.isEmpty()) {
                        Toast.makeText(editRaffleActivity, "Por favor ingrese el nombre de la lotería", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The saving state is set before the image copy and the database write; it is
                // cleared again only when the update fails, because success finishes the activity.
                editRaffleActivity.setSaving(true);
                // Starts from the stored path, so an edit without a new image keeps the existing
                // one.
                String imagePath = editRaffleActivity.imagePath;
                Uri uri = editRaffleActivity.selectedImageUri;
                if (uri != null) {
                    try {
                        InputStream input = editRaffleActivity.getContentResolver().openInputStream(uri);
                        // If the stream cannot be decoded, the bitmap is null and compress throws;
                        // the catch below turns that into the error toast.
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        File imageDir = new File(editRaffleActivity.getFilesDir(), "raffle_images");
                        if (!imageDir.exists()) {
                            imageDir.mkdirs();
                        }
                        // The name joins the raffle id and the current milliseconds, for example
                        // raffle_7_<millis>.jpg, so each save writes a new file.
                        File imageFile = new File(imageDir, "raffle_" + editRaffleActivity.raffleId + "_" + System.currentTimeMillis() + ".jpg");
                        try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                            // Writes JPEG at quality 90; try-with-resources closes the stream even
                            // when compress throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        String oldImagePath = editRaffleActivity.imagePath;
                        // The previous file is deleted only after the new one has been written,
                        // and not when the paths match, so a failed copy leaves the old file in
                        // place.
                        if (oldImagePath != null && !oldImagePath.isEmpty() && !editRaffleActivity.imagePath.equals(imageFile.getAbsolutePath())) {
                            File oldImageFile = new File(editRaffleActivity.imagePath);
                            if (oldImageFile.exists()) {
                                oldImageFile.delete();
                            }
                        }
                        imagePath = imageFile.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(editRaffleActivity, "Error al guardar la imagen", Toast.LENGTH_SHORT).show();
                        // On any failure the image path becomes null; updateRaffle leaves the
                        // stored image unchanged for a null path, so the previous one is kept.
                        imagePath = null;
                    }
                }
                // The boolean from updateRaffle decides between finishing with RESULT_OK and
                // showing an error while clearing the saving state.
                if (editRaffleActivity.dbHelper.updateRaffle(editRaffleActivity.raffleId, raffleName, organizer, price, date, lottery, imagePath)) {
                    Toast.makeText(editRaffleActivity, editRaffleActivity.getString(R.string.rifa_actualizada), Toast.LENGTH_SHORT).show();
                    editRaffleActivity.setResult(Activity.RESULT_OK);
                    editRaffleActivity.finish();
                    return;
                } else {
                    Toast.makeText(editRaffleActivity, editRaffleActivity.getString(R.string.error_guardar), Toast.LENGTH_SHORT).show();
                    editRaffleActivity.setSaving(false);
                    return;
                }
        }
    }
}
