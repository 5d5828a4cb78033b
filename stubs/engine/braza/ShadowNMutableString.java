// Stand-in for the native engine library "braza": the natives of NMutableString.
package braza;

import com.evnezo.NFoundation.NMutableString;
import com.evnezo.NFoundation.NString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NMutableString.class)
public class ShadowNMutableString extends ShadowNString {
    @Implementation
    protected static NMutableString mutableString() {
        return ShadowNObject.wrap(NMutableString.class, "");
    }

    @Implementation
    protected void setString(NString text) {
        value = Values.jString(text);
    }
}
