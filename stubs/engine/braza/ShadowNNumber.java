// Stand-in for the native engine library "braza": the natives of NNumber. The value is a Boolean, Integer, Long or Double.
package braza;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NNumber.class)
public class ShadowNNumber extends ShadowNObject {
    @Implementation
    protected static NNumber numberWithBool(boolean v) {
        return Values.number(v);
    }

    @Implementation
    protected static NNumber numberTrue() {
        return Values.number(true);
    }

    @Implementation
    protected static NNumber numberWithInt(int v) {
        return Values.number(v);
    }

    private Number asNumber() {
        return value instanceof Boolean ? (Number) ((Boolean) value ? 1 : 0) : (Number) value;
    }

    @Implementation
    protected boolean boolValue() {
        return asNumber().doubleValue() != 0;
    }

    @Implementation
    protected int intValue() {
        return asNumber().intValue();
    }

    @Implementation
    protected NString stringValue() {
        return Values.string(String.valueOf(value));
    }
}
