/*
 * Scanner subclass that re-declares the lifecycle, group, type, availability and key-value natives
 * of RXNetScanner. Because of this, JNI binds each of those calls to this class's own native
 * symbols rather than the base ones. It adds login state, logout, copying, a settings model built
 * for a language and a context, and removal of machines. The three-argument constructor creates
 * the native side through ctor0 after super(null), while the other constructor wraps an existing
 * object.
 */
package com.evnezo.remotix.client.serverlist;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RXServerInfo;

public class RXNetScannerInet extends RXNetScanner {

	public RXNetScannerInet(NObjectNonExistent nobj) {
		super(nobj);
	}

	public native NObject copy();

	public native boolean isRescanEnabled();

	public native void start();

	public native void resume();

	public native void pause();

	public native void rescan();

	public native void stop();

	public native int group() ;

	public native NString scannerType();

	public native NString additionalInfo();

	public native NArray settingsModel(NString language, NDictionary context);

	public native NDictionary typeAndValuesForKey(NString key);

	public native boolean isAvailable();

	public native NObject valueForKey(NString key);

	public native int setValueForKey(NObject value, NString key);

    /**
     * Static, so it needs no scanner instance; it turns one machine-info dictionary into an
     * RXServerInfo.
     */
    public static native RXServerInfo parseMachineInfo(NDictionary machineInfo);

    public native NDictionary properties();

    public native void performLogout();

    public native boolean isLoggedIn();

	public RXNetScannerInet(NDictionary properties, RFBServerList parent, NString scannerUid) {
		super(null);
		this.ctor0(properties, parent, scannerUid);
	}

	private native void ctor0(NDictionary properties, RFBServerList parent, NString scannerUid);

	public native RXNetScannerForm noContentForm();

	public native void scheduleMachinesRemove(NArray deleted);
}
