/*
 * Picks one of six fixed 20-byte salts from a package name by ordered substring checks.
 */
package com.google.android.vending.licensing;

public abstract class SaltKeeper {    
    private final static byte[] VNC_FULL={1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private final static byte[] VNC_LITE={2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    private final static byte[] RDP_FULL={3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    private final static byte[] RDP_LITE={4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
    private final static byte[] KIOSK={5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    private final static byte[] KIOSK_RDP={6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};   
    
    /**
     * Checks run from most to least specific because longer keys contain shorter ones.
     * "a.kiosk_rdp" stops at KIOSK_RDP before "kiosk" or "rdp" can match, "a.rdp_lite" gets
     * RDP_LITE rather than VNC_LITE, and a name with no key gets VNC_FULL. A null pckg throws
     * NullPointerException.
     */
    public static byte[] getSalt (String pckg)
    {
        if (pckg.contains("kiosk_rdp")) return KIOSK_RDP;
        if (pckg.contains("kiosk")) return KIOSK;
        if (pckg.contains("rdp_lite")) return RDP_LITE;
        if (pckg.contains("rdp")) return RDP_FULL;
        if (pckg.contains("lite")) return VNC_LITE;
        return VNC_FULL;
    }
}
