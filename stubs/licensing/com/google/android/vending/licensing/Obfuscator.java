// Stand-in for Google's Play licensing library (com.google.android.vending.licensing), which no package registry serves.
package com.google.android.vending.licensing;

/**
 * Reversibly hides stored values. The key a value is stored under is part of it, so a value
 * copied to another key does not read back.
 */
public interface Obfuscator {
    String obfuscate(String original, String key);

    /**
     * Returns null when the value was not obfuscated by this obfuscator under this key.
     */
    String unobfuscate(String obfuscated, String key);
}
