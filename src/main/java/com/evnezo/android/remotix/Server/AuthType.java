/*
 * Maps the numeric authentication codes declared here to localized display names, held in one
 * static map shared by the whole process. initInContext fills the map and must run before
 * nameWithCode returns anything.
 */
package com.evnezo.android.remotix.Server;

import android.content.Context;

import com.evnezo.android.NLocalized;

import java.util.HashMap;
import java.util.Map;

public class AuthType {

    public static final int AUTH_TYPE_NO_AUTH = 1;
    public static final int AUTH_TYPE_VNC_PASSWORD = 2;
    public static final int AUTH_TYPE_APPLE_DAUTH = 0x1E;
    public static final int AUTH_TYPE_ULTRA_VNC_MSLOGON = 0x71;
    public static final int AUTH_TYPE_VeNCRYPT_PLAIN = 0x13;
    public static final int AUTH_TYPE_APPLE_ASK_OBSERVE = 0x1F;
    public static final int AUTH_TYPE_APPLE_ASK_CONTROL = 0x20;

    /**
     * Filled only by initInContext; calling it again overwrites the same seven keys rather than
     * adding entries.
     */
    private static Map<Integer, String> sTypeMap = new HashMap<Integer, String>();

    /**
     * Returns null for a code not among the seven constants, or for any code before initInContext
     * has run, since HashMap.get yields null for absent keys.
     */
    static public String nameWithCode(int code) {
        return sTypeMap.get(code);
    }

    static public void initInContext(Context context) {
        sTypeMap.put(AUTH_TYPE_NO_AUTH,
                NLocalized.localize("No security"));
        sTypeMap.put(AUTH_TYPE_VNC_PASSWORD,
                NLocalized.localize("VNC password"));
        sTypeMap.put(AUTH_TYPE_APPLE_DAUTH,
                NLocalized.localize("Mac OS X Login"));
        sTypeMap.put(AUTH_TYPE_VeNCRYPT_PLAIN,
                NLocalized.localize("Username/password"));
        sTypeMap.put(AUTH_TYPE_APPLE_ASK_OBSERVE,
                NLocalized.localize("Ask for observe"));
        sTypeMap.put(AUTH_TYPE_APPLE_ASK_CONTROL,
                NLocalized.localize("Ask for control"));
        sTypeMap.put(AUTH_TYPE_ULTRA_VNC_MSLOGON,
                NLocalized.localize("MS Logon (UltraVNC only)"));
    }

    private AuthType() {

    }
}
