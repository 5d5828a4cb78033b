/*
 * Java face of a mutable string object: every member apart from the constructor is a native
 * method, so the class keeps no Java state of its own. The static factories build a new instance,
 * either empty, from an NData with an encoding code, or from another NString. The void instance
 * methods return nothing, so their effect shows only in the receiver's native state. The two
 * replaceOccurrencesOfString overloads differ only by a trailing NRange argument.
 */
package com.evnezo.NFoundation;

public class NMutableString extends NString {
    public NMutableString(NObjectNonExistent __ne) { super(__ne); }

    public static native NMutableString mutableString();

    public static native NMutableString mutableStringWithData(
        NData data,
        int encoding);

    public native void appendChar(
        char c);

    public native void appendPathComponent(
        NString pathComponent);

    public native void appendString(
        NString text);

    public native void deleteAllCharacters();

    public native void deleteCharactersInRange(
        NRange range);

    public native void deleteLastPathComponent();

    public native void insertStringAtIndex(
        NString text,
        int index);

    public static native NMutableString mutableStringWithString(
        NString text);

    public native void lowercase();

    public native void replaceCharactersInRangeWithString(
        NRange range,
        NString text);

    public native int replaceOccurrencesOfString(
        NString text,
        NString with,
        int options);

    public native int replaceOccurrencesOfString(
        NString text,
        NString with,
        int options,
        NRange range);

    public native void setString(
        NString text);

    public native void trimWhitespaces();

    public native void uppercase();
}
