/*
 * Native-backed connection object reached through the static gsConnection accessor. setParams
 * supplies URLs, the machine UID, a login key hash and flags, and setLogin or setLoginCrypted
 * supply credentials. start and stop drive the connection, whose state is read through
 * connectionState, isConnected and loginState. message returns an RXGSMessage for a message type
 * and parameter dictionary.
 */
package com.evnezo.remotix.client.gsconnection;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;
import com.evnezo.NNetwork.NSocketAddress;

public class RXGSConnection extends NObject {
    public RXGSConnection(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    /**
     * The class has no no-argument constructor, so this static native accessor is how Java obtains
     * an instance.
     */
    public static native RXGSConnection gsConnection();

    public native void setParams(NURL baseURL, NURL pushURL, NString machineUID, NString loginKeyHash, boolean useAuthorized, NDictionary otherParams);
    public native boolean hasSession();

    public native NSocketAddress localAddress();
    public native int connectionState();
    public native boolean isConnected();
    public native boolean notifySessionExpired();

    public native NString machineUID();

    /**
     * Two credential entry points: a plain password here and an already-encrypted one in
     * setLoginCrypted. The only password getter is passwordCrypted.
     */
    public native void setLogin(NString login, NString password);
    public native void setLoginCrypted(NString login, NString passwordCrypted);
    public native NString login();
    public native NString passwordCrypted();
    public native int loginState();
    public native void performLogout();

    public native NArray acl();

    public native void start();
    public native void stop();

    public native void notifyDisconnect(int afterMSec);
    public native void notifyUpgradeRequired();

    public native RXGSMessage message(NString msgType, NDictionary params, boolean longConnection);

    /**
     * Follows the same sender, name-string and autorelease-flag shape as the other CB methods.
     */
    public native void didReceivePushTokenUpdateResponseCB(Object sender, String aName, boolean autorelease);
    public native void updatePushToken(NString token, int type);
    /**
     * Takes the timestamp as a double, not an int.
     */
    public native void updateSessionTimestamp(double timestamp);

    public native NString session();
}
