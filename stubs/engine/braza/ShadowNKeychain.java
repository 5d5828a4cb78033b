// Stand-in for the native engine library "braza": NKeychain, the engine's store of secrets by identifier,
// kept as a property list file at the path the app gives it.
package braza;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.Keychain.NKeychain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(NKeychain.class)
public class ShadowNKeychain extends ShadowNObject {
    private static NKeychain keychain;
    private String path;

    @Implementation
    protected static NKeychain defaultKeychain() {
        if (keychain == null) {
            keychain = ShadowNObject.wrap(NKeychain.class, new LinkedHashMap<String, Object>());
        }
        return keychain;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> items() {
        return (Map<String, Object>) value;
    }

    /** Reads the items stored at that path, and keeps them there from now on. */
    @Implementation
    @SuppressWarnings("unchecked")
    protected int setKeychainFilePath(NString dbPath) {
        path = Values.jString(dbPath);
        Object stored = Plist.readFile(path);
        items().clear();
        if (stored instanceof Map) {
            items().putAll((Map<String, Object>) stored);
        }
        return 0;
    }

    @Implementation
    protected NData itemForIdentifier(NString identifier) {
        return (NData) Values.toN(items().get(Values.jString(identifier)));
    }

    @Implementation
    protected int setDataForIdentifier(NData data, NString identifier, NString description) {
        items().put(Values.jString(identifier), Values.toJava(data));
        return save();
    }

    @Implementation
    protected int removeItemForIdentifier(NString identifier) {
        items().remove(Values.jString(identifier));
        return save();
    }

    private int save() {
        return path == null || Plist.writeFile(items(), path) ? 0 : -1;
    }
}
