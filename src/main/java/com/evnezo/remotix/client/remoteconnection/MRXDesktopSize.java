/*
 * Contract where request callbacks ask for the fullscreen or current desktop size or the work
 * area, and the continueWith methods supply the answer.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NIntSize;

public interface MRXDesktopSize {
    void requestFullscreenDesktopSizeCB(Object sender, String aName, boolean autorelease);

    /**
     * Scale comes as separate X and Y factors next to the size.
     */
    void continueWithDesktopSize(NIntSize size, double scaleX, double scaleY);
    void continueWithWorkAreaRect(NIntRect rect);

    void requestCurrentDesktopSizeCB(Object sender, String aName, boolean autorelease);
    void requestWorkAreaRectCB(Object sender, String aName, boolean autorelease);
}
