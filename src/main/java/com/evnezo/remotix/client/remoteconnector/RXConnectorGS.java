/*
 * A native-backed connector with no static factory in this class; instances come from its wrapping
 * constructor or from RXRemoteConnection.connectorGS(). Its methods take server settings, an
 * access code or no argument, and its three CB methods share the sender, name and autorelease
 * signature.
 */
package com.evnezo.remotix.client.remoteconnector;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class RXConnectorGS extends NObject {

   public RXConnectorGS(NObjectNonExistent ne) { super(ne); }

   public native void cancel();

   public native void cleanCallbacks();

   public native void connectUsingGS(RFBServerSettings inSettings);

   public native void continueWithAccessCode(NString accessCode);

   public native void continueWithConnect();

   public native void didConnectCB(Object sender, String aName, boolean autorelease);

   public native void didFailToConnectCB(Object sender, String aName, boolean autorelease);

   public native void requestAccessCodeCB(Object sender, String aName, boolean autorelease);
}
