// Stand-in for the native engine library "braza": NAppSettings, the engine's own settings. The app only gives
// it a file path, so it is just the default instance.
package braza;

import com.evnezo.NModules.AppSettings.NAppSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NAppSettings.class)
public class ShadowNAppSettings extends ShadowNObject {
    private static NAppSettings settings;

    @Implementation
    protected static NAppSettings defaultSettings() {
        if (settings == null) {
            settings = ShadowNObject.wrap(NAppSettings.class, null);
        }
        return settings;
    }
}
