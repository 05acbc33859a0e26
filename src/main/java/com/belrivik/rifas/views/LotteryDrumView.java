/*
 * Draws a lottery drum whose numbered balls bounce inside it while it turns, then lifts one chosen
 * ball out on top. initBalls builds the balls from a list of numbers, and onSizeChanged sets the
 * center, radius, height and the size-dependent shaders that both the drawing and the physics
 * read. startSpin runs an endless rotation animator and sets spinning, which makes each onDraw
 * advance updatePhysics by one step and post another frame 16 ms later. selectWinner clears
 * spinning, animates the matching ball to the drum's top edge and replaces the spin with a
 * 180-degree slow-down; onDetachedFromWindow cancels whichever animator is current.
 */
package com.belrivik.rifas.views;

import com.belrivik.rifas.AnimatorCallback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Random;

public class LotteryDrumView extends View {
    private static final String TAG = "LotteryDrumView";
    public static final int INITIAL_INDEX = 0;

    /**
     * Drum angle in degrees, written by the spin and slow-down animators and applied around the
     * center in onDraw; after a slow-down it can go past 360.
     */
    public float rotation = 0f;
    /**
     * While true, every onDraw steps the physics and schedules the next frame; startSpin sets it,
     * and selectWinner or a failed start clears it.
     */
    public boolean spinning = false;
    /**
     * Balls in draw order, rebuilt by initBalls and capped at 100 there.
     */
    public final ArrayList<LotteryBall> balls = new ArrayList<>();
    public final Random random = new Random();
    /**
     * Ball lifted out by selectWinner; updatePhysics and the in-drum drawing loop skip it, and
     * onDraw draws it last, unrotated and enlarged.
     */
    public LotteryBall winnerBall = null;
    /**
     * Holds either the endless spin or the slow-down that replaces it, so this one reference lets
     * startSpin, selectWinner and onDetachedFromWindow cancel whichever is running.
     */
    public ValueAnimator spinAnimator;
    public final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Geometry set by onSizeChanged; all four stay zero until the first layout, and onDraw,
     * initBalls and selectWinner test them to detect that case.
     */
    public float centerX, centerY;
    public float drumRadius;
    public float drumHeight;

    /**
     * Only fixed styles and colors are set here; the body and gloss shaders depend on the size and
     * are assigned in onSizeChanged.
     */
    public LotteryDrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Configure paints
        bodyPaint.setStyle(Paint.Style.FILL);
        
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAlpha(100); // Semi-transparente
        
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#2C3E50"));
        
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(12);
        pointerPaint.setColor(Color.parseColor("#34495E"));
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);
        
        glossPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Replaces all balls with one per given number, in list order, keeping only the first 100;
     * duplicate numbers give duplicate balls, and selectWinner takes the first match. Any
     * exception, such as a null list or a null element failing to unbox, is logged and leaves the
     * list empty.
     */
    public final void initBalls(ArrayList<Integer> drawnNumbers) {
        try {
            balls.clear();
            
            if (drawnNumbers.size() > 100) {
                Log.w(TAG, "Too many balls (" + drawnNumbers.size() + "), limiting to 100");
            }
            
            for (int i = 0, n = Math.min(drawnNumbers.size(), 100); i < n; i++) {
                int number = drawnNumbers.get(i);
                LotteryBall ball = new LotteryBall();
                ball.number = number;
                
                // Color vibrante con más distribución del espectro
                float hue = (number * 137.5f) % 360;
                // Hue steps 137.5 degrees per number, so nearby numbers get far-apart colors:
                // number 1 gives 137.5, number 2 gives 275, and number 3 gives 412.5 % 360 = 52.5.
                ball.color = Color.HSVToColor(new float[]{hue, 0.7f, 0.9f});
                
                // Before the first layout the geometry is zero, so balls are scattered in a
                // 100-pixel square around (200, 200) instead; otherwise they start within 40% of
                // the radius left or right and 15% of the height above or below the center. Either
                // way each axis starts with under 2.5 pixels per frame.
                if (centerX > 0 && centerY > 0 && drumRadius > 0 && drumHeight > 0) {
                    ball.x = centerX + (random.nextFloat() - 0.5f) * drumRadius * 0.8f;
                    ball.y = centerY + (random.nextFloat() - 0.5f) * drumHeight * 0.3f;
                    ball.vx = (random.nextFloat() - 0.5f) * 5;
                    ball.vy = (random.nextFloat() - 0.5f) * 5;
                } else {
                    ball.x = 200 + (random.nextFloat() - 0.5f) * 100;
                    ball.y = 200 + (random.nextFloat() - 0.5f) * 100;
                    ball.vx = (random.nextFloat() - 0.5f) * 5;
                    ball.vy = (random.nextFloat() - 0.5f) * 5;
                }
                
                balls.add(ball);
            }
            
            // One redraw shows the new balls; they only move once spinning drives further frames.
            invalidate();
        } catch (Exception e) {
            Log.e(TAG, "Error initializing balls: " + e.getMessage(), e);
            balls.clear();
        }
    }

    /**
     * Called from onDraw after the balls and inside the rotated canvas, it lays a copy of the body
     * paint at alpha 50, keeping its gradient shader, over them so they look enclosed, then
     * strokes an 8-pixel border on the same rounded rectangle.
     */
    public final void drawDrum(Canvas canvas) {
        // Dibuja el cuerpo del tambor con gradiente
        Paint transparentPaint = new Paint(bodyPaint);
        transparentPaint.setAlpha(50); // 50/255 = aproximadamente 20% de opacidad
        
        RectF rect = new RectF(
                centerX - drumRadius,
                centerY - drumHeight / 2,
                centerX + drumRadius,
                centerY + drumHeight / 2
        );
        
        float cornerRadius = drumRadius; // Mantenemos las esquinas redondeadas

        // Usar el nuevo paint transparente
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, transparentPaint);

        // Borde del tambor
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        borderPaint.setColor(Color.parseColor("#34495E"));
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
    }

    /**
     * Strokes a fixed pointer to the right of the drum; onDraw calls it before rotating the
     * canvas, so it stays still while the drum turns. It starts 20 pixels past the drum edge at
     * center height, runs out to 60 pixels and up 40, then arcTo joins with a straight line to the
     * left end of an oval spanning 40 to 80 pixels out and sweeps 180 degrees to its right end.
     */
    public final void drawPointer(Canvas canvas) {
        // Dibuja la aguja
        Path pointer = new Path();
        float pointerLength = 60;
        float pointerWidth = 40;
        
        pointer.moveTo(centerX + drumRadius + 20, centerY);
        pointer.lineTo(centerX + drumRadius + pointerLength, centerY);
        pointer.lineTo(centerX + drumRadius + pointerLength, centerY - pointerWidth);
        pointer.arcTo(
                new RectF(
                        centerX + drumRadius + 40,
                        centerY - pointerLength,
                        centerX + drumRadius + pointerLength + 20,
                        centerY - 20
                ),
                180,
                -180
        );
        
        canvas.drawPath(pointer, pointerPaint);
    }

    /**
     * Draws a ball of radius 25 from its x, y, color and number; updatePhysics hard-codes the same
     * 25 to keep balls inside the drum, so the two values must change together. All paints and the
     * gradient are allocated on every call.
     */
    public static void drawBall(Canvas canvas, LotteryBall ball) {
        float ballSize = 25f;

        // Sombra
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.parseColor("#33000000"));
        canvas.drawCircle(
                ball.x + 3,
                ball.y + 3,
                ballSize,
                shadowPaint
        );

        // Bola con gradiente
        Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient center sits a third of the radius, about 8.3 pixels, up and left of the
        // ball center, and runs from white through the ball color at 70% to a dark blue at 1.2
        // times the radius.
        RadialGradient gradient = new RadialGradient(
                ball.x - ballSize/3,
                ball.y - ballSize/3,
                ballSize * 1.2f,
                new int[]{
                        Color.WHITE,
                        ball.color,
                        Color.parseColor("#1A237E")
                },
                new float[]{0f, 0.7f, 1f},
                Shader.TileMode.CLAMP
        );
        ballPaint.setShader(gradient);
        canvas.drawCircle(ball.x, ball.y, ballSize, ballPaint);

        // Texto del número
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ballSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        
        // Center-aligned text with its baseline a third of the radius below the ball center, which
        // puts the digits roughly in the middle vertically.
        canvas.drawText(
                String.valueOf(ball.number),
                ball.x,
                ball.y + ballSize/3,
                textPaint
        );

        // Brillo
        Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.parseColor("#66FFFFFF"));
        canvas.drawCircle(
                ball.x - ballSize/3,
                ball.y - ballSize/3,
                ballSize/3,
                highlightPaint
        );
    }

    /**
     * Draws the lifted ball at three times the normal radius, 75, with a darker shadow offset 5
     * pixels and no highlight dot; onDraw calls it after canvas.restore, so it does not turn with
     * the drum.
     */
    public static void drawWinnerBall(Canvas canvas, LotteryBall ball) {
        float ballSize = 75f;
        
        // Sombra
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.parseColor("#66000000"));
        canvas.drawCircle(
                ball.x + 5,
                ball.y + 5,
                ballSize,
                shadowPaint
        );

        // Bola con gradiente dorado intenso; el centro del gradiente usa el mismo desplazamiento que las bolas normales
        Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RadialGradient gradient = new RadialGradient(
                ball.x - 25f/3,
                ball.y - 25f/3,
                ballSize * 1.5f,
                new int[]{
                        Color.WHITE,
                        ball.color,
                        Color.parseColor("#FFD700") // Dorado
                },
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP
        );
        ballPaint.setShader(gradient);
        canvas.drawCircle(ball.x, ball.y, ballSize, ballPaint);

        // Texto del número del ganador
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ballSize); // Mismo tamaño que la bolita
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setShadowLayer(10f, 0f, 0f, Color.BLACK);
        
        canvas.drawText(
                String.valueOf(ball.number),
                ball.x,
                ball.y + ballSize/3,
                textPaint
        );
    }

    /**
     * Advances every ball except the winner by one frame: move by the velocity, add 0.3 of
     * downward gravity, keep the ball inside the drum, add jitter, then clamp the speed. Units are
     * pixels and pixels per frame, so how fast balls move depends on how often onDraw runs while
     * spinning.
     */
    public final void updatePhysics() {
        for (LotteryBall ball : balls) {
            if (ball != winnerBall) {
                float newX = ball.x + ball.vx;
                float newY = ball.y + ball.vy;
                float velocityX = ball.vx;
                float velocityY = ball.vy + 0.3f; // Fuerza gravitacional

                float distanceFromCenter = (float) Math.sqrt(
                        Math.pow(newX - centerX, 2) + 
                        Math.pow(newY - centerY, 2)
                );
                float maxDistance = drumRadius * 0.9f;

                // Keeps the whole 25-pixel radius within 90% of the drum radius; a ball that goes
                // past is put back on that limit at the same angle, and both velocity parts
                // reverse at 80% strength. With drumRadius 100, maxDistance is 90, and a ball that
                // would be 70 from the center is pulled in to 65.
                if (distanceFromCenter + 25f > maxDistance) {
                    float angle = (float) Math.atan2(
                            newY - centerY,
                            newX - centerX
                    );
                    newX = centerX + (float) Math.cos(angle) * (maxDistance - 25f);
                    newY = centerY + (float) Math.sin(angle) * (maxDistance - 25f);
                    
                    velocityX *= -0.8f;
                    velocityY *= -0.8f;
                }

                // The drum is shorter than it is wide, so a second check against its flat top and
                // bottom, inset 20 pixels, also reverses vertical speed; it runs after the circle
                // check and can move the ball again.
                float topLimit = centerY - drumHeight/2 + 20f;
                float bottomLimit = centerY + drumHeight/2 - 20f;
                
                if (newY - 25f < topLimit) {
                    newY = topLimit + 25f;
                    velocityY *= -0.8f;
                }
                if (newY + 25f > bottomLimit) {
                    newY = bottomLimit - 25f;
                    velocityY *= -0.8f;
                }

                // A random nudge of up to 0.25 each way keeps balls tumbling instead of settling,
                // and the clamp then bounds each velocity part to the range -10 to 10.
                velocityX += (random.nextFloat() - 0.5f) * 0.5f;
                velocityY += (random.nextFloat() - 0.5f) * 0.5f;

                velocityX = Math.max(-10f, Math.min(10f, velocityX));
                velocityY = Math.max(-10f, Math.min(10f, velocityY));

                ball.x = newX;
                ball.y = newY;
                ball.vx = velocityX;
                ball.vy = velocityY;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            // Nothing is drawn until onSizeChanged has given a nonzero size, since every shape
            // derives from these values; returning here also skips the physics step and the
            // self-scheduled next frame.
            if (centerX <= 0 || centerY <= 0 || drumRadius <= 0 || drumHeight <= 0) {
                Log.w(TAG, "Invalid dimensions, skipping draw");
                return;
            }

            // Dibuja el fondo
            float backgroundHalfWidth = drumRadius * 1.2f;
            // The base strip is 2.4 radii wide and runs from 20 pixels above the drum's bottom
            // edge to 40 below it; it is drawn before the drum, which therefore partly covers it.
            canvas.drawRoundRect(
                    new RectF(
                            centerX - backgroundHalfWidth,
                            centerY + drumHeight/2 - 20,
                            centerX + backgroundHalfWidth,
                            centerY + drumHeight/2 + 40
                    ),
                    20,
                    20,
                    backgroundPaint
            );

            drawPointer(canvas);
            canvas.save();
            // Everything until restore turns with rotation about the drum center, so the balls
            // swing around with the drum on top of their physics motion.
            canvas.rotate(rotation, centerX, centerY);

            // Dibuja el cuerpo del tambor
            RectF drumRect = new RectF(
                    centerX - drumRadius,
                    centerY - drumHeight / 2,
                    centerX + drumRadius,
                    centerY + drumHeight / 2
            );
            // Opaque body under the balls; drawDrum later paints the same gradient translucently
            // over them.
            canvas.drawRoundRect(drumRect, drumRadius, drumRadius, bodyPaint);

            // Dibuja las bolas primero (para que queden detrás del tambor)
            int ballsDrawn = 0;
            for (LotteryBall ball : balls) {
                // At most 50 balls are drawn, though initBalls keeps up to 100; the rest still get
                // physics steps but are not shown.
                if (ball != winnerBall && ballsDrawn < 50) {
                    drawBall(canvas, ball);
                    ballsDrawn++;
                }
            }

            // Dibuja el tambor (contorno y brillos)
            drawDrum(canvas);

            // Dibuja el reflejo
            canvas.drawOval(
                    new RectF(
                            centerX - drumRadius * 0.8f,
                            centerY - drumHeight/2 + 20,
                            centerX + drumRadius * 0.8f,
                            centerY
                    ),
                    glossPaint
            );

            canvas.restore();

            if (winnerBall != null) {
                drawWinnerBall(canvas, winnerBall);
            }

            // While spinning, each drawn frame advances physics one step and asks for another
            // frame 16 ms later, about 60 per second; the spin animator also invalidates, and each
            // draw it causes steps the physics too.
            if (spinning) {
                updatePhysics();
                postInvalidateDelayed(16);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onDraw: " + e.getMessage(), e);
        }
    }

    /**
     * Starts or restarts the spin: a running animator is cancelled and replaced by one turning 0
     * to 360 degrees every 2 seconds, forever, at constant speed, and every ball gets a new
     * velocity between -10 and 10 per axis. winnerBall is not cleared here, so an earlier winner
     * stays out of the physics and is still drawn on top.
     */
    public final void startSpin() {
        try {
            // Set before the animator starts so the draws it triggers step the physics from its
            // first frame.
            spinning = true;

            if (spinAnimator != null && spinAnimator.isRunning()) {
                spinAnimator.cancel();
            }

            // A restart jumps rotation back to 0 on the first update.
            spinAnimator = ValueAnimator.ofFloat(0, 360);
            spinAnimator.setDuration(2000);
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.addUpdateListener(animation -> {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            });
            spinAnimator.start();

            for (LotteryBall ball : balls) {
                ball.vx = (random.nextFloat() - 0.5f) * 20;
                ball.vy = (random.nextFloat() - 0.5f) * 20;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error starting spin: " + e.getMessage(), e);
            spinning = false;
        }
    }

    /**
     * Stops the physics, picks the first ball carrying the given number, moves it to the top
     * center of the drum over 1.5 seconds, and turns the spin into a 2-second slow-down of 180
     * more degrees. When no ball matches, only the slow-down runs.
     */
    public final void selectWinner(int winningNumber) {
        try {
            spinning = false;

            // An earlier winner is dropped first, so when no ball matches nothing is animated.
            winnerBall = null;
            for (LotteryBall ball : balls) {
                if (ball.number == winningNumber) {
                    winnerBall = ball;
                    break;
                }
            }

            // Before layout, centerX and centerY are still zero, so the move is skipped and the
            // ball stays the winner at its current position.
            if (winnerBall != null && centerX > 0 && centerY > 0) {
                // ObjectAnimator calls LotteryBall's setX and setY for the "x" and "y" properties,
                // so renaming those setters breaks the move.
                ObjectAnimator moveX = ObjectAnimator.ofFloat(
                        winnerBall, "x",
                        winnerBall.x, centerX
                );
                ObjectAnimator moveY = ObjectAnimator.ofFloat(
                        winnerBall, "y",
                        winnerBall.y, centerY - drumHeight/2
                );
                AnimatorSet set = new AnimatorSet();
                set.playTogether(moveX, moveY);
                set.setDuration(1500);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.addListener(new AnimatorCallback(this, 7));
                set.start();
            }

            // Only a running spin is slowed; starting from the current angle avoids a jump, and
            // the ease-in-out curve ends at rotation + 180. If nothing is spinning, the drum keeps
            // its angle.
            if (spinAnimator != null && spinAnimator.isRunning()) {
                spinAnimator.cancel();
                float endRotation = rotation + 180;
                // Kept as spinAnimator, so a new spin or a detach cancels the slow-down too.
                ValueAnimator stopAnimator = spinAnimator = ValueAnimator.ofFloat(rotation, endRotation);
                stopAnimator.setDuration(2000);
                stopAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                stopAnimator.addUpdateListener(animation -> {
                    rotation = (float) animation.getAnimatedValue();
                    invalidate();
                });
                stopAnimator.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error selecting winner: " + e.getMessage(), e);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless spin would otherwise keep running, and keep this view, after its screen closes.
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
    }

    /**
     * Shaders hold absolute coordinates, so both are rebuilt on every size change: the body
     * gradient spreads three grays evenly, since positions is null, from the drum's top-left to
     * its bottom-right corner, and the gloss fades from near-white to transparent over 0.8 radii
     * around a point a quarter of the height above the center.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry follows the new size: on a 1080 x 1920 view the center is (540, 960), the
        // radius 0.35 × 1080 = 378 and the height 378 × 1.2 = 453.6.
        centerX = w / 2f;
        centerY = h / 2f;
        // Tamaño del tambor
        drumRadius = Math.min(w, h) * 0.35f;
        drumHeight = drumRadius * 1.2f; // Mantenemos la relación altura/radio

        // Gradiente para el cuerpo del tambor
        bodyPaint.setShader(new LinearGradient(
                centerX - drumRadius,
                centerY - drumHeight/2,
                centerX + drumRadius,
                centerY + drumHeight/2,
                new int[]{
                        Color.parseColor("#BDC3C7"),  // Gris claro
                        Color.parseColor("#7F8C8D"),  // Gris medio
                        Color.parseColor("#95A5A6")   // Gris
                },
                null,
                Shader.TileMode.CLAMP
        ));
        
        // Brillo superior
        glossPaint.setShader(new RadialGradient(
                centerX,
                centerY - drumHeight/4,
                drumRadius * 0.8f,
                new int[] {
                        Color.parseColor("#CCFFFFFF"),
                        Color.parseColor("#33FFFFFF"),
                        Color.parseColor("#00FFFFFF")
                },
                new float[] {0f, 0.6f, 1f},
                Shader.TileMode.CLAMP
        ));
    }
}
