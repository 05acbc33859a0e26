package com.belrivik.rifas.views;

/**
 * One numbered ball of the drum. setX/setY let ObjectAnimator move the ball by property name.
 */
public class LotteryBall {
    public int number;
    public int color;
    public float x, y;
    public float vx, vy;

    /**
     * ObjectAnimator finds this setter through the property name "x", so renaming it breaks the
     * animations.
     */
    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
