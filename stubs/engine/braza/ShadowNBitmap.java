// Stand-in for the native engine library "braza": NBitmap, an image whose value is an android.graphics.Bitmap.
package braza;

import android.graphics.Bitmap;

import com.evnezo.NGraphics.NBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NBitmap.class)
public class ShadowNBitmap extends ShadowNObject {
    @Implementation
    protected Bitmap jBitmap() {
        return (Bitmap) value;
    }
}
