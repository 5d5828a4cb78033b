/*
 * Native-backed notify icon identified by its owner window ID and icon ID, with a bitmap image
 * that can be set and read.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NGraphics.NBitmap;

public class RXNotifyIcon extends NObject {
    public RXNotifyIcon(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    /**
     * Apart from the marker constructor, this static lookup by window ID and icon ID is the only
     * way Java obtains one.
     */
    public static native RXNotifyIcon notifyIcon(int windowID, int iconID);
    public native int ownerWindowID();
    public native int iconID();
    public native void setImage(NBitmap image);
    public native NBitmap image();
}
