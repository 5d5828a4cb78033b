// Stand-in for the native engine library "braza": RFBSettings, the settings of a VNC server (its credential rows
// and the security type and credentials that the connection stores in them).
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

@Implements(RFBSettings.class)
public class ShadowRFBSettings extends ShadowRFBServerSettings {
    @Override
    protected String[] credentialKeys() {
        return Models.VNC_CREDENTIAL_KEYS;
    }

    @Override
    protected void credentialRows(List<Object> rows) {
        rows.add(Models.VNC_PASSWORD);
    }

    @Override
    protected Map<String, Object> typeInfo(String key) {
        if (Models.VNC_PASSWORD.equals(key)) {
            return info("password", RFBServerSettings.KeyPromptPassword, null, null);
        }
        return super.typeInfo(key);
    }

    /** A password typed in the editor is one for VNC authentication. */
    @Override
    protected void changed(String key) {
        super.changed(key);
        if (Models.VNC_PASSWORD.equals(key) && !string(key).isEmpty()) {
            set(Models.SECURITY_TYPE, 2);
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

    // ---- security type and credentials

    @Implementation
    protected boolean hasSecurityType() {
        return securityType() != 0;
    }

    @Implementation
    protected int securityType() {
        Object t = values().get(Models.SECURITY_TYPE);
        return t instanceof Number ? ((Number) t).intValue() : 0;
    }

    @Implementation
    protected int setSecurityType(int type) {
        set(Models.SECURITY_TYPE, type);
        return 0;
    }

    /** The types the server offered on the last connection; empty before. */
    @Implementation
    protected NArray supportedSecurityTypes() {
        Object types = values().get(Models.SUPPORTED_SECURITY_TYPES);
        return (NArray) Values.toN(types == null ? new Object[0] : types);
    }

    @Implementation
    protected void setSupportedSecurityTypes(NArray types) {
        set(Models.SUPPORTED_SECURITY_TYPES, Values.toJava(types));
    }

    @Implementation
    protected NString vncPassword() {
        return nstring(Models.VNC_PASSWORD);
    }

    @Implementation
    protected void setVncPassword(NString password) {
        set(Models.VNC_PASSWORD, Values.jString(password));
    }

    @Implementation
    protected NString plainUsername() {
        return nstring(Models.PLAIN_USERNAME);
    }

    @Implementation
    protected NString plainPassword() {
        return nstring(Models.PLAIN_PASSWORD);
    }

    @Implementation
    protected NString appleUsername() {
        return nstring(Models.APPLE_USERNAME);
    }

    @Implementation
    protected NString applePassword() {
        return nstring(Models.APPLE_PASSWORD);
    }

    @Implementation
    protected NString ultraUsername() {
        return nstring(Models.ULTRA_USERNAME);
    }

    @Implementation
    protected NString ultraPassword() {
        return nstring(Models.ULTRA_PASSWORD);
    }
}
