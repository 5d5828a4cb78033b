/*
 * Wraps a Java Object as an NObject: jref builds one, optionally around an object, and jobj and
 * setJObj read and replace it.
 */
package com.evnezo.NFoundation;

public class NObjectJRef extends NObject {
    public NObjectJRef(NObjectNonExistent __ne) { super(__ne); }

    public static native NObjectJRef jref();

    public static native NObjectJRef jref(
        Object obj);

    @Override
    public native NString description();

    @Override
    public native boolean isEqual(
        NObject object);

    public native Object jobj();

    public native void setJObj(
        Object obj);
}
