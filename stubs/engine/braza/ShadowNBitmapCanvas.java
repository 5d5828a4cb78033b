// Stand-in for the native engine library "braza": NBitmapCanvas (the base of RFBFramebuffer), a canvas whose
// value is the android.graphics.Bitmap it draws into.
package braza;

import com.evnezo.NGraphics.NBitmap;
import com.evnezo.NGraphics.NBitmapCanvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NBitmapCanvas.class)
public class ShadowNBitmapCanvas extends ShadowNObject {
    @Implementation
    protected NBitmap bitmap() {
        return wrap(NBitmap.class, value);
    }
}
