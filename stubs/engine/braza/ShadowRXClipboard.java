// Stand-in for the native engine library "braza": RXClipboard, a clipboard that holds text (its value).
package braza;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.clipboard.RXClipboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RXClipboard.class)
public class ShadowRXClipboard extends ShadowNObject {
    @Implementation
    protected int setString(NString text) {
        value = Values.jString(text);
        return 0;
    }

    @Implementation
    protected NString string() {
        return Values.string((String) value);
    }

    @Implementation
    protected boolean hasStringType() {
        return value != null;
    }
}
