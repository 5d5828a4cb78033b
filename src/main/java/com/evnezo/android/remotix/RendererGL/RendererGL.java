/*
 * Acts as the GLSurfaceView renderer that creates, configures and cleans up the shared static view
 * controller held by RemotixApp. onSurfaceCreated builds the controller once a connection thread
 * exists, or reloads its assets when a controller already exists. onSurfaceChanged posts the new
 * size to the UI thread, where the controller's frame, zoom limit and active area are set.
 * onDrawFrame renders only after that UI work has finished, and it resumes the connection on the
 * first rendered frame after onSurfaceCreated. The GL-thread callbacks and cleanController lock
 * this instance, and the surface size lives in static fields that flipY and getViewArea read.
 */
package com.evnezo.android.remotix.RendererGL;

import android.opengl.GLSurfaceView;

import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NRect;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.Settings.ModelUtils;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.viewer.ViewGLController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererGL implements GLSurfaceView.Renderer {
	/**
	 * The maximum zoom is this factor times the display density; at a density of 2.0 the limit is
	 * 6.
	 */
	private static final int ZOOM_BASE_FACTOR = 3;
	private boolean mIsTouchpadModeEnabled = true;

	/**
	 * The Viewer
	 */
	private Viewer mViewer;
	/**
	 * the screen mode currently in use
	 */
	private int mScreenMode = ViewGLController.RXGLScreenModeNormalDroid;
	/**
	 * Whether dragging starts immediately; only effective in screen mode 2
	 */
	private boolean mImmediateDrag = false;
	/**
	 * drawing waits until the UI thread has handled the last onSurfaceChanged
	 */
	private boolean mSurfaceChangedHandled = true;
	/**
	 * set in onSurfaceCreated; the connection is resumed on the next drawn frame
	 */
	private boolean mUnhandledContextRecreation = false;
	/**
	 * keyboard visibility seen at the last onSurfaceChanged, to detect IME-driven frame changes
	 */
	private boolean mLastIMEVisibility = false;
	/**
	 * These hold the last raw dimensions of the GL viewport
	 */
	private static int mSurfaceWidth;
	/**
	 * Because these fields are static, a new renderer sees the previous surface's size until its
	 * own onSurfaceChanged runnable runs.
	 */
	private static int mSurfaceHeight;

	/**
	 * While this is set, onDrawFrame draws nothing and leaves any pending context recreation for a
	 * later frame.
	 */
	public static boolean Going2Pause = false;

	/**
	 * Constructor.
	 *
	 * @param viewer Viewer instance
	 */
	RendererGL(Viewer viewer) {
		mViewer = viewer;
	}

	public void setScreenMode(int i_mode) {
		mScreenMode = i_mode;
	}

	public void setImmediateDrag(boolean isImmediateDrag) {
		mImmediateDrag = isImmediateDrag;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		synchronized (this) {
			// The flag is set before anything else, so the next rendered frame resumes the
			// connection whether the controller was just built or reused.
			mUnhandledContextRecreation = true;
			if (Dispatcher.shared().isThereThread()) {
				// A controller is created only when none exists; otherwise the existing one keeps
				// its state and only reloads its assets.
				if (RemotixApp.sController == null) {
					boolean hideCursor = Dispatcher.shared().getBool("kiosk.hideMouseCursor", false);
					RemotixApp.sController = ViewGLController.getController(
							Dispatcher.shared().nConnection(),
							mViewer.isObserving(),
							hideCursor,
							1,
							1,
							mViewer.mExactContentScale);

					// A null controller is reported to the viewer as a failed signature check, and
					// the viewer is then finished.
					if (RemotixApp.sController == null) {
						mViewer.setResult(Viewer.RESULT_SIGNATURE_CHECK_FAILED);
						mViewer.finish();

					} else {
						// re-enable continuous rendering for the new controller
						RemotixApp.sController.renderer().setContinuousRendering(true);
						// The settings are copied from this renderer's fields, so modes chosen
						// before the surface existed take effect on the new controller.
						RemotixApp.sController.setScreenMode(mScreenMode);
						RemotixApp.sController.renderer().setImmediateDrag(isImmediateDrag(), 0.05f);
						RemotixApp.sController.setClickAnimation(RXSharedPreferences.isClicksAnimation(mViewer));
						RemotixApp.sController.setOldTVMode(false);
						RemotixApp.sController.renderer().setTouchpadMode(mIsTouchpadModeEnabled, false);
						String backgroundName = RXSharedPreferences.getViewerBackgroundName(mViewer);
						// The stored background model name is converted to a file name before the
						// controller receives it as an NString.
						backgroundName = ModelUtils.getDroidFileNameFromModelName(backgroundName);
						RemotixApp.sController.setBackgroundBitmap(NString.stringWithJString(backgroundName));
						// let the connection continue its initialization
						Dispatcher.shared().nConnection().continueWithInit();
					}
				} else
					RemotixApp.sController.renderer().reloadAssets();
			}
		}
	}

	public boolean isImmediateDrag() {
		// Immediate drag counts only in the locked-and-fit screen mode; in any other mode this
		// returns false even when the flag was set.
		return mScreenMode == ViewGLController.RXGLScreenModeLockedAndFitDroid && mImmediateDrag;
	}

	public boolean isTouchpadMode() {
		return mIsTouchpadModeEnabled;
	}

	public void setTouchpadMode(boolean isTouchpadMode) {
		// The flag is kept even when no controller exists, so onSurfaceCreated applies it to the
		// next controller.
		mIsTouchpadModeEnabled = isTouchpadMode;
		if (RemotixApp.sController != null)
			RemotixApp.sController.renderer().setTouchpadMode(mIsTouchpadModeEnabled, true);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		synchronized (this) {
			// Frames are skipped until the UI thread has applied the latest size, and returning
			// early leaves mUnhandledContextRecreation set for a later frame.
			if (!mSurfaceChangedHandled || RemotixApp.sController == null)
				return;
			if (!Going2Pause) {
				RemotixApp.sController.renderer().render();

				// The connection is resumed only after a frame has actually rendered, and only
				// once for each onSurfaceCreated.
				if (mUnhandledContextRecreation) {
					Dispatcher.shared().jConnection().resume();
					mUnhandledContextRecreation = false;
				}
			}
		}
	}

	/**
	 * SurfaceGL.cleanControllerRTSync calls this on the GL thread; clearing the static reference
	 * makes the next onSurfaceCreated build a fresh controller.
	 */
	void cleanController() {
		synchronized (this) {
			if (RemotixApp.sController != null) {
				MemLog.d("RendererGL", "RT - cleaning controller and its renderer");
				RemotixApp.sController.cleanup();
				RemotixApp.sController = null;
			}
		}
	}

	/**
	 * Some extra UI adjustements go here
	 * *
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
		synchronized (this) {
			// The flag is cleared before the UI work is queued and set again only inside that
			// work, so onDrawFrame pauses in between; if no controller exists when the runnable
			// runs, it stays false.
			mSurfaceChangedHandled = false;

			mViewer.runOnUiThread(new Runnable() {

				public void run() {
					if (RemotixApp.sController != null) {
						mSurfaceWidth = width;
						mSurfaceHeight = height;

						// When the keyboard request state differs from the one at the last surface
						// change, the controller's stick-fit is disabled for the next frame
						// setting.
						boolean keyboardVisibilityChanged = (Viewer.sLastKeyboardRequestVisible != mLastIMEVisibility);
						if(keyboardVisibilityChanged)
							RemotixApp.sController.renderer().disableStickFitForNextFrameSetting();
						mLastIMEVisibility = Viewer.sLastKeyboardRequestVisible;

						RemotixApp.sController.renderer().setFrame(new NRect(0, 0, mSurfaceWidth, mSurfaceHeight), 1, 1, mViewer.mExactContentScale);
						RemotixApp.sController.renderer().setMaxZoom(ZOOM_BASE_FACTOR * mViewer.getResources().getDisplayMetrics().density);
						RemotixApp.sController.renderer().restartMainTransaction();
						updateActiveArea(!ViewerBundler.preferences.hide_remotix_ui.value, true);

						// The first surface change after mSetSizeToRDPConnection was cleared only
						// sets it again, so the remote size is sent from the following change on.
						if (mViewer.mSetSizeToRDPConnection) {
							Dispatcher.shared().jConnection().trySetRDPCurrentSize(
									getViewArea(!ViewerBundler.preferences.hide_remotix_ui.value));
						} else {
							mViewer.mSetSizeToRDPConnection = true;
						}

						mSurfaceChangedHandled = true;
					}
				}
			});
		}
	}

	public void showAutoHideTooltip(String textJ) {
		if (RemotixApp.sController != null)
            RemotixApp.sController.showAutoHideTooltip(NString.stringWithJString(textJ));
	}

	/**
	 * Flipping the vertical touch coordinate
	 *
	 * @param y input y coordinate
	 * @return flipped coordinate
	 */
	public float flipY(float y) {
		// This converts between a top-left touch origin and the bottom-left GL origin; on a
		// surface 1000 pixels high, y 100 becomes 900.
		return mSurfaceHeight - y;
	}

	public void updateActiveArea(boolean considerFooter, boolean shouldBeInstant) {
		if (RemotixApp.sController != null) {
			final NIntSize area = this.getViewArea(considerFooter);

			NRect bounds = new NRect(0, 0, area.width(), area.height());

			// A zero duration applies the area at once; otherwise the change animates over 0.25.
			RemotixApp.sController.renderer().setActiveAreaAnimated(bounds, shouldBeInstant ? 0 : 0.25, false);
		}
	}

	/**
	 * With considerFooter the footer height is subtracted, so a 1200-pixel surface with a 96-pixel
	 * footer gives a height of 1104; a missing footer counts as zero height.
	 */
	private NIntSize getViewArea(boolean considerFooter) {
		int footerHeight = mViewer.mViewerFooter == null ? 0 : mViewer.mViewerFooter.getHeight();
		int viewerHeight = considerFooter ? mSurfaceHeight - footerHeight : mSurfaceHeight;

		return new NIntSize(mSurfaceWidth, viewerHeight);
	}
}
