// Stand-in for the native engine library "braza": the natives of NMutableDictionary.
package braza;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NMutableDictionary.class)
public class ShadowNMutableDictionary extends ShadowNDictionary {
    @Implementation
    protected static NMutableDictionary mutableDictionary() {
        return Values.dictionary();
    }

    @Implementation
    protected void addEntriesFromDictionary(NDictionary d) {
        Values.map(real).putAll(Values.map(d));
    }

    @Implementation
    protected void setObjectForKey(NObject value, NObject key) {
        Values.put(real, key, value);
    }

    @Implementation
    protected void setValueForKey(NObject value, NString key) {
        Values.put(real, key, value);
    }
}
