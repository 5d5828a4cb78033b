// Stand-in for the native engine library "braza": RXServerInfoConnection, one way to reach a scanned host.
// The value is {connection type, port}, set by the scanner that found the host.
package braza;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(RXServerInfoConnection.class)
public class ShadowRXServerInfoConnection extends ShadowNObject {
    @Implementation
    protected NString connectionType() {
        return Values.string((String) ((Object[]) value)[0]);
    }

    @Implementation
    protected int port() {
        return (Integer) ((Object[]) value)[1];
    }

    /** The protocol's name, with the port when it is not the protocol's default one: "VNC", "RDP (port 3390)". */
    @Implementation
    protected NString humanReadableString() {
        int i = Arrays.asList(NetScan.CONNECTION_TYPES).indexOf(((Object[]) value)[0]);
        String name = i < 0 ? String.valueOf(((Object[]) value)[0]) : NetScan.CONNECTION_NAMES[i];
        return Values.string(i >= 0 && ShadowRXNetScanner.PORTS[i] == port() ? name : name + " (port " + port() + ")");
    }
}
