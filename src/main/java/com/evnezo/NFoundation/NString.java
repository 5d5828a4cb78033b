package com.evnezo.NFoundation;

public class NString extends NObject {
    public NString(NObjectNonExistent __ne) { super(__ne); }

    public static native NString stringWithJString(
        String string);

    public native String jString();

    public native int compare(
        NString string);

    @Override
    public String toString() { return jString(); }
}
