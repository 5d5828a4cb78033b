package com.evnezo.NFoundation;

public class NPropertyList extends NObject {
    public NPropertyList(NObjectNonExistent __ne) { super(__ne); }

    /**
     * Returns null when the file is missing or unreadable.
     */
    public static native NObject propertyListWithFile(
        NString path);

    /**
     * Returns an NResult code.
     */
    public static native int writePropertyListToFile(
        NObject plist,
        NString path);
}
