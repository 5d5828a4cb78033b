/*
 * Controls the OpenGL view of a remote screen. It maps view coordinates into the remote display,
 * draws the remote cursor, click animations and tooltips, switches screen modes, and follows
 * on-screen keyboard animations. Instances come from the static getController factory, which takes
 * the connection plus defaults given once. The object also offers cleanup and access to its
 * RXGLRenderer.
 */
package com.evnezo.remotix.viewer;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.NFoundation.NRect;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.renderer.RXGLRenderer;

public class ViewGLController extends NObject {
	/**
	 * These screen mode values are passed to setScreenMode and returned by screenMode. Only these
	 * three are defined here.
	 */
	public static final int RXGLScreenModeNormalDroid = 0;
	public static final int RXGLScreenModeLockedDroid = 1;
	public static final int RXGLScreenModeLockedAndFitDroid = 2;

	/**
	 * Forwards the marker to NObject. No Java constructor here builds a native controller, so new
	 * controllers come from getController.
	 */
	public ViewGLController(NObjectNonExistent nonExistent) { super(nonExistent); }

	/**
	 * Static factory. The flags and float defaults are given once at creation.
	 */
	public static native ViewGLController getController(RXRemoteConnection connection, boolean observing, boolean hideCursor,
	                                                    float trackpadAccelerationSlowDefault, float trackpadSensitivityDefault,
	                                                    float contentScale);

	public native void cleanup();

	public native void setAppleDisplaySleepState(boolean sleep);

	public native void showCursor(NIntPoint position);

	public native void showAutoHideTooltip(NString text);

	public native void showPermanentTooltip(NString tooltipText);

	public native void setBackgroundBitmap(NString path);

	public native void setHostOS(NString hostOS);

	public native void setOldTVMode(boolean enabled);

	public native void setTouchpadMovePressed(boolean pressed);

	public native void setClickAnimation(boolean enabled);

	/**
	 * Takes view coordinates as floats and returns an integer point, so any fractional position is
	 * converted on the native side.
	 */
	public native NIntPoint getInRemoteDisplay(float x, float y);

	public native void setCursorVisible(boolean visible);

	public native void updateCursor(NBitmap cursor, NIntPoint hotspot);

	public native void animateLeftClick(NPoint position);

	public native void animateRightClick(NPoint position);

	/**
	 * Left and right click animations are removed separately, matching the separate animate calls.
	 */
	public native void removeLeftClickAnimation();

	public native void removeRightClickAnimation();

	public native void setScreenMode(int mode);

	public native int screenMode();

	/**
	 * The will and did calls for appearance and for disappearance form pairs. The will call gets
	 * the keyboard frame and the duration up front, and the matching did call takes no arguments.
	 */
	public native void willBeginAnimateKeyboardAppearance(NRect frame, float duration);

	public native void didEndAnimateKeyboardAppearance();

	public native void willBeginAnimateKeyboardDisappearance(NRect frame, float duration);

	public native void didEndAnimateKeyboardDisappearance();

	// Appearance
	public native void updateDockImages();

	public native RXGLRenderer renderer();
}
