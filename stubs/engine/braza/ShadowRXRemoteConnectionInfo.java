// Stand-in for the native engine library "braza": RXRemoteConnectionInfo, what the connection info panel shows
// of a connection: the server's name, its address and the protocol, screen size and time since the start.
package braza;

import android.os.SystemClock;

import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.engine.remoteconnectioninfo.RXRemoteConnectionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

@Implements(RXRemoteConnectionInfo.class)
public class ShadowRXRemoteConnectionInfo extends ShadowNObject {
    private RXRemoteConnection connection;
    private long started;

    @Implementation
    protected void ctor0(RXRemoteConnection c) {
        connection = c;
    }

    @Implementation
    protected void notifyStart() {
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    protected NString title() {
        return connection.activeSettingsCopy().name();
    }

    @Implementation
    protected NString subtitle() {
        RFBServerSettings s = connection.activeSettingsCopy();
        return Values.string(Values.jString(s.address()) + ":" + s.port());
    }

    @Implementation
    protected NString details() {
        ShadowRXRemoteConnection c = (ShadowRXRemoteConnection) shadow(connection);
        long s = started == 0 ? 0 : (SystemClock.uptimeMillis() - started) / 1000;
        return Values.string(String.format(Locale.US, "%s, %d×%d, %02d:%02d", c.protocol, c.width, c.height, s / 60, s % 60));
    }
}
