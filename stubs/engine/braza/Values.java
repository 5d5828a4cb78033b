// Stand-in for the native engine library "braza": conversions between engine values and Java values.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Values {
    private Values() {}

    public static NString string(String s) {
        return s == null ? null : ShadowNObject.wrap(NString.class, s);
    }

    public static String jString(NObject s) {
        return s == null ? null : (String) ShadowNObject.valueOf(s);
    }

    public static NNumber number(Object n) {
        return ShadowNObject.wrap(NNumber.class, n);
    }

    @SuppressWarnings("unchecked")
    public static List<NObject> list(NObject array) {
        return (List<NObject>) ShadowNObject.valueOf(array);
    }

    /** Dictionary storage: Java key (text, number) → {key, value}. */
    @SuppressWarnings("unchecked")
    public static Map<Object, NObject[]> map(NObject dictionary) {
        return (Map<Object, NObject[]>) ShadowNObject.valueOf(dictionary);
    }

    public static NMutableArray array(Collection<? extends NObject> items) {
        return ShadowNObject.wrap(NMutableArray.class, new ArrayList<NObject>(items));
    }

    public static NMutableDictionary dictionary() {
        return ShadowNObject.wrap(NMutableDictionary.class, new LinkedHashMap<Object, NObject[]>());
    }

    public static Object key(NObject key) {
        Object j = toJava(key);
        return j instanceof String || j instanceof Number || j instanceof Boolean ? j : key;
    }

    public static NObject get(NObject dictionary, String key) {
        NObject[] entry = map(dictionary).get(key);
        return entry == null ? null : entry[1];
    }

    public static void put(NObject dictionary, NObject key, NObject value) {
        if (value == null) {
            map(dictionary).remove(key(key));
        } else {
            map(dictionary).put(key(key), new NObject[] {key, value});
        }
    }

    public static void put(NObject dictionary, String key, Object value) {
        put(dictionary, string(key), value instanceof NObject ? (NObject) value : toN(value));
    }

    /** Engine value → Java: text, Boolean/Integer/Long/Double, Object[], HashMap, byte[]; others as they are. */
    public static Object toJava(NObject o) {
        if (o == null) {
            return null;
        }
        if (o instanceof NArray) {
            List<NObject> items = list(o);
            Object[] out = new Object[items.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = toJava(items.get(i));
            }
            return out;
        }
        if (o instanceof NDictionary) {
            HashMap<String, Object> out = new HashMap<>();
            for (NObject[] e : map(o).values()) {
                out.put(String.valueOf(toJava(e[0])), toJava(e[1]));
            }
            return out;
        }
        if (o instanceof NString || o instanceof NNumber || o instanceof NData) {
            return ShadowNObject.valueOf(o);
        }
        return o;
    }

    /** Java → engine value, the reverse of toJava. */
    public static NObject toN(Object o) {
        if (o == null || o instanceof NObject) {
            return (NObject) o;
        }
        if (o instanceof String) {
            return string((String) o);
        }
        if (o instanceof Boolean || o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof Float) {
            return number(o instanceof Float ? (Object) ((Float) o).doubleValue() : o);
        }
        if (o instanceof byte[]) {
            return ShadowNObject.wrap(NData.class, o);
        }
        if (o instanceof Object[] || o instanceof Collection) {
            List<NObject> items = new ArrayList<>();
            for (Object item : o instanceof Object[] ? Arrays.asList((Object[]) o) : (Collection<?>) o) {
                items.add(toN(item));
            }
            return array(items);
        }
        if (o instanceof Map) {
            NMutableDictionary d = dictionary();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                put(d, toN(e.getKey()), toN(e.getValue()));
            }
            return d;
        }
        throw new IllegalArgumentException("no engine value for " + o.getClass());
    }

    public static boolean deepEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Arrays.deepEquals(new Object[] {a}, new Object[] {b});
    }

    /** The copy of a container's storage; elements are shared, as an engine's shallow copy. */
    @SuppressWarnings("unchecked")
    static Object copyValue(Object value) {
        if (value instanceof List) {
            return new ArrayList<>((List<NObject>) value);
        }
        if (value instanceof Map) {
            return new LinkedHashMap<>((Map<Object, NObject[]>) value);
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }
}
