/*
 * Wraps an RFB protocol client whose behaviour is all native. Java callers attach delegates and
 * streams, run one of the perform authentication methods, set encodings, poll hasServerMessage and
 * send through the RFBNetworkDest returned by networkDest.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NInputStream;
import com.evnezo.NFoundation.NMutableData;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NOutputStream;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class RFBClient extends NObject {

	public RFBClient(NObjectNonExistent nonexistent) {
		super(nonexistent);
	}

	/**
	 * Calls super(null) and then ctor0 with both bit depths, the framebuffer and the settings; the
	 * other constructor skips ctor0 entirely.
	 */
	public RFBClient(int bppFb, int bppServer, RFBFramebuffer fb, RFBServerSettings activeServerSettings) {
		super(null);
		ctor0(bppFb, bppServer, fb, activeServerSettings);
	}
	private native void ctor0(int bppFb, int bppServer, RFBFramebuffer fb, RFBServerSettings activeServerSettings);

	public native void cancel();
	public native void setFramebufferFull(boolean full);
	public native void setTunnelDelegate(MRFBClientTunnelDelegate delegate);
	public native void setDelegate(MRFBClientDelegate delegate);

	public native void setStreams(NInputStream istr, NOutputStream ostr);
	public native int setServerBpp(int bpp);
	public native int setFramebufferBpp(int bpp);
	public native RFBNetworkDest networkDest();

	/**
	 * The timeout is a double in seconds, so 0.25 means a quarter second.
	 */
	public native int hasServerMessage(double timeoutSeconds);

	public native int performPlainAuth(NString username, NString password);
	public native int performVncAuth(NString password);
	public native int performMSLogonIIAuth(NString username, NString password);
	public native int performAppleDHAuth(NString username, NString password);
	public native int performApplePreAuth();
	/**
	 * A flag travels beside the encodings list, so the set-scale-server capability is declared in
	 * the same call.
	 */
	public native int setEncodings(NArray encodings, boolean supportsAppleSetScaleServer);
	public native NString extendedSecurityError();
	public native boolean isObserveMode();
	public native boolean isAppleServerSupportedCommand(int command);
	/**
	 * The mutable data argument is the output buffer for the encrypted password; the int result is
	 * separate from it.
	 */
	public native int receiveAppleDHAuthentication(NString genStr, NString primeStr, NMutableData encryptedPasswordData);
	public native boolean isProtocolVersion33();
}
