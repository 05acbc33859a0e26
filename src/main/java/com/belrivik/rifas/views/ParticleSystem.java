package com.belrivik.rifas.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Fixed set of particles drifting over the view and wrapping at its edges. The array never changes
 * size, so the animation thread, the UI thread and touch handling can walk it at the same time.
 */
public class ParticleSystem {
    public final Particle[] particles = new Particle[40];
    public final Random random = new Random();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int width, height;

    public ParticleSystem() {
        for (int i = 0; i < particles.length; i++) {
            Particle p = new Particle();
            // The start speed lies in -1 to 1 per axis; for example, nextFloat 0.75 gives 0.5.
            p.vx = (random.nextFloat() - 0.5f) * 2f;
            p.vy = (random.nextFloat() - 0.5f) * 2f;
            // The radius lies in 3 to 9.
            p.radius = 3f + random.nextFloat() * 6f;
            // Alpha 120 of 255 keeps the dots translucent, with a random hue at saturation 0.6 and
            // full value.
            p.color = Color.HSVToColor(120, new float[]{random.nextFloat() * 360f, 0.6f, 1f});
            particles[i] = p;
        }
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
        for (Particle p : particles) {
            // Positions are spread only here, so until the first call every particle sits at 0,0.
            p.x = random.nextFloat() * w;
            p.y = random.nextFloat() * h;
        }
    }

    public void update() {
        // Nothing moves until a positive size is set; this also keeps the float modulo below off a
        // zero size, which would make positions NaN.
        if (width <= 0 || height <= 0) {
            return;
        }
        for (Particle p : particles) {
            // Touch pushes add speed; it is held to 5 per axis so a push cannot fling a particle away.
            p.vx = Math.max(-5f, Math.min(5f, p.vx));
            p.vy = Math.max(-5f, Math.min(5f, p.vy));
            // Adding width before % keeps the result non-negative when a step crosses 0 and is
            // smaller than the width; for example, x 1, vx -3 and width 100 give 98.
            p.x = (p.x + p.vx + width) % width;
            p.y = (p.y + p.vy + height) % height;
        }
    }

    public void draw(Canvas canvas) {
        for (Particle p : particles) {
            paint.setColor(p.color);
            canvas.drawCircle(p.x, p.y, p.radius, paint);
        }
    }
}
