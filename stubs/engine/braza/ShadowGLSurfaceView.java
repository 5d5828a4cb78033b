// Stand-in for a device's GL thread (Robolectric never creates a GL surface): when the view is resumed, the
// renderer's onSurfaceCreated, onSurfaceChanged (the view's size) and onDrawFrame run on the main looper with a
// null GL10, as after a device creates the surface; queued events run at once. No GL thread is started.
package braza;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable surfaceReady = new Runnable() {
        @Override
        public void run() {
            int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
            int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, w, h);
            renderer.onDrawFrame(null);
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {}

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }

    @Implementation
    protected void onResume() {
        if (renderer != null) {
            main.post(surfaceReady);
        }
    }

    @Implementation
    protected void onPause() {
        main.removeCallbacks(surfaceReady);
    }
}
