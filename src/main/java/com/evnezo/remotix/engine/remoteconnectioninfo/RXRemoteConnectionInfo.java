/*
 * Gives display details for one remote connection, built from an RXRemoteConnection. It provides
 * an icon and username, title, subtitle and details text, and a duration. Callers report session
 * start and the start and end of each reconnect through the notify methods, and all state lives on
 * the native side.
 */
package com.evnezo.remotix.engine.remoteconnectioninfo;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;

public class RXRemoteConnectionInfo extends NObject {
	public RXRemoteConnectionInfo(final NObjectNonExistent nonExistent) { super(nonExistent); }
	public RXRemoteConnectionInfo(final RXRemoteConnection connection) { super(null); ctor0(connection); }

	public native NBitmap icon();

	/**
	 * Icon and username are updated together in one call, and there is no separate username
	 * setter.
	 */
	public native void updateIconAndUsername(NBitmap icon, NString username);

	public native void notifyStart();

	public native void notifyReconnectStart();

	public native void notifyReconnectEnd();

	public native void updateRate();

	public native NString title();

	public native NString subtitle();

	public native NString details();

	public native double duration();

	private native void ctor0(RXRemoteConnection connection);
}
