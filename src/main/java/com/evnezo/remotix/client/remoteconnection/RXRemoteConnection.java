/*
 * The Java face of a remote-desktop connection object whose method bodies are all native. The
 * class fixes the names, argument types and int or object results that cross into native code, and
 * it declares no instance fields of its own. Instances come from the wrapping constructor or from
 * the static connectionForSettings. The public int constants give callers shared numeric codes:
 * close-denial reasons, four dock edges and single-bit connection options. Each method ending in
 * CB takes a sender object, a String name and an autorelease flag.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.remoteconnector.RXConnectorGS;
import com.evnezo.remotix.client.remoteconnector.RXConnectorSSH;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class RXRemoteConnection extends NObject implements MRXRemoteConnectionInfo {
   public static final int CloseDenialReasonCanClose = 0;
   public static final int CloseDenialReasonFileTransferInProgress = 1;
   /**
    * These are four consecutive codes from 0 to 3, one per edge as named, so any int outside 0 to
    * 3 matches none of them.
    */
   public static final int DockBounceTop = 0;
   public static final int DockBounceLeft = 1;
   public static final int DockBounceRight = 2;
   public static final int DockBounceBottom = 3;
   /**
    * Each Option value is a distinct single bit, twelve in all from 0x1 up to 0x800, so they
    * combine with bitwise OR and are tested with AND. For example, OptionClipboard |
    * OptionFileTransfer gives 0x5, and 0x5 & OptionDragAndDrop is 0, so drag and drop is not set
    * in that value.
    */
   public static final int OptionClipboard = 0x00000001;
   public static final int OptionDragAndDrop = 0x00000002;
   public static final int OptionFileTransfer = 0x00000004;
   public static final int OptionAutoReconnect = 0x00000008;
   public static final int OptionRFBMulticast = 0x00000010;
   public static final int OptionRDPIgnoreCert = 0x00000020;
   public static final int OptionControlMode = 0x00000040;
   public static final int OptionDisableClipboardAutoSync = 0x00000080;
   public static final int OptionAppleVirtualSessionForced = 0x00000100;
   public static final int OptionDisableAppleDisplaySleepNotification = 0x00000200;
   public static final int OptionRDPFrameMarker = 0x00000400;
   public static final int OptionRDPUltimatumOnFinish = 0x00000800;

   /**
    * Wraps an existing native object: the NObjectNonExistent goes straight to NObject, and nothing
    * else is set up on the Java side.
    */
   public RXRemoteConnection(NObjectNonExistent ne) {
      super(ne);
   }

   public native RFBServerSettings activeSettingsCopy();

   public native boolean acceptSettings(RFBServerSettings settings);

   public native int applyLiveSettings(RFBServerSettings runtimeSettings);

   public native void continueWithInit();

   public native RXConnectorGS connectorGS();
   /**
    * The CB declarations take a plain java.lang.String name, while text elsewhere in this class
    * travels as NString.
    */
   public native void didChangePointerPositionCB(Object obj, String aName, boolean autorelease);
   public native void didFinishReconnectCB(Object obj, String aName, boolean autorelease);
   public native void didReceiveBellCB(Object obj, String aName, boolean autorelease);
   public native void didUpdateCursorBitmapCB(Object obj, String aName, boolean autorelease);
   public native void didUpdateCursorStateCB(Object obj, String aName, boolean autorelease);
   public native void didValidateFramebufferCB(Object obj, String aName, boolean autorelease);
   public native void errorCB(Object obj, String aName, boolean autorelease);
   public native void framebufferValidateProgressCB(Object obj, String aName, boolean autorelease);
   public native boolean isObserveMode();

   public native NBitmap lastPointerBitmap();
   public native NIntPoint lastPointerHotspot();
   public native NIntPoint lastPointerPosition();
   public native double lastPointerScale();
   public native void pause();

   public native int resume();
   public native void run();
   public native void sendMacForceQuit();
   /**
    * Each platform-specific key sender, such as sendMacKey, sendWinKey and sendDroidKey, takes a
    * boolean down flag. sendWinKey also adds a scan code and an extended-key flag.
    */
   public native int sendMacKey(int virtKeyCode, NString string, boolean down);
   public native int sendPointerEventMessage(int buttonMask, int x, int y);
   /**
    * Takes the same arguments as sendPointerEventMessage plus the eventMarker flag, and both
    * return an int produced in native code.
    */
   public native int sendPointerEventMessageOption(int buttonMask, int x, int y, boolean eventMarker);
   public native int sendString(NString string, NString layoutCode);
   public native int sendWheelEventMessage(int x, int y, float deltaX, float deltaY);
   public native void sendWinCtrlAltDel();
   public native int sendWinKey(int virtCode, int scan, NString str, boolean down, boolean isExtended);
   /** send key string to rfb server */
   public native int sendKey(NString key, NString modifier);
   /** send key to rfb server */
   public native int sendXKeysym(int keysym, NString modifier, boolean down, boolean modifierEffect);
   public native void setModifierMap(NDictionary map);
   public native int setPhysicalVisibleSize(NIntSize screenSize);
   public native int setServerScale(double serverScale);
   public native void settingsChangedCB(Object obj, String aName, boolean autorelease);
   public native void cancel();
   public native void cleanCallbacks();
   public native RXConnectorSSH connectorSSH();
   public native NData generateThumbnail(NIntSize size);
   public native NString extendedError();
   public native int changeCapsLockState(boolean fSet, boolean fInvokeCB, boolean mayDrop);
   public native int changeKeyModifierState(NString modifier, boolean down);
   public native void releaseAllModifiers();
   public native void willStartReconnectCB(Object obj, String aName, boolean autorelease);

   public native boolean isHorizontalScrollingAvailable();
   public native void setConnectionOptions(int opts);
   public native int shouldClose();
   public native int sendDockBounce(int edge);

   public native void setNativeBitmapFormats(int bpp, int colorSpace);

   public native int sendDroidKey(int keyCode, int scanCode, NString character, boolean down);

   public native void authResultCB(Object sender, String aName, boolean autorelease);
   /**
    * Implements the MRXRemoteConnectionInfo method natively, so the dictionary's contents are
    * decided outside Java.
    */
   @Override
   public native NDictionary connectionInfo();
   /**
    * Being static, this needs no existing instance. It takes settings, a user-info dictionary and
    * options as a plain int, the same type the Option bit constants produce.
    */
   public native static RXRemoteConnection connectionForSettings(RFBServerSettings settings, NDictionary userInfo, int options);
}
