/*
 * Encodes outgoing RFB client messages and writes them to the NOutputStream passed at
 * construction; every message method is native and returns int. Besides the standard version,
 * init, pointer, key, encodings and update-request messages, it covers several extensions:
 * scaling, clipboard variants, drag and drop, file copy, gestures and display selection.
 * isBufferEmpty and cancel let a caller check for pending output or stop writing.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NOutputStream;
import com.evnezo.NFoundation.NString;

public class RFBNetworkDest extends NObject {

	public RFBNetworkDest(NObjectNonExistent nonexistent) {
		super(nonexistent);
	}

	public RFBNetworkDest(NOutputStream ostr) {
		super(null);
		ctor0(ostr);
	}
	private native void ctor0(NOutputStream ostr);

	public native boolean isBufferEmpty();

	public native void cancel();

	/**
	 * For protocol version 3.8, pass major 3 and minor 8.
	 */
	public native int sendProtocolVersionMessage(int major, int minor);

	public native int sendClientInitMessage(int clientInitFlag);

	/**
	 * buttonMask has one bit per button, as in the RFB PointerEvent message; 0 means all buttons
	 * released.
	 */
	public native int sendPointerEventMessage(int buttonMask, int x, int y);

	public native int sendKeyEventMessage(int keysym, int flag);

	public native int sendAppleClipboardSendMessage(NData data, boolean isAppleUTF8HTMLString);

	public native int sendAppleClipboardRequestMessage(boolean isUltraClipboard, int type);

	public native int sendSetEncodingsMessage(NArray encodings);

	/**
	 * The rect is given as x1, y1, x2, y2 rather than as an origin with a width and height.
	 */
	public native int sendFramebufferUpdateRequestMessageForRect(int x1, int y1, int x2, int y2, boolean isIncremental);

	public native int sendUltraExtendedClipboardMessage(int type, NData data);

	/**
	 * Scale is an int here but a double in sendAppleSetServerScalingMessage; the two are separate
	 * message types.
	 */
	public native int sendUltraSetServerScalingMessage(int scale);

	public native int sendSecurityMessage(int securityType);

	public native int sendAppleSessionSelectMessage(int flags);

	public native int sendAppleDragEventMessage(int action);

	public native int sendAppleFileCopyMessage(int cmd, int rsvd, int fileCnt, NData files);

	public native int sendAppleDropEventMessage(int dropId, NData files);

	public native int sendAppleSetEncryptionMessage(int dataLen, int encryptionType);

	public native int sendAppleChangeSessionVisibility2Message(int value);

	public native int sendAppleChangeSessionVisibility(int visibility, NString userInfo);

	/**
	 * The target size comes height first, while the physical display comes width first; pass by
	 * position.
	 */
	public native int sendAppleViewerInfoMessage(int targetHeight, int targetWidth, int bytePerPixel, int horizontalFactor
										, int verticalFactor, int physicalDisplayWidth, int physicalDisplayHeight
										, int flags, NArray displayNames);

	public native int sendAppleSetModeMessage(int flags);

	public native int sendAppleSetDisplayMessage(int displayNumber, int reserved);

	public native int sendAppleGestureStartMessage(int x, int y, int touchCount);

	public native int sendAppleGestureMagnifyMessage(double mag, int x, int y);

	public native int sendAppleGestureSmartMagnifyMessage(int x, int y);

	public native int sendAppleGestureRotationMessage(double rotation, int x, int y);

	/**
	 * Mixes three float deltas with five int values; the int order is ax, ay, then deltaX, deltaY,
	 * deltaZ.
	 */
	public native int sendAppleGestureScrollMessage(float xDelta, float yDelta, float xPreciseDelta, int ax, int ay, int deltaX, int deltaY, int deltaZ);

	/**
	 * Takes fifteen int arguments; because all share one type, a swapped pair still compiles.
	 */
	public native int sendAppleGestureScrollWheelMessage(int x, int y, int eventNumberLess3
														, int ax, int ay, int deltaX, int deltaY, int deltaZ, int fixedPtDeltaX, int fixedPtDeltaY
														, int pointDeltaX, int pointDeltaY, int isDirectionInverted, int phase, int momentumPhase);

	public native int sendAppleGestureLookupMessage(int ax, int ay);

	public native int sendAppleGestureEndMessage(int x, int y, int touchCount);

	public native int sendAppleAutoPasteboardMessage(int rsvd);

	/**
	 * Twelve arguments: two ints, six floats, then four ints.
	 */
	public native int sendAppleGesturePageSwipeMessage(int s, int rsvd, float deltaX, float deltaY
	                                                  , float x, float y, float z, float w
	                                                  , int xDelta, int yDelta, int zDelta, int phase);

	public native int sendAppleSetServerScalingMessage(double scale);

	public native int sendAppleAssistCursorMessage(boolean isVisible, int deltaX, int deltaY, int touchCount);

	public native int sendAppleRedirectFramebufferUpdatesMessage(NArray rects, int eventFilter, int screen);

	/**
	 * The three rich clipboard messages all start with count and type; available sends a names
	 * list, data sends one name plus its bytes, and request sends one name.
	 */
	public native int sendRichClipboardAvailableMessage(int count, NString type, NArray names);

	public native int sendRichClipboardDataMessage(int count, NString type, NString name, NData data);

	public native int sendRichClipboardRequestMessage(int count, NString type, NString name);
}
