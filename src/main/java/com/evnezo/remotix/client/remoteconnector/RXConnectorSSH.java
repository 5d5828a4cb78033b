/*
 * A native-backed SSH connector, reached through RXRemoteConnection.connectorSSH() or the wrapping
 * constructor. The two continue methods each pass a secret together with a save flag. sshSession()
 * hands back the session only as a plain NObject.
 */
package com.evnezo.remotix.client.remoteconnector;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NNetwork.NSocket;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class RXConnectorSSH extends NObject {

   public RXConnectorSSH(NObjectNonExistent ne) { super(ne); }

   public native void cancel();

   public native void cleanCallbacks();

   /**  Use only if the SSH passphrase was requested for private key.   *  */
   public native void continueSSHPassphrase(NString passphrase, boolean save);

   /**
    * The passphrase case has its own method above.
    */
   public native void continueSSHPassword(NString password, boolean save);

   /**
    * Takes settings named as output, an NSocket and two flags, and returns an int from native
    * code; the Java side checks none of the arguments.
    */
   public native int establishSSH(RFBServerSettings outSettings, NSocket socket, boolean remote, boolean autoauth);

   public native void establishingSSHCB(Object sender, String aName, boolean autorelease);

   public native void requestSSHPasswordCB(Object sender, String aName, boolean autorelease);

   public native void requestSSHPrivateKeyPassphraseCB(Object sender, String aName, boolean autorelease);

   public native NObject sshSession();

   public native void tunnelErrorCB(Object sender, String aName, boolean autorelease);
}
