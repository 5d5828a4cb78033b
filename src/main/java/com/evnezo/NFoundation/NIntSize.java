package com.evnezo.NFoundation;

public class NIntSize {
    private final int width;
    private final int height;

    public NIntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() { return width; }

    public int height() { return height; }
}
