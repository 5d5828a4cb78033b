/*
 * Builds and reads URLs through native calls. URLWithString and fileURLWithPath create one, and
 * accessors return its scheme, user, password, host, port, path, query and parameters.
 * buildParameterString and parseParameterString convert between an NDictionary and a parameter
 * string.
 */
package com.evnezo.NFoundation;

public class NURL extends NObject {
    public NURL(NObjectNonExistent __ne) { super(__ne); }

    public static native NString buildParameterString(
        NDictionary params);

    public static native NURL fileURLWithPath(
        NString path);

    public static native NDictionary parseParameterString(
        NString string);

    public static native NURL URLWithString(
        NString string);

    public native NString absoluteString();

    public native NString absoluteStringWithoutHost();

    public native NURL absoluteURL();

    @Override
    public native NObject copy();

    @Override
    public native NString description();

    @Override
    public native int hash();

    public native NString host();

    @Override
    public native boolean isEqual(
        NObject other);

    @Override
    public native NObject mutableCopy();

    public native NString parameterString();

    public native NDictionary parameters();

    public native NString password();

    public native NString path();

    /**
     * The port comes back as an NNumber object rather than a Java int; call intValue() on it to
     * get the number.
     */
    public native NNumber port();

    public native NString query();

    public native NString scheme();

    public native NString user();
}
