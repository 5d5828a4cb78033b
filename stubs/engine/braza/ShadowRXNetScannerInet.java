// Stand-in for the native engine library "braza": RXNetScannerInet, the cloud scanner, with a plain
// sign-in service: a login is tried and ends as a wrong login; logout returns to no login. It does
// not scan: its start, stop and rescan natives have no implementation.
package braza;

import android.os.Handler;
import android.os.Looper;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RXNetScannerInet.class)
public class ShadowRXNetScannerInet extends ShadowRXNetScanner {
    String tag = RXNetScanner.kNetScannerFormInetNoLogin;

    /** The sign-in service: logging in, then, once the main looper runs, a wrong login. */
    void setLogin() {
        tag = RXNetScanner.kNetScannerFormInetLoggingIn;
        list.fire("didUpdateScannerCB", list.real, real);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (RXNetScanner.kNetScannerFormInetLoggingIn.equals(tag)) {
                    tag = RXNetScanner.kNetScannerFormInetWrongLogin;
                    list.fire("didUpdateScannerCB", list.real, real);
                }
            }
        });
    }

    @Implementation
    protected void performLogout() {
        found.clear();
        tag = RXNetScanner.kNetScannerFormInetNoLogin;
        list.fire("didUpdateScannerCB", list.real, real);
    }

    @Implementation
    protected boolean isLoggedIn() {
        return false;
    }

    @Implementation
    protected int group() {
        return RFBServerList.kRXNetScannerGroupInternet;
    }

    @Implementation
    protected boolean isRescanEnabled() {
        return false;
    }

    @Implementation
    protected NString scannerType() {
        return super.scannerType();
    }

    @Override
    protected NString localizedName() {
        return Values.string("Cloud");
    }

    @Implementation
    protected NString additionalInfo() {
        return Values.string(RXNetScanner.kNetScannerFormInetLoggingIn.equals(tag) ? "Logging in..." : "Not logged in");
    }

    @Implementation
    protected RXNetScannerForm noContentForm() {
        String message = RXNetScanner.kNetScannerFormInetLoggingIn.equals(tag) ? "Logging in..."
                : RXNetScanner.kNetScannerFormInetWrongLogin.equals(tag) ? "Email or password is not valid" : "Log in to see your computers";
        return ShadowRXNetScannerForm.form(tag, message);
    }
}
