package com.evnezo.NFoundation;

public class NIntPoint {
    private final int x;
    private final int y;

    public NIntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x() { return x; }

    public int y() { return y; }
}
