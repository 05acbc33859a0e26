package com.belrivik.rifas.views;

/**
 * One floating dot of the particle background.
 */
public class Particle {
    public float x, y;
    /**
     * Moved by this much on each update call; ParticleSystem holds each axis within 5.
     */
    public float vx, vy;
    public float radius;
    public int color;
}
