/*
 * One message sent through an RXGSConnection. It is built with a base URL, the connection, a
 * message type, a parameter dictionary and a long-connection flag, and is then started. Outcomes
 * arrive through the callbacks for reply, failure, login request, login failure and timeout.
 * continueWithUsernamePassword pairs with the login-request callback, and cancel abandons the
 * message. status, data, peer and socket expose the result.
 */
package com.evnezo.remotix.client.gsconnection;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableData;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;
import com.evnezo.NNetwork.NSocket;
import com.evnezo.NNetwork.NSocketEndpoint;

public class RXGSMessage extends NObject {
    public RXGSMessage(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    /**
     * Passes null to NObject before ctor0, which receives RXGSConnection.message's three arguments
     * plus the base URL and the connection.
     */
    public RXGSMessage(NURL baseURL, RXGSConnection connection, NString msgType, NDictionary params, boolean longConnection) {
        super(null);
        ctor0(baseURL, connection, msgType, params, longConnection);
    }

    private native void ctor0(NURL baseURL, RXGSConnection connection, NString msgType, NDictionary params, boolean longConnection);

    public native void continueWithUsernamePassword(NString username, NString password);
    public native void cancel();

    public native void start();
    /**
     * These callbacks share the (Object, String, boolean) shape.
     */
    public native void didFailCB(Object sender, String aName, boolean autorelease);
    public native void didReceiveReplyCB(Object sender, String aName, boolean autorelease);
    public native void didReceiveLoginRequestCB(Object sender, String aName, boolean autorelease);
    public native void didFailToLoginCB(Object sender, String aName, boolean autorelease);
    /**
     * The double timeout set here pairs with didTimeoutCB declared just below.
     */
    public native void setTimeout(double timeout);
    public native void didTimeoutCB(Object sender, String aName, boolean autorelease);

    public native int status();

    public native NString msgType();
    /**
     * Returns NMutableData, whereas the clipboard and settings classes return plain NData.
     */
    public native NMutableData data();
    public native NDictionary sourceParams();
    public native NSocketEndpoint peer();
    public native NSocket socket();
}
