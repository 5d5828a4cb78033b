/*
 * Exposes a key-value settings store reached through the static defaultSettings or localSettings
 * accessors. It has typed getters and setters keyed by NString for bool, int, double, string and
 * NObject values. Every member is native, so no value is cached in Java. synchronize and
 * setSettingsFilePath return int results for the caller to inspect.
 */
package com.evnezo.NModules.AppSettings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NAppSettings extends NObject {

    public NAppSettings(NObjectNonExistent obj) { super(obj); }

    public static native NAppSettings defaultSettings();

    public static native NAppSettings localSettings();

    public native boolean boolForKey(NString key);

    public native int intForKey(NString key);

    public native double doubleForKey(NString key);

    public native NObject objectForKey(NString key);

    public native NString stringForKey(NString key);

    public native void setBoolForKey(boolean value, NString key);

    public native void setDoubleForKey(double value, NString key);

    public native void setIntForKey(int value, NString key);

    /**
     * Takes the same int and key as setIntForKey; nothing in the Java code tells the two apart.
     */
    public native void setIntegerForKey(int value, NString key);

    public native void removeObjectForKey(NString key);

    public native void setObjectForKey(NObject value, NString key);

    /**
     * Use this to tell a missing key apart from a stored false, zero or empty value, because the
     * typed getters return primitives.
     */
    public native boolean containsKey(NString key);

    public native int synchronize();

    public native int setSettingsFilePath(NString filePath);
}
