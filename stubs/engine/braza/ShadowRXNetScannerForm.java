// Stand-in for the native engine library "braza": RXNetScannerForm, what a scanner shows when it lists
// no servers. The value is {tag, message}.
package braza;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RXNetScannerForm.class)
public class ShadowRXNetScannerForm extends ShadowNObject {
    static RXNetScannerForm form(String tag, String message) {
        return wrap(RXNetScannerForm.class, new String[] {tag, message});
    }

    @Implementation
    protected NString tag() {
        return Values.string(((String[]) value)[0]);
    }

    @Implementation
    protected NString message() {
        return Values.string(((String[]) value)[1]);
    }
}
