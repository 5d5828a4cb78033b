/*
 * Converts a touch point given as a PointFT into integer cursor coordinates. One helper gives a
 * point local to the render view with the Y axis remapped by the renderer; the other gives a point
 * on the remote display. Both return a Point at (0,0) when there is no view, no controller or no
 * dispatcher thread, or when the view is disconnecting.
 */
package com.evnezo.android.remotix.UserInput;

import android.graphics.Point;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;
import com.evnezo.android.remotix.UserInput.NRecognizer.PointFT;

public abstract class CursorProcessor {

	/**
	 * Truncates x toward zero and passes y through the renderer's flipY, so only the vertical axis
	 * is remapped.
	 */
	static Point getLocalCursor(final SurfaceGL aRenderView, final PointFT aSource) {
		final Point p = new Point();
		if (aRenderView == null ||
			aRenderView.isThereController() == false ||
			aRenderView.isDisconnecting() ||
			Dispatcher.shared().isThereThread() == false) {
			// no active view: leave the point at the origin
		} else {	
			p.x = (int) aSource.x;
			p.y = (int) aRenderView.mRenderer.flipY(aSource.y);

		}
		return p;
	};	
  	
	public static Point getRemoteCursor(final SurfaceGL aRenderView, final PointFT aSource) {
		final Point p = new Point();
		if (aRenderView == null ||
			aRenderView.isThereController() == false || 
			aRenderView.isDisconnecting() ||
			Dispatcher.shared().isThereThread() == false) {
			// no active view: leave the point at the origin
		} else {	
			// In touchpad mode the touch location is ignored and the last pointer position held by
			// the connection is returned. Otherwise the controller maps the touch to remote
			// display coordinates.
			if (aRenderView.mRenderer.isTouchpadMode()) {
				NIntPoint fp = Dispatcher.shared().nConnection().lastPointerPosition();
				p.x = fp.x();
				p.y = fp.y();
			} else {
				final NIntPoint remoteCursor = RemotixApp.sController.getInRemoteDisplay(aSource.x, aSource.y);
				p.x = remoteCursor.x();
				p.y = remoteCursor.y();
			}

		}
		return p;
	};
	
}
