// Stand-in for the native engine library "braza": RXConnectorQC, quick connect through the cloud relay, as a
// plain stand-in: the relay knows no computer, so every attempt fails with GS_WrongComputerIDOrAccessCode.
package braza;

import android.os.Handler;
import android.os.Looper;

import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.remoteconnector.RXConnectorQC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(RXConnectorQC.class)
public class ShadowRXConnectorQC extends ShadowNObject {
    private final Map<String, Callback> callbacks = new HashMap<>();
    private boolean cancelled;

    @Implementation
    protected static RXConnectorQC connectorQC() {
        return wrap(RXConnectorQC.class, null);
    }

    @Implementation
    protected void requestAccessCodeCB(Object sender, String aName, boolean autorelease) {
        callbacks.put("requestAccessCodeCB", new Callback(sender, aName, autorelease));
    }

    @Implementation
    protected void selectConnectionTypeCB(Object sender, String aName, boolean autorelease) {
        callbacks.put("selectConnectionTypeCB", new Callback(sender, aName, autorelease));
    }

    @Implementation
    protected void didFailToConnectCB(Object sender, String aName, boolean autorelease) {
        callbacks.put("didFailToConnectCB", new Callback(sender, aName, autorelease));
    }

    @Implementation
    protected void cleanCallbacks() {
        callbacks.clear();
    }

    @Implementation
    protected void cancel() {
        cancelled = true;
    }

    /** Callers pass (computer id, access code); the answer comes later on the main looper. */
    @Implementation
    protected void connectUsingQC(NString computerId, NString accessCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Callback failed = callbacks.get("didFailToConnectCB");
                if (!cancelled && failed != null) {
                    failed.fire(real, NResult.GS_WrongComputerIDOrAccessCode);
                }
            }
        });
    }
}
