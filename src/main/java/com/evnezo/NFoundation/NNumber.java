/*
 * Boxes one numeric value for the native object system, with static factories for each Java width
 * and accessors that read the value back as another width. All of it except the constructor is
 * native, including its overrides of the NObject copy, description, hash and isEqual members.
 */
package com.evnezo.NFoundation;

public class NNumber extends NObject {
    public NNumber(NObjectNonExistent __ne) { super(__ne); }

    /**
     * Seven distinct codes, 0 through 6, declared next to the int-returning type(); compare
     * against these names rather than literals.
     */
    public static final int Bool = 0;
    public static final int Int = 1;
    public static final int LongLong = 2;
    public static final int Float = 3;
    public static final int Double = 4;
    public static final int UInt = 5;
    public static final int ULongLong = 6;

    public static native void cleanNNumberCache();

    public static native NNumber numberFalse();

    public static native NNumber numberTrue();

    public static native NNumber numberWithBool(
        boolean v);

    public static native NNumber numberWithDouble(
        double v);

    public static native NNumber numberWithFloat(
        float v);

    public static native NNumber numberWithInt(
        int v);

    public static native NNumber numberWithInt64(
        long v);

    public static native NNumber numberWithInteger(
        int v);

    /**
     * Java has no unsigned int, so the argument is a signed int; to pass 3000000000, give its bit
     * pattern, (int) 3000000000L, which is -1294967296.
     */
    public static native NNumber numberWithUInt(
        int v);

    public static native NNumber numberWithUInt64(
        long v);

    public native boolean boolValue();

    public native int compare(
        NNumber number);

    @Override
    public native NObject copy();

    @Override
    public native NString description();

    public native double doubleValue();

    public native boolean fitsInt();

    public native boolean fitsUInt();

    public native float floatValue();

    @Override
    public native int hash();

    public native long int64Value();

    public native int intValue();

    public native int integerValue();

    @Override
    public native boolean isEqual(
        NObject obj);

    public native boolean isFloatType();

    public native boolean isIntegerType();

    @Override
    public native NObject mutableCopy();

    public native NString stringValue();

    public native int type();

    /**
     * Returned in a signed long; Long.toUnsignedString gives the unsigned reading, so -1 reads as
     * 18446744073709551615.
     */
    public native long uint64Value();

    /**
     * The result is a signed Java int; Integer.toUnsignedLong reads it as unsigned, turning
     * -294967296 back into 4000000000.
     */
    public native int uintValue();
}
