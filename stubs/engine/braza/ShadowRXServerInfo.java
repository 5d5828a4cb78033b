// Stand-in for the native engine library "braza": RXServerInfo, what a scanner knows of a host it found
// (name, host name, uid, online, cloud origin, the stored server it matches, its connections). The value
// is a Map with those keys, filled by the scanner that found the host.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RXServerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(RXServerInfo.class)
public class ShadowRXServerInfo extends ShadowNObject {
    @SuppressWarnings("unchecked")
    Map<String, Object> info() {
        return (Map<String, Object>) value;
    }

    @Implementation
    protected void ctor0(NString name, NString hostname) {
        value = new LinkedHashMap<String, Object>();
        info().put("name", Values.jString(name));
        info().put("hostname", Values.jString(hostname));
        info().put("connections", new ArrayList<NObject>());
    }

    @Implementation
    protected NString name() {
        return Values.string((String) info().get("name"));
    }

    @Implementation
    protected NString hostname() {
        return Values.string((String) info().get("hostname"));
    }

    @Implementation
    protected NString serverUid() {
        return Values.string((String) info().get("serverUid"));
    }

    @Implementation
    protected boolean isOnline() {
        return Boolean.TRUE.equals(info().get("online"));
    }

    @Implementation
    protected boolean isRXCloud() {
        return Boolean.TRUE.equals(info().get("cloud"));
    }

    @Implementation
    protected boolean hasMatchedStored() {
        return info().get("matchedStored") != null;
    }

    @Implementation
    protected NString matchedStoredUid() {
        return Values.string((String) info().get("matchedStored"));
    }

    @SuppressWarnings("unchecked")
    @Implementation
    protected NArray supportedConnections() {
        return Values.array((List<NObject>) info().get("connections"));
    }
}
