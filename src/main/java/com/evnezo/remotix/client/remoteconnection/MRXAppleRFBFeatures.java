/*
 * Contract for Apple-specific remote features: callbacks for user info, local close, screen lock
 * and display sleep; drag and drop through RXAppleDrag; file requests with a destination; and
 * screen locking with a headpiece string.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;

public interface MRXAppleRFBFeatures {
    void appleUserInfoReceivedCB(Object sender, String aName, boolean autorelease);
    void appleLocalUserClosedConnectionCB(Object sender, String aName, boolean autorelease);

    void appleScreenLockStateChangedCB(Object sender, String aName, boolean autorelease);
    void appleDisplaySleepStateChangedCB(Object sender, String aName, boolean autorelease);

    int appleStartDrop();
    RXAppleDrag appleDrag();
    void appleDragEventReceivedCB(Object sender, String aName, boolean autorelease);

    int appleRequestDrag();
    int appleRequestFiles(NArray files, NString destination);
    int appleCancelDrop();

    int appleLockScreen(boolean lock, NString headpiece);
}
