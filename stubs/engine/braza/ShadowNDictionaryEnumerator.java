// Stand-in for the native engine library "braza": the natives of NDictionaryEnumerator. The value is an Iterator over the keys.
package braza;

import com.evnezo.NFoundation.NDictionaryEnumerator;
import com.evnezo.NFoundation.NObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Iterator;

@Implements(NDictionaryEnumerator.class)
public class ShadowNDictionaryEnumerator extends ShadowNObject {
    @Implementation
    @SuppressWarnings("unchecked")
    protected NObject nextObject() {
        Iterator<NObject> keys = (Iterator<NObject>) value;
        return keys.hasNext() ? keys.next() : null;
    }
}
