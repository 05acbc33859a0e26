/*
 * Shows an animated particle system driven by a background thread and lets touches push particles
 * away. The thread calls update about every 16 ms and requests a redraw on the next frame, while
 * onDraw, on the UI thread, fills the view with transparent paint and draws the system. Attaching
 * or a size change starts the thread when none is alive; detaching stops it and drops the
 * reference so a later attach starts a new one. If construction fails, particleSystem stays null
 * and every method skips particle work.
 */
package com.belrivik.rifas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ParticleView extends View {
    public ParticleSystem particleSystem;
    public boolean running = true;
    public Paint backgroundPaint;
    public Thread animationThread;

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            particleSystem = new ParticleSystem();
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.TRANSPARENT);
            
            try {
                // A hardware layer is tried first, and a software layer is set if that call
                // throws.
                setLayerType(LAYER_TYPE_HARDWARE, null);
            } catch (Exception e) {
                // Fallback a software rendering si hardware acceleration fails
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            
            setWillNotDraw(false);
        } catch (Exception e) {
            Log.e("ParticleView", "Error initializing ParticleView", e);
            particleSystem = null;
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.TRANSPARENT);
        }
    }

    public final void startAnimation() {
        // Returns while a thread is still alive, so the calls from both onAttachedToWindow and
        // onSizeChanged start only one.
        if (animationThread != null && animationThread.isAlive()) {
            return;
        }
        
        if (particleSystem == null) {
            return;
        }
        
        running = true;
        animationThread = new Thread(() -> {
            // The loop ends when running is cleared or the thread is interrupted; an interrupt
            // during sleep throws and breaks out, while any other error is logged and the loop
            // goes on.
            while (running && !Thread.currentThread().isInterrupted()) {
                try {
                    particleSystem.update();
                    postInvalidateOnAnimation();
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    Log.e("ParticleView", "Error in animation loop", e);
                }
            }
        });
        animationThread.setName("ParticleAnimation");
        animationThread.setPriority(Thread.MIN_PRIORITY);
        animationThread.start();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing running and interrupting both end the loop; join waits at most 100 ms, so
        // detaching never blocks longer than that.
        running = false;
        if (animationThread != null) {
            try {
                animationThread.interrupt();
                animationThread.join(100);
            } catch (InterruptedException e) {
                Log.e("ParticleView", "Error stopping animation thread", e);
            }
            animationThread = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            
            if (backgroundPaint != null) {
                canvas.drawPaint(backgroundPaint);
            }
            if (particleSystem != null) {
                particleSystem.draw(canvas);
            }
        } catch (Exception e) {
            Log.e("ParticleView", "Error drawing particles", e);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            if (particleSystem != null) {
                particleSystem.setSize(w, h);
            }
            startAnimation();
        } catch (Exception e) {
            Log.e("ParticleView", "Error in onSizeChanged", e);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN || 
                event.getAction() == MotionEvent.ACTION_MOVE) {
                if (particleSystem != null) {
                    float x = event.getX();
                    float y = event.getY();
                    
                    // Pushes every particle within 200 pixels straight away from the touch, with
                    // strength falling linearly to zero at 200: at distance 100 the force is 0.5
                    // and the velocity gains 1.0 in the away direction. A particle exactly at the
                    // touch point is skipped, since its direction would divide by zero.
                    for (Particle p : particleSystem.particles) {
                        float dx = p.x - x;
                        float dy = p.y - y;
                        float distance = (float) Math.sqrt(dx*dx + dy*dy);
                        if (distance < 200f && distance > 0) {
                            float force = (200f - distance) / 200f;
                            p.vx += (dx / distance) * force * 2f;
                            p.vy += (dy / distance) * force * 2f;
                        }
                    }
                    // Consuming ACTION_DOWN keeps the following move events coming; any other
                    // action, or a null system, goes to the default handler.
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("ParticleView", "Error handling touch event", e);
        }
        return super.onTouchEvent(event);
    }
}
