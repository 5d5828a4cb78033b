// Stand-in for the native engine library "braza": ViewGLController, the GL view controller, as a plain
// stand-in: a controller exists, view points map to the same remote points, the rest draws nothing (what it
// was last asked to show is kept for tests).
package braza;

import android.graphics.Bitmap;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.renderer.RXGLRenderer;
import com.evnezo.remotix.viewer.ViewGLController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ViewGLController.class)
public class ShadowViewGLController extends ShadowNObject {
    public String tooltip;
    public String backgroundBitmap;
    public boolean oldTVMode;
    public Bitmap cursor;
    public NIntPoint cursorHotspot;
    private RXGLRenderer renderer;

    /** Callers pass (connection, isObserving, hideCursor, 1, 1, contentScale). */
    @Implementation
    protected static ViewGLController getController(RXRemoteConnection connection, boolean observing, boolean hideCursor,
                                                    float trackpadAccelerationSlowDefault, float trackpadSensitivityDefault, float contentScale) {
        return wrap(ViewGLController.class, connection);
    }

    @Implementation
    protected RXGLRenderer renderer() {
        if (renderer == null) {
            renderer = wrap(RXGLRenderer.class, null);
        }
        return renderer;
    }

    @Implementation
    protected NIntPoint getInRemoteDisplay(float x, float y) {
        return new NIntPoint((int) x, (int) y);
    }

    @Implementation
    protected void showAutoHideTooltip(NString text) {
        tooltip = Values.jString(text);
    }

    @Implementation
    protected void setBackgroundBitmap(NString path) {
        backgroundBitmap = Values.jString(path);
    }

    @Implementation
    protected void updateCursor(NBitmap bitmap, NIntPoint hotspot) {
        cursor = (Bitmap) valueOf(bitmap);
        cursorHotspot = hotspot;
    }

    @Implementation
    protected void setOldTVMode(boolean enabled) {
        oldTVMode = enabled;
    }
}
