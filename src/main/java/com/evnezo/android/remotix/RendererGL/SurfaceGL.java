/*
 * Hosts the remote screen as a GLSurfaceView that sets up an OpenGL ES 2 context with a custom
 * context factory and config chooser. It installs RendererGL in continuous mode and attaches the
 * gesture recognizer and the owning Viewer's drag listener. It reports itself as a text editor so
 * a soft keyboard can open over it while the IME is given no text to edit. It also offers a
 * blocking way to clean up the controller on the GL thread.
 */
package com.evnezo.android.remotix.RendererGL;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.UserInput.NRecognizer.NRecognizer;
import com.evnezo.android.remotix.UserInput.RXGesturesListener;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;
import com.evnezo.crashreporter.MemLog;

import java.util.concurrent.CountDownLatch;

public class SurfaceGL extends GLSurfaceView {

	static final boolean IS_RENDER_CONTINUOUSLY = true;
	public RendererGL mRenderer;
	public Viewer mViewer;
	private Handler mHandler4Rendering = null;


	/**
	 * This queues one render on the GL thread, requests a redraw when render() returns true, and
	 * reposts itself every 20 ms through mHandler4Rendering.
	 */
	private class renderFromHandler implements Runnable {

		@Override
		public void run() {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					if (RemotixApp.sController != null)
						if (RemotixApp.sController.renderer().render())
							requestRender();
				}
			});
			mHandler4Rendering.postDelayed(new renderFromHandler(), 20);
		}
	}

	public SurfaceGL(Context context) {
		super(context);
		// Both constructors cast the context to Viewer, so using any other context throws a
		// ClassCastException.
		mViewer = (Viewer) context;

		initRendering();
	}

	public SurfaceGL(Context context, AttributeSet attrs) {
		super(context, attrs);

		mViewer = (Viewer) context;
		initRendering();
	}

	private void initRendering() {
		// The factory, chooser and client version must be set before setRenderer starts the GL
		// thread, because GLSurfaceView rejects these calls afterwards.
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 0, 0));
		setEGLContextClientVersion(2);

		mRenderer = new RendererGL(mViewer);
		setRenderer(mRenderer);

		// Continuous mode keeps calling onDrawFrame, which is where RendererGL resumes the
		// connection after a new surface is created.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Attaches the touch, generic motion and drag listeners
	 */
	public void setupListeners() {
		Context ctx = RemotixApp.getInstanceWeak();
		// When the application instance is gone, no listeners are attached.
		if (ctx != null) {
			final float dpi = ctx.getResources().getDisplayMetrics().xdpi;
			// The ratio is xdpi divided by the 160-dpi baseline, so a 320-dpi screen gives 2.
			final float dpiRatio = dpi / DisplayMetrics.DENSITY_DEFAULT;
			final int scrollPower = RXSharedPreferences.getScrollingPower(getContext());
			final RXGesturesListener gl = new RXGesturesListener(this, dpiRatio, scrollPower);
			final NRecognizer nl = new NRecognizer(gl, dpiRatio);

			this.setOnTouchListener(nl);
			this.setOnGenericMotionListener(nl);
			this.setOnDragListener(mViewer);
		}
	}

	/**
	 * Tells if the controller exists
	 *
	 * @return true if both the renderer and the controller exist
	 */
	public boolean isThereController() {
		return mRenderer != null && RemotixApp.sController != null;
	}

	public boolean isDisconnecting() {
		return mViewer != null && ViewerBundler.preferences.disconnecting.value;
	}

	/**
	 * This runs cleanController on the GL thread and blocks the caller until it has finished, and
	 * an interrupt ends the wait early; it must not be called from the GL thread, because the
	 * queued event could never run while that thread waits.
	 */
	public void cleanControllerRTSync() {
		final CountDownLatch latch = new CountDownLatch(1);
		queueEvent(new Runnable() {
			public void run() {
				if (mRenderer != null)
					mRenderer.cleanController();
				latch.countDown();
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
		}
	}

	@Override
	public boolean onCheckIsTextEditor() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		// When the alternate-keyboard preference is set, the view stops reporting itself as a text
		// editor.
		final boolean forceNonRemotixKeyboard = prefs.getBoolean("prefsAltKeyboard", false);

		MemLog.d("Remotix", String.format("SurfaceGL.onCheckIsTextEditor return %b", !forceNonRemotixKeyboard));
		return !forceNonRemotixKeyboard;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The flags ask for no extract UI, no accessory action and no enter action.
		outAttrs.inputType = InputType.TYPE_NULL;    //not to used by ime to get anything

		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION;
		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;

		outAttrs.imeOptions = outAttrs.imeOptions | EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION;

		// A BaseInputConnection created with fullEditor false keeps no editable text, and it
		// passes key events to this view.
		return new BaseInputConnection(this, false);
	}
}
