/*
 * Describes one way to connect to a server. The connection type, port and RFB major and minor
 * version are given at construction, and OS and ARD versions are set later as major, minor and
 * patch numbers. All accessors and the readable text come from native code.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RXServerInfoConnection extends NObject {
	public RXServerInfoConnection(final NObjectNonExistent nonExistent) { super(nonExistent); }
	public RXServerInfoConnection(final NString connectionType, final int port,
	                              final int rfbMajor, final int rfbMinor) { super(null); ctor0(connectionType, port, rfbMajor, rfbMinor); }

	public native int rfbMajor();

	public native int rfbMinor();

	public native NString connectionType();

	public native int port();

	public native boolean isDefaultPort();

	public native void setOSVersion(int major, int minor, int patch);

	public native void setARDVersion(int major, int minor, int patch);

	public native NString humanReadableString();

	@Override
	public native NString description();

	// Construct
	private native void ctor0(NString connectionType, int port, int rfbMajor, int rfbMinor);
}
