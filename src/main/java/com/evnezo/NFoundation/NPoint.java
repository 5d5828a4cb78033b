package com.evnezo.NFoundation;

public class NPoint {
    private final float x;
    private final float y;

    public NPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() { return x; }

    public float y() { return y; }
}
