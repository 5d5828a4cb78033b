// Stand-in for the native engine library "braza": the natives of NDictionary. The value maps a key's Java value to {key, value}.
package braza;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NDictionaryEnumerator;
import com.evnezo.NFoundation.NObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@Implements(NDictionary.class)
public class ShadowNDictionary extends ShadowNObject {
    @Implementation
    protected void ctor0() {
        value = new LinkedHashMap<Object, NObject[]>();
    }

    @Implementation
    protected static NDictionary dictionaryWithJDictionary(Object javaMap) {
        return (NDictionary) Values.toN(javaMap);
    }

    @Implementation
    protected static NDictionary dictionaryWithObjectForKey(NObject value, NObject key) {
        NDictionary d = Values.dictionary();
        Values.put(d, key, value);
        return d;
    }

    @Implementation
    protected NObject objectForKey(NObject key) {
        NObject[] entry = Values.map(real).get(Values.key(key));
        return entry == null ? null : entry[1];
    }

    @Implementation
    protected NDictionaryEnumerator keyEnumerator() {
        List<NObject> keys = new ArrayList<>();
        for (NObject[] e : Values.map(real).values()) {
            keys.add(e[0]);
        }
        return ShadowNObject.wrap(NDictionaryEnumerator.class, keys.iterator());
    }
}
