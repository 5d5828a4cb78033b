/*
 * Declares the callbacks an RFBClient delegate implements, set through RFBClient.setDelegate. They
 * cover framebuffer rect updates and resizes, cursor bitmap and position, cut text and rich
 * clipboard traffic, and display info, plus server pasteboard, drag, sleep, lock, user-info and
 * file events. Each method takes the reporting client first, so one implementation can serve
 * several clients and tell them apart. Only three methods return int; the rest are void
 * notifications.
 */
package com.evnezo.remotix.client;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NInputStream;
import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;

public interface MRFBClientDelegate {

	/**
	 * The isLast flag lets an implementation collect several rects and act once, when the final
	 * one arrives.
	 */
	void rfbClientDidUpdateFramebufferRect(RFBClient client, NIntRect normalizedRect, boolean isLast);

	/**
	 * Gets both the current and the new size and, unlike most callbacks here, returns an int to
	 * the client.
	 */
	int rfbClientDidChangeFramebufferSize(RFBClient client, NIntSize frameSize, NIntSize newFrameSize);
	void rfbClientDidUpdateCursorBitmap(RFBClient client, NBitmap cursor, NIntPoint hotPoint, boolean cursorDrawAvailable);

	void rfbClientDidChangePointerPosition(RFBClient client, NIntPoint position);

	int rfbClientDidReceiveCutText(RFBClient client, NString cuttext);

	/**
	 * The payload stays in input with totalLength given, rather than arriving decoded as it does
	 * in rfbClientDidReceiveCutText.
	 */
	void rfbClientDidReceiveUltraCutText(RFBClient client, int ultraType, NInputStream input, int totalLength);

	void rfbClientDidReceiveBell(RFBClient client);

	void rfbClientWillReceiveRichClipboardData(RFBClient client);

	void rfbClientDidReceiveRichClipboardAvailable(RFBClient client, int byteSize, NString format, NArray formats);

	void rfbClientDidReceiveRichClipboardRequest(RFBClient client, int byteSize, NString format, NString lang);

	void rfbClientDidReceiveRichClipboardData(RFBClient client, NString format, NString lang, NData data);

	void rfbClientDidReceiveDisplayInfo(RFBClient client, NIntSize minSize, NArray names, NIntSize displaySize, boolean isFullscreen, int screenAround);

	void rfbClientAppleServerWantsPasteboardData(RFBClient client);

	void rfbClientAppleServerPasteboardChanged(RFBClient client);

	int rfbClientDidReceiveApplePasteboardScrap(RFBClient client, int primaryType, NData scrap);

	void rfbClientWillReceiveApplePasteboardScrap(RFBClient client);

	void rfbClientDidReceiveAppleDragScrap(RFBClient client, int primaryType, NData scrap);

	void rfbClientAppleServerLocalUserClosedConnection(RFBClient client);

	void rfbClientAppleDisplaySleepStateChanged(RFBClient client, boolean sleep);

	void rfbClientAppleScreenLockStateChanged(RFBClient client, boolean locked);

	void rfbClientDidReceiveAppleUserInfo(RFBClient client, NString userInfo, NBitmap userImage);

	void rfbClientAppleTickle(RFBClient client);

	void rfbClientDidReceiveAppleFileRequest(RFBClient client, NString path);

	void rfbClientAppleServerCursorStateChanged(RFBClient client, boolean serverDrawsCursor);

	void rfbClientDidReceiveAppleFileCopyCommand(RFBClient client, int samsung, int ssvnc, NData data);
}
