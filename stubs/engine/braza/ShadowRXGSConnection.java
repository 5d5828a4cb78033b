// Stand-in for the native engine library "braza": RXGSConnection, the cloud sign-in service, as far as
// the cloud scanner's states need it (a login ends as a wrong login).
package braza;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.gsconnection.RXGSConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RXGSConnection.class)
public class ShadowRXGSConnection extends ShadowNObject {
    @Implementation
    protected static RXGSConnection gsConnection() {
        return wrap(RXGSConnection.class, null);
    }

    @Implementation
    protected void setLogin(NString login, NString password) {
        ((ShadowRXNetScannerInet) shadow(ShadowRFBServerList.current.inet)).setLogin();
    }
}
