package com.evnezo.NFoundation;

public class NMutableDictionary extends NDictionary {
    public NMutableDictionary(NObjectNonExistent __ne) { super(__ne); }

    public static native NMutableDictionary mutableDictionary();

    public native void addEntriesFromDictionary(
        NDictionary dictionary);

    public native void setObjectForKey(
        NObject obj,
        NObject key);

    public native void setValueForKey(
        NObject value,
        NString key);
}
