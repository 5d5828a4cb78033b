package com.evnezo.NFoundation;

public class NDictionary extends NObject {
    public NDictionary(NObjectNonExistent __ne) { super(__ne); }
    public NDictionary() {
        super(null);
        ctor0();
    }
    private native void ctor0();

    /**
     * Takes a java.util.Map with String keys, the reverse of the NArray.jObjectArray conversion.
     */
    public static native NDictionary dictionaryWithJDictionary(
        Object dictionary);

    /**
     * Value first, key second.
     */
    public static native NDictionary dictionaryWithObjectForKey(
        NObject obj,
        NObject key);

    public native NObject objectForKey(
        NObject key);

    public native NDictionaryEnumerator keyEnumerator();
}
