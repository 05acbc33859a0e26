/*
 * Handles the share buttons of TicketShareActivity: mode 0 shares the ticket as text and mode 1
 * renders the activity's ticket layout into a PNG and shares that. The image path measures and
 * lays out the view, caps its height, picks a bitmap format by size and draws a gradient, the
 * layout and a border. It then saves the file to the cache and sends it through a FileProvider
 * URI. Any failure on that path falls back to the activity's shareTicketText, and every mode other
 * than 0 and 1 shares text too.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public final class TicketShareClickListener implements View.OnClickListener {
    public final int mode;
    public final TicketShareActivity activity;

    public TicketShareClickListener(TicketShareActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TicketShareActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.shareTicketText();
                return;
            case 1:
                try {
                    if (activity.ticketNumbers != null) {
                        // Ticket numbers arrive as one string joined by ", ". More than 100 pieces
                        // skips the image and shares text, and a null string skips this check.
                        String[] split = activity.ticketNumbers.split(", ");
                        if (split.length > 100) {
                            Log.w("TicketShareActivity", "Too many tickets (" + split.length + ") to share as image");
                            Toast.makeText(activity, "Demasiados boletos para compartir como imagen. Compartiendo como texto...", Toast.LENGTH_LONG).show();
                            activity.shareTicketText();
                            return;
                        }
                    }
                    final View ticketLayout = activity.ticketLayout;
                    int width = ticketLayout.getWidth();
                    // Before the view has been laid out its width is 0, so the screen width minus
                    // 32 pixels is used instead.
                    if (width <= 0) {
                        width = activity.getResources().getDisplayMetrics().widthPixels - 32;
                    }
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                    // The width is fixed and the height left unbounded, so the view reports its
                    // full natural height.
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    ticketLayout.measure(widthSpec, heightSpec);
                    int measuredWidth = ticketLayout.getMeasuredWidth();
                    int measuredHeight = ticketLayout.getMeasuredHeight();
                    if (measuredWidth <= 0 || measuredHeight <= 0) {
                        // Caught by the catch for Exception below, which shares text instead.
                        throw new IllegalStateException("Las dimensiones del view son inválidas: " + measuredWidth + "x" + measuredHeight);
                    }
                    if (measuredHeight > 4000) {
                        Log.w("TicketShareActivity", "Image too tall (" + measuredHeight + "px), limiting to 4000px");
                        // Width shrinks by the same factor as height to keep proportions: a
                        // 1080x6000 view becomes 720x4000, since 1080 × 4000 / 6000 = 720.
                        measuredWidth = (int) (measuredWidth * ((float) 4000 / measuredHeight));
                        ticketLayout.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                        measuredHeight = 4000;
                    }
                    // layout gives the view these bounds, so its getWidth and getHeight now match
                    // the measured values that the scale below divides by.
                    ticketLayout.layout(0, 0, measuredWidth, measuredHeight);

                    // Configurar el Bitmap con una configuración más eficiente en memoria
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    // Above four million pixels the 16-bit RGB_565 format, which has no alpha,
                    // halves memory per pixel; a 1000x4000 image is exactly four million and stays
                    // ARGB_8888.
                    if (measuredWidth * measuredHeight > 2000 * 2000) {
                        // Para imágenes muy grandes, usar una configuración menos memoria-intensiva
                        config = Bitmap.Config.RGB_565;
                        Log.d("TicketShareActivity", "Using RGB_565 for large image");
                    }

                    Bitmap bitmap = null;
                    try {
                        bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, config);
                    } catch (OutOfMemoryError e) {
                        Log.e("TicketShareActivity", "OutOfMemoryError creating bitmap", e);
                        System.gc(); // Sugerir recolección de basura

                        // Reducir aún más el tamaño si es necesario
                        measuredHeight = measuredHeight / 2;
                        measuredWidth = measuredWidth / 2;
                        // A second OutOfMemoryError becomes a plain Exception, which the outer
                        // catch turns into a text share.
                        try {
                            bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e2) {
                            // Si falla otra vez, lanzar una excepción
                            throw new Exception("No hay suficiente memoria para crear la imagen");
                        }
                    }

                    final Canvas canvas = new Canvas(bitmap);

                    // Dibujar un fondo degradado antes de dibujar el layout
                    Paint paint = new Paint();
                    paint.setShader(new LinearGradient(
                            0, 0, measuredWidth, measuredHeight,
                            new int[]{
                                    Color.parseColor("#F5F7FA"),
                                    Color.parseColor("#FFFFFF"),
                                    Color.parseColor("#F0F4F8")
                            },
                            new float[]{0f, 0.5f, 1f},
                            Shader.TileMode.CLAMP
                    ));
                    // The gradient fills the whole bitmap first, so transparent parts of the
                    // layout show the gradient.
                    canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);

                    // The layout keeps its full size; after the half-size fallback above it is drawn
                    // scaled down to the bitmap, not cropped.
                    canvas.save();
                    canvas.scale(measuredWidth / (float) ticketLayout.getWidth(), measuredHeight / (float) ticketLayout.getHeight());
                    ticketLayout.draw(canvas);
                    canvas.restore();
                    // Drawn after restore, so the border uses bitmap coordinates and ignores the
                    // scale.
                    TicketShareActivity.drawTicketBorder(canvas, measuredWidth, measuredHeight);
                    File imagesDir = new File(activity.getCacheDir(), "images");
                    //noinspection ResultOfMethodCallIgnored
                    imagesDir.mkdirs();
                    // The millisecond timestamp gives each share its own file name.
                    File imageFile = new File(imagesDir, "ticket_share_" + System.currentTimeMillis() + ".png");
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality argument 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                    // The authority must match a FileProvider declared for the app, and the file
                    // must lie under a path that provider exposes, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Boleto de Rifa - " + activity.ticketNumbers);
                    // The read grant lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, "Compartir boleto premium:"));
                    Log.d("TicketShareActivity", "Imagen compartida exitosamente");
                } catch (OutOfMemoryError e) {
                    Log.e("TicketShareActivity", "OutOfMemoryError al compartir como imagen", e);
                    Toast.makeText(activity, "Memoria insuficiente para crear imagen. Compartiendo como texto...", Toast.LENGTH_LONG).show();
                    System.gc(); // Sugerir recolección de basura
                    // Intentar compartir como texto en caso de error
                    activity.shareTicketText();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TicketShareActivity", "Error al compartir como imagen: " + e.getMessage());
                    Toast.makeText(activity, "Error al crear imagen. Compartiendo como texto...", Toast.LENGTH_SHORT).show();
                    // Intentar compartir como texto en caso de error
                    activity.shareTicketText();
                }
                return;
            default:
                activity.shareTicketText();
                return;
        }
    }
}
