// Stand-in for the native engine library "braza": NAppSettings, the engine's own settings file at the path
// the app gives it.
package braza;

import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.AppSettings.NAppSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(NAppSettings.class)
public class ShadowNAppSettings extends ShadowNObject {
    private static NAppSettings settings;
    private String path;

    @Implementation
    protected static NAppSettings defaultSettings() {
        if (settings == null) {
            settings = ShadowNObject.wrap(NAppSettings.class, new LinkedHashMap<String, Object>());
        }
        return settings;
    }

    /** Reads the settings stored at that path. */
    @Implementation
    @SuppressWarnings("unchecked")
    protected int setSettingsFilePath(NString filePath) {
        path = Values.jString(filePath);
        Object stored = Plist.readFile(path);
        ((Map<String, Object>) value).clear();
        if (stored instanceof Map) {
            ((Map<String, Object>) value).putAll((Map<String, Object>) stored);
        }
        return 0;
    }
}
