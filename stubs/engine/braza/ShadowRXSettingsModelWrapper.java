// Stand-in for the native engine library "braza": RXSettingsModelWrapper, which holds the model being edited,
// hands every call to it, and replaces a server's settings by ones of the right class when the connection
// type changes.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXSettingsModelWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(RXSettingsModelWrapper.class)
public class ShadowRXSettingsModelWrapper extends ShadowRXSettingsModel {
    private RXSettingsModel model;

    @Implementation
    protected void ctor0(RXSettingsModel held) {
        model = held;
    }

    /** The held model's values, for the natives of RXSettingsModel that the wrapper does not redeclare. */
    @Override
    public Map<String, Object> values() {
        return ((ShadowRXSettingsModel) shadow(model)).values();
    }

    @Implementation
    protected RXSettingsModel settings() {
        return model;
    }

    @Implementation
    @Override
    protected NArray settingsModel(NString modelKind, NDictionary options) {
        return model.settingsModel(modelKind, options);
    }

    @Implementation
    @Override
    protected NString settingsValidate() {
        return model.settingsValidate();
    }

    @Implementation
    @Override
    protected NDictionary typeAndValuesForKey(NString key) {
        return model.typeAndValuesForKey(key);
    }

    @Implementation
    @Override
    protected NObject valueForKey(NString key) {
        return model.valueForKey(key);
    }

    @Implementation
    @Override
    protected int setValueForKey(NObject v, NString key) {
        int result = model.setValueForKey(v, key);
        if (model instanceof RFBServerSettings && Models.CONNECTION_TYPE.equals(Values.jString(key))
                && (model instanceof RDPSettings) != Models.RDP.equals(Values.jString(v))) {
            ShadowRFBServerSettings old = (ShadowRFBServerSettings) shadow(model);
            RFBServerSettings swapped = Models.server(old.values());
            ((ShadowRFBServerSettings) shadow(swapped)).serverInfo = old.serverInfo;
            model = swapped;
        }
        return result;
    }
}
