// Stand-in for the native engine library "braza": NDeviceInfo, the identity of this device.
package braza;

import android.os.Build;

import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.DeviceInfo.NDeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@Implements(NDeviceInfo.class)
public class ShadowNDeviceInfo extends ShadowNObject {
    @Implementation
    protected static NDeviceInfo deviceInfo() {
        return ShadowNObject.wrap(NDeviceInfo.class, null);
    }

    /** Stable for the device: made from its make, model and build. */
    @Implementation
    protected NString deviceUID() {
        String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
        return Values.string(UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase());
    }

    @Implementation
    protected NString deviceInfoString() {
        return Values.string(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
    }
}
