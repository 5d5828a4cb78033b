package com.evnezo.NFoundation;

import android.content.Context;

public class NObject {
    /**
     * The only one-argument constructor, so subclasses may call super(null) and then attach the
     * engine state with a native ctor0().
     */
    public NObject(NObjectNonExistent __ne) { }

    public static native void setContext(
        Context context);

    public static native NObject objectWithJObject(
        Object obj);

    public native Object jObject();

    /**
     * Returns an object of the same runtime class; callers cast the result.
     */
    public native NObject copy();

    public native NObject mutableCopy();

    public native NString description();

    public native int hash();

    public native boolean isEqual(
        NObject obj);

    public native void cleanNObject();
}
