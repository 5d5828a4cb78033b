/*
 * Looks up Android string resources for English source texts by turning each text into a resource
 * name, and caches the resolved id per text in a static map. localize builds the name, resolves it
 * through the app context, and falls back to the input text when there is no context or the lookup
 * fails. dropCache clears the map and reloads the key-string cache so that later calls resolve
 * again.
 */
package com.evnezo.android;

import android.content.Context;
import android.content.res.Resources;

import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;

import java.util.HashMap;

public abstract class NLocalized {
    private static final HashMap<String, Integer> STRING_MAPPER = new HashMap<String, Integer>();

    public static void dropCache(){
        STRING_MAPPER.clear();
        RXKeyStrings.keyStrings().reloadCache();
    }

    public static String localize(String aText, String aComment) {
        return localize(aText);
    }

    public static String localize(String aText) {
        Context context = RemotixApp.getInstanceWeak();
        try {
            if (context != null) {
                int resId;
                // Cached ids include 0 for texts whose resource was not found, so a missing key
                // stays missing until dropCache runs.
                if (STRING_MAPPER.containsKey(aText)) {
                    resId = STRING_MAPPER.get(aText);
                } else {
                    StringBuilder stringID = new StringBuilder(context.getPackageName() + ":string/id");
                    final int len = aText.length();

                    // Letters and digits are copied as they are, a newline becomes "_5cn", and any
                    // other character becomes "_" plus its hex code. For example, "Low Battery"
                    // becomes "<package>:string/idLow_20Battery", because a space is 0x20.
                    for (int i = 0; i < len; i++) {
                        char c = aText.charAt(i);
                        if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9'))) {
                            stringID.append(c);
                            continue;
                        }

                        if (c == '\n') {
                            stringID.append("_5cn");
                        } else {
                            stringID.append(String.format("_%02x", (int) c));
                        }
                    }

                    resId = context.getResources().getIdentifier(stringID.toString(), null, null);
                    STRING_MAPPER.put(aText, resId);
                }
                // With id 0, getString throws NotFoundException, so aText is replaced only when
                // the lookup succeeds.
                aText = context.getString(resId);
            }
        } catch (Resources.NotFoundException ex) {
            MemLog.e("Remotix", "missed key " + aText);
        } catch (Exception e) {
        }
        // After either kind of failure aText still holds the caller's text. Exceptions other than
        // NotFoundException are dropped without logging.
        return aText;
    }
}
