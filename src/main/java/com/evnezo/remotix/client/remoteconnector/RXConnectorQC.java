/*
 * A native-backed connector whose static connectorQC() is its only Java-visible factory besides
 * the wrapping constructor. connectUsingQC takes an access code and an address as NString,
 * accessCode() returns an NString, and the three CB methods share the sender, name and autorelease
 * signature.
 */
package com.evnezo.remotix.client.remoteconnector;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RXConnectorQC extends NObject {

   public RXConnectorQC(NObjectNonExistent ne) { super(ne); }

   public native NString accessCode();

   public native void cancel();

   public native void cleanCallbacks();

   public native void connectUsingQC(NString accessCode, NString address);

   public native void continueWithAccessCode(NString accessCode);

   public native void didFailToConnectCB(Object sender, String aName, boolean autorelease);

   public native void requestAccessCodeCB(Object sender, String aName, boolean autorelease);

   public native void selectConnectionTypeCB(Object sender, String aName, boolean autorelease);
   public native static RXConnectorQC connectorQC();
}
