package com.evnezo.NFoundation;

public class NMutableArray extends NArray {
    public NMutableArray(NObjectNonExistent __ne) { super(__ne); }

    public static native NMutableArray mutableArray();

    public native void addObject(
        NObject obj);

    public native void removeAllObjects();
}
