package com.evnezo.NFoundation;

public class NArray extends NObject {
    public NArray(NObjectNonExistent __ne) { super(__ne); }

    public static native NArray array();

    public native int count();

    public native NObject objectAtIndex(
        int index);

    public native NObject firstObject();

    /**
     * Compares with isEqual; a negative index means not found.
     */
    public native int indexOfObject(
        NObject obj);

    /**
     * Converts recursively: NString to String, NNumber to Integer or Boolean, NArray to Object[],
     * NDictionary to HashMap<String, Object>.
     */
    public native Object[] jObjectArray();
}
