/*
 * Exposes an RDP session through the RXRemoteConnection contract, implementing the RDP connection
 * contract plus framebuffer, window, clipboard, view-resize and desktop-size interfaces. Every
 * member except the constructor is native, so the Java class carries only signatures. Calls flow
 * two ways: send and continueWith methods go from the app to the session, while the CB methods are
 * entry points for notifications. By matching names, the continueWith methods answer the request
 * CB callbacks for auth, gateway auth, certificate, performance profile, work area and desktop
 * size.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.clipboard.RXClipboard;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;
import com.evnezo.remotix.client.remoteconnection.MRXClipboardOperations;
import com.evnezo.remotix.client.remoteconnection.MRXDesktopSize;
import com.evnezo.remotix.client.remoteconnection.MRXFramebufferOperations;
import com.evnezo.remotix.client.remoteconnection.MRXRDPExtendedInput;
import com.evnezo.remotix.client.remoteconnection.MRXRemoteConnectionRDP;
import com.evnezo.remotix.client.remoteconnection.MRXViewResize;
import com.evnezo.remotix.client.remoteconnection.MRXWindowOperations;
import com.evnezo.remotix.client.remoteconnection.RXNotifyIcon;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.remoteconnection.RXWindow;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class RDPConnection
	extends RXRemoteConnection
	implements MRXRemoteConnectionRDP, MRXFramebufferOperations, MRXWindowOperations, MRXClipboardOperations, MRXViewResize, MRXDesktopSize
{
	/**
	 * Sole constructor; it only hands the NObjectNonExistent marker to RXRemoteConnection, so
	 * instances are not built from Java arguments.
	 */
	public RDPConnection(NObjectNonExistent objectNonExistent) {
		super(objectNonExistent);
	}

	@Override
	public native RFBFramebuffer framebuffer();

	@Override
	public native void setSize(NIntSize size);

	@Override
	public native void cancel();

	@Override
	public native void pause();

	@Override
	public native int resume();

	@Override
	public native int applyLiveSettings(RFBServerSettings settings);

	@Override
	public native NDictionary connectionInfo();

	@Override
	public native void run();

	/**
	 * extendedInput returns the MRXRDPExtendedInput object, and haveExtendedInput is the separate
	 * boolean check for whether one exists.
	 */
	@Override
	public native MRXRDPExtendedInput extendedInput();

	@Override
	public native boolean haveExtendedInput();

	@Override
	public native boolean isObserveMode();

	@Override
	public native void continueWithInit();

	@Override
	public native NString extendedError();

	/**
	 * Takes a layoutCode alongside the text, so the same string can be typed under different
	 * keyboard layouts.
	 */
	@Override
	public native int sendString(NString string, NString layoutCode);

	public native int sendKeyEventMessage(int keyCode, int qtKeyCode, int qtModifiers, int metaVirtualKey);

	/**
	 * The fourth argument is named up here, while RFBThread's override of the same method names it
	 * allowCoordsOverLimit; code written against the interface must pass what the concrete class
	 * expects.
	 */
	@Override
	public native int sendPointerEventMessageOption(int btnRaw, int x, int y, boolean up);

	/**
	 * Deltas are float, so fractional scroll steps such as 0.5 can be passed.
	 */
	@Override
	public native int sendWheelEventMessage(int x, int y, float deltaX, float deltaY);

	/**
	 * RFBThread names the second of these two boolean positions isContinuous; arguments bind by
	 * position, not by name.
	 */
	@Override
	public native int sendXKeysym(int keysym, NString character, boolean isPressed, boolean withShift);

	@Override
	public native int sendClipboardData(RXClipboard clipboard);

	@Override
	public native int sendClipboardDataRequest(RXClipboard clipboard);

	@Override
	public native int sendClipboardPromises(RXClipboard clipboard);

	@Override
	public native RXClipboard emptyClipboard();

	/**
	 * Takes the current and the proposed content size and returns a size, letting the caller ask
	 * before resizing.
	 */
	@Override
	public native NIntSize viewResizeHint(NIntSize contentSize, NIntSize newContentSize);

	@Override
	public native boolean isViewResizeable();

	@Override
	public native boolean isHorizontalScrollingAvailable();

	/**
	 * Supplies the physical size with two separate factors, scale and viewScale; it matches
	 * requestCurrentDesktopSizeCB and requestFullscreenDesktopSizeCB by name.
	 */
	@Override
	public native void continueWithDesktopSize(NIntSize physicalSize, double scale, double viewScale);

	/**
	 * Pairs with acceptSettings and applyLiveSettings, which take settings in; acceptSettings
	 * answers with a boolean and applyLiveSettings with an int.
	 */
	@Override
	public native RFBServerSettings activeSettingsCopy();

	@Override
	public native boolean acceptSettings(RFBServerSettings settings);

	/**
	 * Every CB method here shares the (sender, aName, autorelease) shape fixed by the overridden
	 * interfaces. Changing it breaks the override.
	 */
	@Override
	public native void windowOperationsDidMoveWindowCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidChangeWindowTitleCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidCreateWindowCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidDestroyWindowCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidEndMonitoringCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidChangeWindowShowStateCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidChangeWindowIconCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didReceiveClipboardDataCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didReceiveClipboardDataRequestCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didReceiveClipboardPromisesCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didSendClipboardDataCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void willReceiveClipboardDataCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestCurrentDesktopSizeCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestFullscreenDesktopSizeCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didChangeFramebufferSizesCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didUpdateFramebufferRectCB(Object sender, String aName, boolean autorelease);

	/**
	 * A boolean query that callers can check before using the window send methods below.
	 */
	@Override
	public native boolean windowOperationsIsMultiWindowModeON();

	@Override
	public native void windowOperationsSendWindowActiveState(RXWindow window, boolean isActive);

	@Override
	public native void windowOperationsSendWindowShowState(RXWindow window);

	@Override
	public native void windowOperationsSendNotifyIconAction(RXNotifyIcon notifyIcon, int event);

	@Override
	public native void windowOperationsDidCreateNotifyIconCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidUpdateNotifyIconCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void windowOperationsDidDeleteNotifyIconCB(Object sender, String aName, boolean autorelease);

	/**
	 * The cancel flag travels with the credentials, so declining and answering are the same call.
	 */
	@Override
	public native void continueWithRDPAuth(NString username, NString password, NString domain, boolean cancel);

	/**
	 * Same shape as continueWithRDPAuth, kept as a separate call for gateway credentials.
	 */
	@Override
	public native void continueWithRDPGatewayAuth(NString username, NString password, NString domain, boolean cancel);

	/**
	 * Takes no arguments, so the answer carries no certificate data and no cancel flag.
	 */
	@Override
	public native void continueWithRDPCertificate();

	@Override
	public native void continueWithRDPPerformanceProfile(NString profile);

	/**
	 * Answers requestWorkAreaRectCB by name with a single NIntRect.
	 */
	@Override
	public native void continueWithWorkAreaRect(NIntRect rect);

	@Override
	public native void requestRDPAuthCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestRDPGatewayAuthCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestRDPCertificateAcceptanceCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestRDPPerformanceProfileCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestWorkAreaRectCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didUpdateEIStateCB(Object sender, String aName, boolean autorelease);
}
