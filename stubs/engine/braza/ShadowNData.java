// Stand-in for the native engine library "braza": the natives of NData. The value is a byte[].
package braza;

import com.evnezo.NFoundation.NData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NData.class)
public class ShadowNData extends ShadowNObject {
    @Implementation
    protected static NData dataWithByteArray(byte[] b) {
        return ShadowNObject.wrap(NData.class, b.clone());
    }

    @Implementation
    protected byte[] jByteArray() {
        return (byte[]) value;
    }

    @Implementation
    protected int length() {
        return ((byte[]) value).length;
    }
}
