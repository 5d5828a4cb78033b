// Stand-in for the native engine library "braza": the natives of NMutableArray.
package braza;

import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(NMutableArray.class)
public class ShadowNMutableArray extends ShadowNArray {
    @Implementation
    protected static NMutableArray mutableArray() {
        return ShadowNObject.wrap(NMutableArray.class, new ArrayList<NObject>());
    }

    @Implementation
    protected void addObject(NObject o) {
        items().add(o);
    }

    @Implementation
    protected void removeAllObjects() {
        items().clear();
    }
}
