package com.evnezo.NFoundation;

public class NDictionaryEnumerator extends NObject {
    public NDictionaryEnumerator(NObjectNonExistent __ne) { super(__ne); }

    /**
     * Returns null after the last key.
     */
    public native NObject nextObject();
}
