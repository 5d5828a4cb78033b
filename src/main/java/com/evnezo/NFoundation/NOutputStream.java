/*
 * Native-backed output stream whose target, a file path or an NMutableData, is fixed by its
 * factory; setWriteTimeout takes seconds as a double.
 */
package com.evnezo.NFoundation;

public class NOutputStream extends NStream {
    public NOutputStream(NObjectNonExistent __ne) { super(__ne); }

    public static native NOutputStream outputStreamWithFile(
        NString path);

    public static native NOutputStream outputStreamWithMutableData(
        NMutableData data);

    public native void cancel();

    public native void setWriteTimeout(
        double sec);

    public native long totalBytesWritten();
}
