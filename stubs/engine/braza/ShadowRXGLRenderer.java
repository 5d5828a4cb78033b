// Stand-in for the native engine library "braza": RXGLRenderer, the GL renderer, as a plain stand-in that
// draws nothing (what it was last asked to show is kept for tests).
package braza;

import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.renderer.RXGLRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RXGLRenderer.class)
public class ShadowRXGLRenderer extends ShadowNObject {
    public String[] connectionInfo;
    public boolean zoom1to1;
    public float noiseFactor;

    @Implementation
    protected void showConnectionInfoPanel(NBitmap icon, NString title, NString subtitle, NString details) {
        connectionInfo = new String[] {Values.jString(title), Values.jString(subtitle), Values.jString(details)};
    }

    @Implementation
    protected void hideConnectionInfoPanel() {
        connectionInfo = null;
    }

    @Implementation
    protected void setZoom1to1(boolean enabled) {
        zoom1to1 = enabled;
    }

    @Implementation
    protected void setNoiseFactor(float factor) {
        noiseFactor = factor;
    }
}
