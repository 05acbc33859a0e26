/*
 * Frame layout that paints a raised rounded card behind its children: a dark shadow down and right
 * and a light shadow up and left around a flat light-gray face. The shadows come from shadow
 * layers on transparent paints, each drawn clipped to outside the face. setPressed swaps in a
 * smaller, fainter shadow and redraws, and onDraw reads the current offset to size the face.
 */
package com.belrivik.rifas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NeumorphicCardView extends FrameLayout {
    public Paint darkShadowPaint;
    public Paint lightShadowPaint;
    public Paint facePaint;
    public final float cornerRadius = 30f;
    public float shadowOffset = 10f;
    public Path clipPath;
    public RectF bounds;

    public NeumorphicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default, so drawing is turned on; the software layer is used
        // because hardware rendering before API 28 does not draw shadow layers on shapes.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        darkShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A transparent fill means only the shadow of this paint shows.
        darkShadowPaint.setColor(0x00000000);
        darkShadowPaint.setShadowLayer(shadowOffset, shadowOffset, shadowOffset, 
                                      Color.argb(50, 0, 0, 0));

        lightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightShadowPaint.setColor(0x00000000);
        lightShadowPaint.setShadowLayer(shadowOffset, -shadowOffset, -shadowOffset,
                                      Color.argb(50, 255, 255, 255));

        facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        facePaint.setColor(Color.parseColor("#F0F0F0"));

        clipPath = new Path();
        bounds = new RectF();

        // A padding of twice the offset, 20 pixels, keeps children over the face; it is set only
        // here, so it stays 20 even while pressed.
        int padding = (int)(shadowOffset * 2);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The face is inset by twice the current offset on every side: 20 pixels normally and 10
        // while pressed, so the face grows slightly when pressed.
        float left = shadowOffset * 2;
        float top = shadowOffset * 2;
        float right = getWidth() - shadowOffset * 2;
        float bottom = getHeight() - shadowOffset * 2;

        bounds.set(left, top, right, bottom);
        
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);

        // Draw dark shadow
        canvas.save();
        // Both shadow passes are clipped to outside the face shape, so the shadows show around
        // the rounded rectangle and the face drawn after covers only itself.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawPath(clipPath, darkShadowPaint);
        canvas.restore();

        // Draw light shadow
        canvas.save();
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawPath(clipPath, lightShadowPaint);
        canvas.restore();

        // Draw face
        canvas.drawPath(clipPath, facePaint);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Pressed uses offset and blur 5 with alpha 30; released restores 10 with alpha 50, the
        // same values init sets.
        if (pressed) {
            shadowOffset = 5f;
            darkShadowPaint.setShadowLayer(shadowOffset, shadowOffset, shadowOffset,
                                        Color.argb(30, 0, 0, 0));
            lightShadowPaint.setShadowLayer(shadowOffset, -shadowOffset, -shadowOffset,
                                          Color.argb(30, 255, 255, 255));
        } else {
            shadowOffset = 10f;
            darkShadowPaint.setShadowLayer(shadowOffset, shadowOffset, shadowOffset,
                                        Color.argb(50, 0, 0, 0));
            lightShadowPaint.setShadowLayer(shadowOffset, -shadowOffset, -shadowOffset,
                                          Color.argb(50, 255, 255, 255));
        }
        invalidate();
    }
}
