// Stand-in for the native engine library "braza": the natives of NString.
package braza;

import com.evnezo.NFoundation.NString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NString.class)
public class ShadowNString extends ShadowNObject {
    @Implementation
    protected static NString stringWithJString(String s) {
        return ShadowNObject.wrap(NString.class, s == null ? "" : s);
    }

    @Implementation
    protected String jString() {
        return (String) value;
    }

    @Implementation
    protected int compare(NString other) {
        return ((String) value).compareTo(Values.jString(other));
    }
}
