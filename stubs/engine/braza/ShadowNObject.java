// Stand-in for the native engine library "braza" (C++, not in the repository): Robolectric shadows
// that implement the natives the app calls. This file: NObject, the base of every engine value.
package braza;

import android.content.Context;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(NObject.class)
public class ShadowNObject {
    static Context context;

    @RealObject
    protected NObject real;

    /** The engine-side state of this object: a String, Number, List, Map, byte[] or a model. */
    public Object value;

    /** Creates a Java wrapper of class cls around the engine value, as the native side does. */
    public static <T extends NObject> T wrap(Class<T> cls, Object value) {
        try {
            T object = cls.getConstructor(NObjectNonExistent.class).newInstance((NObjectNonExistent) null);
            shadow(object).value = value;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ShadowNObject shadow(NObject object) {
        return (ShadowNObject) Shadow.extract(object);
    }

    public static Object valueOf(NObject object) {
        return object == null ? null : shadow(object).value;
    }

    @Implementation
    protected static void setContext(Context c) {
        context = c;
    }

    @Implementation
    protected static NObject objectWithJObject(Object o) {
        return Values.toN(o);
    }

    @Implementation
    protected Object jObject() {
        return Values.toJava(real);
    }

    @Implementation
    protected NObject copy() {
        return wrap(real.getClass(), Values.copyValue(value));
    }

    @Implementation
    protected NString description() {
        return Values.string(String.valueOf(Values.toJava(real)));
    }

    @Implementation
    protected boolean isEqual(NObject other) {
        return other != null && Values.deepEquals(Values.toJava(real), Values.toJava(other));
    }

    @Implementation
    protected void cleanNObject() {
        value = null;
    }
}
