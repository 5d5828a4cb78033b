/*
 * Exposes an RFB session through the RXRemoteConnection contract, implementing interfaces for the
 * RFB connection, server gestures, server-specific features, framebuffer and clipboard. Every
 * member except the constructor is native. Outward calls are the send, apple and continue methods;
 * inward notifications arrive through the CB methods. Three prompts are answered by name-matched
 * continue calls: requestSessionSelectCB by continueSessionSelect, requestAMTAuthCB by
 * continueWithAMTCredentials, and requestSecurityTypeCB by continueWithSecurityType.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.clipboard.RXClipboard;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;
import com.evnezo.remotix.client.remoteconnection.MRXAppleGestures;
import com.evnezo.remotix.client.remoteconnection.MRXAppleRFBFeatures;
import com.evnezo.remotix.client.remoteconnection.MRXClipboardOperations;
import com.evnezo.remotix.client.remoteconnection.MRXFramebufferOperations;
import com.evnezo.remotix.client.remoteconnection.MRXRemoteConnectionRFB;
import com.evnezo.remotix.client.remoteconnection.RXAppleDrag;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class RFBThread
	extends RXRemoteConnection
	implements MRXRemoteConnectionRFB, MRXAppleGestures, MRXAppleRFBFeatures
			 , MRXFramebufferOperations, MRXClipboardOperations
{
	/**
	 * Sole constructor; it passes the NObjectNonExistent marker to RXRemoteConnection and builds
	 * nothing from Java arguments.
	 */
	public RFBThread(NObjectNonExistent objectNonExistent) {
		super(objectNonExistent);
	}

	@Override
	public native RFBFramebuffer framebuffer();

	/**
	 * Takes a size, while setServerScale below takes a double factor; both return int.
	 */
	@Override
	public native int setPhysicalVisibleSize(NIntSize size);

	@Override
	public native int setServerScale(double scale);

	@Override
	public native void cancel();

	@Override
	public native int shouldClose();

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

	@Override
	public native boolean isObserveMode();

	@Override
	public native void continueWithInit();

	@Override
	public native NString extendedError();

	@Override
	public native int sendString(NString string, NString layoutCode);

	/**
	 * The fourth argument is allowCoordsOverLimit here but up in RDPConnection; a caller coded for
	 * one class passes the wrong meaning to the other.
	 */
	@Override
	public native int sendPointerEventMessageOption(int buttonMask, int x, int y, boolean allowCoordsOverLimit);

	@Override
	public native int sendWheelEventMessage(int x, int y, float deltaX, float deltaY);

	/**
	 * RDPConnection names the second of these two boolean positions withShift; callers must
	 * follow the position, not the name.
	 */
	@Override
	public native int sendXKeysym(int keysym, NString character, boolean isPressed, boolean isContinuous);

	/**
	 * Three booleans in a row, capsLockOn, isPressed and sync; a swapped pair still compiles.
	 */
	@Override
	public native int changeCapsLockState(boolean capsLockOn, boolean isPressed, boolean sync);

	@Override
	public native int sendClipboardData(RXClipboard clipboard);

	@Override
	public native int sendClipboardDataRequest(RXClipboard clipboard);

	@Override
	public native int sendClipboardPromises(RXClipboard clipboard);

	@Override
	public native RXClipboard emptyClipboard();

	@Override
	public native boolean isHorizontalScrollingAvailable();

	@Override
	public native RFBServerSettings activeSettingsCopy();

	@Override
	public native boolean acceptSettings(RFBServerSettings settings);

	/**
	 * Takes the file list and one destination string in a single request.
	 */
	@Override
	public native int appleRequestFiles(NArray files, NString destination);

	/**
	 * The CB methods share the (sender, aName, autorelease) shape set by the overridden interfaces;
	 * changing it breaks the override.
	 */
	@Override
	public native void appleDisplaySleepStateChangedCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void appleScreenLockStateChangedCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void appleDragEventReceivedCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void appleLocalUserClosedConnectionCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void appleUserInfoReceivedCB(Object sender, String aName, boolean autorelease);

	/**
	 * Grouped with appleCancelDrop, appleStartDrop and appleRequestDrag, which take no arguments
	 * and return int.
	 */
	@Override
	public native RXAppleDrag appleDrag();

	@Override
	public native int appleCancelDrop();

	@Override
	public native int appleStartDrop();

	@Override
	public native int appleRequestDrag();

	/**
	 * Carries a message string together with the lock flag in one call.
	 */
	@Override
	public native int appleLockScreen(boolean lock, NString message);

	/**
	 * A boolean check that callers can use before the sendGesture methods below.
	 */
	@Override
	public native boolean areGesturesAvailable();

	@Override
	public native void requestSessionSelectCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void sessionSelectFailedCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void waitingSessionSelectCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestAMTAuthCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void requestSecurityTypeCB(Object sender, String aName, boolean autorelease);

	/**
	 * The cancel flag alone answers requestSessionSelectCB; no choice is passed back.
	 */
	@Override
	public native void continueSessionSelect(boolean cancel);

	@Override
	public native void continueWithAMTCredentials(NString username, NString password, boolean cancel);

	/**
	 * Passes the chosen securityType with credentials and a cancel flag in one call.
	 */
	@Override
	public native void continueWithSecurityType(int securityType, NString username, NString password, boolean cancel);

	@Override
	public native void didChangeFramebufferSizesCB(Object sender, String aName, boolean autorelease);

	@Override
	public native void didUpdateFramebufferRectCB(Object sender, String aName, boolean autorelease);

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

	/**
	 * Names the count panCount where RFBNetworkDest.sendAppleGestureEndMessage says touchCount;
	 * the x, y, count shape is the same.
	 */
	@Override
	public native int sendGestureEndEvent(int x, int y, int panCount);

	@Override
	public native int sendGestureLookupEvent(int x, int y);

	@Override
	public native int sendGestureMagnifyEvent(double mag, int x, int y);

	/**
	 * Same twelve-argument shape as RFBNetworkDest.sendAppleGesturePageSwipeMessage under
	 * different names, for example xAccel where that method has x.
	 */
	@Override
	public native int sendGesturePageSwipeEvent(int s, int rsvd, float xDelta, float yDelta, float xAccel, float yAccel, float xVelocity, float yVelocity, int deltaX, int deltaY, int pointDeltaX, int pointDeltaY);

	@Override
	public native int sendGestureRotationEvent(double rotation, int x, int y);

	/**
	 * Same shape as RFBNetworkDest.sendAppleGestureScrollMessage, three floats then five ints, but
	 * the last three here are named rsvd1 to rsvd3 where that method has deltaX, deltaY, deltaZ.
	 */
	@Override
	public native int sendGestureScrollEvent(float deltaX, float deltaY, float fixedDelta, int deltaAccel, int deltaVelocity, int rsvd1, int rsvd2, int rsvd3);

	/**
	 * Fifteen int arguments, the same count and type as
	 * RFBNetworkDest.sendAppleGestureScrollWheelMessage, but the names differ by position, so
	 * values must be matched by order, not by name.
	 */
	@Override
	public native int sendGestureScrollWheelEvent(int x, int y, int moreModifiers, int deltaAccel, int deltaVelocity, int deltaX, int deltaY, int deltaZ, int pointDeltaX, int pointDeltaY, int debitMomentumPhase, int debitPhase, int eventCount, int isContinuous, int deltaPhase);

	@Override
	public native int sendGestureSmartMagnifyEvent(int x, int y);

	/**
	 * Pairs with sendGestureEndEvent; both take x, y and panCount.
	 */
	@Override
	public native int sendGestureStartEvent(int x, int y, int panCount);

}
