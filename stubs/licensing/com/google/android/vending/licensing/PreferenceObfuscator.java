// Stand-in for Google's Play licensing library (com.google.android.vending.licensing), which no package registry serves.
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

/**
 * SharedPreferences whose string values are stored obfuscated. Writes are collected until
 * commit().
 */
public class PreferenceObfuscator {
    private final SharedPreferences mPreferences;
    private final Obfuscator mObfuscator;
    private SharedPreferences.Editor mEditor = null;

    public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
        mPreferences = sp;
        mObfuscator = o;
    }

    public void putString(String key, String value) {
        if (mEditor == null)
            mEditor = mPreferences.edit();
        mEditor.putString(key, mObfuscator.obfuscate(value, key));
    }

    /**
     * A missing value, or one that does not read back, gives defValue.
     */
    public String getString(String key, String defValue) {
        String value = mObfuscator.unobfuscate(mPreferences.getString(key, null), key);
        return value == null ? defValue : value;
    }

    public void commit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
