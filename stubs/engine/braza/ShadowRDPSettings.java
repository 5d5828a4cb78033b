// Stand-in for the native engine library "braza": RDPSettings, the settings of an RDP server (its credential
// rows, user, password and domain, and the performance profile).
package braza;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

@Implements(RDPSettings.class)
public class ShadowRDPSettings extends ShadowRFBServerSettings {
    @Override
    protected String[] credentialKeys() {
        return Models.RDP_CREDENTIAL_KEYS;
    }

    @Override
    protected String portPrompt() {
        return RFBServerSettings.KeyPromptRDPPort;
    }

    @Override
    protected void credentialRows(List<Object> rows) {
        rows.add(Models.RDP_USERNAME);
        rows.add(Models.RDP_PASSWORD);
        rows.add(Models.RDP_DOMAIN);
    }

    @Override
    protected void optionRows(List<Object> rows) {
        rows.add(RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfile);
    }

    @Override
    protected Map<String, Object> typeInfo(String key) {
        switch (key) {
            case Models.RDP_USERNAME:
                return info("string", RFBServerSettings.KeyPromptRDPUsername, null, null);
            case Models.RDP_PASSWORD:
                return info("password", RFBServerSettings.KeyPromptRDPPassword, null, null);
            case Models.RDP_DOMAIN:
                return info("string", RFBServerSettings.KeyPromptRDPDomain, null, null);
            case RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfile:
                return info("select", null, new String[] {RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfileAuto,
                        RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfileLAN,
                        RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfileBroadband,
                        RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfile3G},
                        new String[] {"Auto", "LAN", "Broadband", "Mobile (3G)"});
            default:
                return super.typeInfo(key);
        }
    }

    // ---- natives redeclared from RFBServerSettings

    @Implementation
    @Override
    protected NDictionary typeAndValuesForKey(NString key) {
        return super.typeAndValuesForKey(key);
    }

    @Implementation
    @Override
    protected int port() {
        return super.port();
    }

    @Implementation
    @Override
    protected void setPort(int p) {
        super.setPort(p);
    }

    @Implementation
    @Override
    protected boolean needStoreAuth() {
        return super.needStoreAuth();
    }

    @Implementation
    @Override
    protected void setNeedStoreAuth(boolean needStoreAuth) {
        super.setNeedStoreAuth(needStoreAuth);
    }

    @Implementation
    @Override
    protected void checkNeedStoreAuth() {
        super.checkNeedStoreAuth();
    }

    @Implementation
    @Override
    protected void fillParamsFromURLProperties(NDictionary properties) {
        super.fillParamsFromURLProperties(properties);
    }
}
