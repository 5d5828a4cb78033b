/*
 * Holds what the client knows about one remote machine. That covers name, hostname, socket
 * address, OS details, online and ping state, identifiers, and a list of connection entries, with
 * all logic in native methods. Connections are added by type and port, and the AMT connection is
 * handed back as an RXServerInfoConnection. isEqual, copy and description override NObject, so
 * comparison, duplication and printing go through native code.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NNetwork.NSocketAddress;

public class RXServerInfo extends NObject {
	public RXServerInfo(final NObjectNonExistent nonExistent) { super(nonExistent); }
	/**
	 * Passes null to the superclass and then calls ctor0 to set up the native side from the name
	 * and hostname. No other setup happens in Java.
	 */
	public RXServerInfo(final NString name, final NString hostname) { super(null); ctor0(name, hostname); }

	public native NString hostname();

	public native NSocketAddress address();

	public native int os();

	public native void setInetOnline(boolean online);

	public native void setPinged(boolean pinged);

	public native boolean isOnline();

	public native void setHostname(NString hostname);

	public native void setAddress(NSocketAddress address);

	public native void setOS(int os);

	public native NString name();

	public native NString machineUID();

	public native void setMachineUID(NString uid);

	public native NString serverUid();

	public native void setServerUid(NString uid);

	public native boolean isRXCloud();

	public native void setName(NString name);

	public native void setOSEdition(NString edition);

	public native void setOSName(NString osName);

	public native void setOSVersion(NString version);

	public native NArray supportedConnections();

	public native NArray allConnections();

	/**
	 * Returns the Intel AMT connection of the device
	 */
	public native RXServerInfoConnection amtConnection();

	/**
	 * Returns whether the device is an Intel AMT device or not
	 *
	 * @return True if it's an Intel AMT device, False otherwise
	 */
	public native boolean hasAMT();

	public native NString osName();

	public native NString osVersion();

	public native NString osEdition();

	public native boolean hasServiceOfType(NString serviceType, int port);

	public native boolean hasAnyService();

	public native boolean isMatchedByBonjour();

	public native boolean hasMatchedStored();

	public native NString matchedStoredUid();

	public native void setMatchedStored(NString uid);

	public native void setMatchedByBonjour(boolean flag);

	/**
	 * Takes only a type and a port, with no RFB version numbers, unlike the RXServerInfoConnection
	 * constructor.
	 */
	public native void addConnection(NString connectionType, int port);

	@Override
	public native boolean isEqual(NObject other);

	@Override
	public native NObject copy();

	@Override
	public native NString description();

	// Construct
	private native void ctor0(NString name, NString hostname);
}
