// Stand-in for the native engine library "braza": the generic settings model. The value of every model
// (server, scanner) is a Map of Java values by key; subclass shadows give the rows, row types,
// validation and reactions to a change through the hooks below.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(RXSettingsModel.class)
public class ShadowRXSettingsModel extends ShadowNObject {
    @SuppressWarnings("unchecked")
    public Map<String, Object> values() {
        return (Map<String, Object>) value;
    }

    /** The rows of the editor: keys (String) and items (Map). */
    protected List<Object> rows(String modelKind, Map<String, Object> options) {
        return new ArrayList<>();
    }

    /** {type, values, friendlyValues, promptValue} of a key, or null. */
    protected Map<String, Object> typeInfo(String key) {
        return null;
    }

    /** An error key, or null when the settings are valid. */
    protected String validate() {
        return null;
    }

    protected void changed(String key) {}

    @Implementation
    protected NArray settingsModel(NString modelKind, NDictionary options) {
        @SuppressWarnings("unchecked")
        Map<String, Object> o = (Map<String, Object>) Values.toJava(options);
        return (NArray) Values.toN(rows(Values.jString(modelKind), o == null ? new java.util.HashMap<>() : o));
    }

    @Implementation
    protected NString settingsValidate() {
        return Values.string(validate());
    }

    @Implementation
    protected NObject valueForKey(NString key) {
        return Values.toN(values().get(Values.jString(key)));
    }

    @Implementation
    protected NString stringValueForKey(NString key) {
        Object v = values().get(Values.jString(key));
        return v == null ? null : Values.string(String.valueOf(v));
    }

    @Implementation
    protected int setValueForKey(NObject v, NString key) {
        String k = Values.jString(key);
        Object j = Values.toJava(v);
        if (j == null) {
            values().remove(k);
        } else {
            values().put(k, j);
        }
        changed(k);
        return 0;
    }

    @Implementation
    protected int setBoolForKey(boolean v, NString key) {
        return setValueForKey(Values.number(v), key);
    }

    @Implementation
    protected int setIntForKey(int v, NString key) {
        return setValueForKey(Values.number(v), key);
    }

    @Implementation
    protected NDictionary typeAndValuesForKey(NString key) {
        return (NDictionary) Values.toN(typeInfo(Values.jString(key)));
    }
}
