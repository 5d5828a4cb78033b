/*
 * Native-backed string table. The static translateError maps an int code to text with a fallback
 * string, translateKeyNaked looks up a key, and instances expose reloadCache for their cached
 * strings.
 */
package com.evnezo.remotix.client.keystrings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RXKeyStrings extends NObject {
    public RXKeyStrings(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }
    public RXKeyStrings() {
        super(null);
        ctor0();
    }
    private native void ctor0();

    public static native RXKeyStrings keyStrings();
    public static native NString translateError(int cid, NString defaultValue);
    public static native NString translateKeyNaked(NString key);

    public native void reloadCache();
}
