/*
 * Declares, as Java native methods, the connection settings for one remote framebuffer session.
 * These cover credentials for several login styles, the ARD port, security type, encodings,
 * display selection and feature flags such as screen locking, dragging and file transfer. Every
 * method is native, so each read, write and check is carried out by native code, and the Java
 * object works as a typed handle to it. Methods marked @Override replace those of
 * RFBServerSettings, so callers that hold the superclass type still reach this native code.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RFBSettings extends RFBServerSettings {
	/**
	 * Forwards the given marker unchanged to the superclass constructor. Unlike the constructors
	 * of the other classes in this package, it makes no native construction call.
	 */
	public RFBSettings(NObjectNonExistent nonExistent) { super(nonExistent); }

	/**
	 * Overrides the superclass accessor, so a username asked for through an RFBServerSettings
	 * reference is answered by this native implementation.
	 */
	@Override
	public native NString username();

	/**
	 * Receives a mutable array that the caller supplies, so the caller must create it first. The
	 * method returns nothing, so any result reaches the caller only through that array.
	 */
	public native void addPersistentProperties(NMutableArray properties);

	/**
	 * Follows the same pattern as the persistent variant: any result comes back only through the
	 * caller's mutable array.
	 */
	public native void addDeviceProperties(NMutableArray properties);

	public native boolean doesServerSupportScaling();

	public native boolean isScreenLockingAvailable();

	public native void setScreenLockingAvailable(boolean available);

	public native boolean isScreenLocked();

	public native boolean isDraggingAvailable();

	public native int ardPort();

	public native NString vncPassword();

	public native NString ultraUsername();

	public native NString ultraPassword();

	public native NString applePassword();

	public native NString appleUsername();

	public native NString plainUsername();

	public native NString plainPassword();

	public native NString appleDisplayType();

	public native NString appleEncryptionMode();

	public native NString appleQualityLevel();

	/**
	 * Apple scaling for ScreenSharing.
	 */
	public native boolean isAppleServerScalingEnabled();

	public native boolean hasVncPassword();

	public native boolean hasSecurityType();

	public native boolean isFileTransferAvailable();

	public native void setDraggingAvailable(boolean available);

	public native void setFileTransferAvailable(boolean available);

	public native void setARDPort(int port);

	/**
	 * Sets username and password in one call, and there is no plain password-only setter. The
	 * Apple and Ultra logins each have both a pair setter and a password-only setter.
	 */
	public native void setPlainCredentials(NString username, NString password);

	public native void setAppleCredentials(NString username, NString password);

	public native void setAppleDisplayType(NString type);

	public native void setApplePassword(NString password);

	public native void setUltraPassword(NString password);

	public native void setUltraCredentials(NString username, NString password);

	public native void setVncPassword(NString password);

	public native void setScreenLocked(boolean locked);

	/**
	 * Apple scaling for ScreenSharing.
	 *
	 * @param enabled
	 *            Whether to enable scaling of the screen
	 */
	public native void setAppleServerScalingEnabled(boolean enabled);

	public native boolean isAppleScreenLockingSupported();

	public native void setAppleScreenLockingSupported(boolean supported);

	public native boolean isAppleKeyboardModeSendClipboard();

	public native void setAppleKeyboardModeSendClipboard(boolean sendClipboard);

	public native boolean isAppleDisplayTypeSupported();

	public native void setAppleDisplayTypeSupported(boolean supported);

	public native boolean isAppleAutoUpdateFramebuffer();

	public native void setAppleAutoUpdateFramebuffer(boolean autoUpdate);

	public native boolean isAppleServer10_4();

	public native void setAppleServer10_4(boolean enabled);

	public native int securityType();

	@Override
	public native void setNeedStoreAuth(boolean needStoreAuth);

	@Override
	public native boolean needStoreAuth();

	@Override
	public native void checkNeedStoreAuth();

	public native NString serverType();

	public native NArray supportedEncodings();

	public native void setSupportedEncodings(NArray encodings);

	public native NArray supportedSecurityTypes();

	public native void setSupportedSecurityTypes(NArray types);

	public native NArray preferredEncodings();

	/**
	 * Unlike the void setters, this returns an int, and that value's meaning is set by the native
	 * code.
	 */
	public native int setSecurityType(int type);

	/**
	 * Like setSecurityType, this setter returns an int rather than void.
	 */
	public native int setPreferredEncodings(NArray encodings);

	public native void setHostOS(NString hostOS);

	public native void setAppleEncryptionMode(NString mode);

	/**
	 * The quality level is passed as a string, and the call returns an int as setSecurityType
	 * does.
	 */
	public native int setAppleQualityLevel(NString level);

	public native void setServerType(NString type);

	@Override
	public native int port();

	@Override
	public native void setPort(int port);

	public native boolean isAppleServer();

	@Override
	public native void fillParamsFromURLProperties(NDictionary properties);

	@Override
	public native boolean isShowingDisplaySelector();

	@Override
	public native int activeDisplayID();

	@Override
	public native void setActiveDisplayID(int id);

	@Override
	public native NDictionary fieldErrorMap();

	@Override
	public native NDictionary typeAndValuesForKey(NString key);

	@Override
	public native NArray displayList();

	@Override
	public native void setDisplayList(NArray displayList);

	public native void ensureRequiredInternal();

	@Override
	public native NArray credentialsKeys();

	/**
	 * Loading reads from a read-only dictionary, while saving writes into a mutable one that the
	 * caller provides. Unlike credentialsKeys, neither of these two overrides the superclass.
	 */
	public native void loadCredentialsInternal(NDictionary credentials);

	public native void saveCredentialsInternal(NMutableDictionary credentials);

	@Override
	public native NArray displayNames();

	@Override
	public native NArray settingsValidateFields();

	/**
	 * Both of these overrides clear login information. The IfNeeded variant takes no argument, so
	 * whatever condition it tests lives in native state.
	 */
	@Override
	public native void clearAllAuthInfoIfNeeded();

	@Override
	public native void clearAuthInfo();
}
