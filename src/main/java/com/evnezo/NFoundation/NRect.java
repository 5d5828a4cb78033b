package com.evnezo.NFoundation;

public class NRect {
    // Java only builds rects; the engine reads the fields.
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public NRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
