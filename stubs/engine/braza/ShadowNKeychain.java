// Stand-in for the native engine library "braza": NKeychain, the engine's store of secrets by identifier.
// The app only gives it a file path, so it is just the default instance.
package braza;

import com.evnezo.NModules.Keychain.NKeychain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NKeychain.class)
public class ShadowNKeychain extends ShadowNObject {
    private static NKeychain keychain;

    @Implementation
    protected static NKeychain defaultKeychain() {
        if (keychain == null) {
            keychain = ShadowNObject.wrap(NKeychain.class, null);
        }
        return keychain;
    }
}
