// Stand-in for the native engine library "braza": the natives of NArray. The value is a List of engine objects.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(NArray.class)
public class ShadowNArray extends ShadowNObject {
    @Implementation
    protected static NArray array() {
        return ShadowNObject.wrap(NArray.class, new ArrayList<NObject>());
    }

    @SuppressWarnings("unchecked")
    List<NObject> items() {
        return (List<NObject>) value;
    }

    @Implementation
    protected int count() {
        return items().size();
    }

    @Implementation
    protected NObject objectAtIndex(int i) {
        return items().get(i);
    }

    @Implementation
    protected NObject firstObject() {
        return items().isEmpty() ? null : items().get(0);
    }

    @Implementation
    protected int indexOfObject(NObject o) {
        for (int i = 0; i < items().size(); i++) {
            if (items().get(i) == o || (o != null && o.isEqual(items().get(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected Object[] jObjectArray() {
        return (Object[]) Values.toJava(real);
    }
}
