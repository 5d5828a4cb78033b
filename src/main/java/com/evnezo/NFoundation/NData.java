package com.evnezo.NFoundation;

public class NData extends NObject {
    public NData(NObjectNonExistent __ne) { super(__ne); }

    public static native NData dataWithByteArray(
        byte[] bytes);

    public native byte[] jByteArray();

    public native int length();
}
