package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;

public interface MRXAppleRFBFeatures {
    /**
     * These callbacks reuse the String and boolean slots for event data, here a user ID and a
     * permission flag.
     */
    void appleUserInfoReceivedCB(Object _sender, String userID, boolean hasPermission);
    void appleLocalUserClosedConnectionCB(Object _sender, String userID, boolean refused);

    void appleScreenLockStateChangedCB(Object _sender, String locked, boolean virtualSession);
    void appleDisplaySleepStateChangedCB(Object _sender, String asleep, boolean needInput);

    /**
     * The drop and drag calls return int results. appleDrag() exposes an RXAppleDrag.
     */
    int appleStartDrop();
    RXAppleDrag appleDrag();
    void appleDragEventReceivedCB(Object _sender, String _0, boolean _1);

    int appleRequestDrag();
    int appleRequestFiles(NArray files, NString destination);
    int appleCancelDrop();

    int appleLockScreen(boolean lock, NString headpiece);
}
