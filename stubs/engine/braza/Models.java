// Stand-in for the native engine library "braza": the shared facts of the server settings models (key names,
// credential keys, default ports) and the creation of a server's settings object from its values.
package braza;

import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Models {
    private Models() {}

    public static final String NAME = RFBServerSettings.KeyName;
    public static final String ADDRESS = RFBServerSettings.KeyAddress;
    public static final String PORT = "port";
    public static final String CONNECTION_TYPE = RFBServerSettings.KeyConnectionType;
    public static final String CATEGORY_UID = RFBServerSettings.KeyCategoryUID;
    public static final String SERVER_UID = RFBServerSettings.KeyServerUid;
    public static final String IS_STORED = RFBServerSettings.KeyIsStored;
    public static final String HOST_OS = RFBServerSettings.KeyHostOS;

    public static final String VNC = RFBServerSettings.kRXConnectionTypeVNC;
    public static final String RDP = RFBServerSettings.kRXConnectionTypeRDP;

    public static final String NEED_STORE_AUTH = "needStoreAuth";
    public static final String SUPPORTED_SECURITY_TYPES = "supportedSecurityTypes";

    // credentials of VNC (RFBSettings)
    public static final String SECURITY_TYPE = "securityType";
    public static final String VNC_PASSWORD = "vncPassword";
    public static final String PLAIN_USERNAME = "plainUsername";
    public static final String PLAIN_PASSWORD = "plainPassword";
    public static final String APPLE_USERNAME = "appleUsername";
    public static final String APPLE_PASSWORD = "applePassword";
    public static final String ULTRA_USERNAME = "ultraUsername";
    public static final String ULTRA_PASSWORD = "ultraPassword";
    // credentials of RDP (RDPSettings)
    public static final String RDP_USERNAME = "rdp.username";
    public static final String RDP_PASSWORD = "rdp.password";
    public static final String RDP_DOMAIN = "rdp.domain";

    static final String[] VNC_CREDENTIAL_KEYS = {SECURITY_TYPE, VNC_PASSWORD, PLAIN_USERNAME, PLAIN_PASSWORD,
            APPLE_USERNAME, APPLE_PASSWORD, ULTRA_USERNAME, ULTRA_PASSWORD};
    static final String[] RDP_CREDENTIAL_KEYS = {RDP_USERNAME, RDP_PASSWORD, RDP_DOMAIN};
    static final String[] SSH_CREDENTIAL_KEYS = {RFBServerSettings.KeySSHTunnelPassword,
            RFBServerSettings.KeySSHTunnelPrivateKeyPassphrase};

    /** Every key that holds a credential, of any connection type and of the SSH tunnel. */
    public static final String[] CREDENTIAL_KEYS = {SECURITY_TYPE, VNC_PASSWORD, PLAIN_USERNAME, PLAIN_PASSWORD,
            APPLE_USERNAME, APPLE_PASSWORD, ULTRA_USERNAME, ULTRA_PASSWORD, RDP_USERNAME, RDP_PASSWORD, RDP_DOMAIN,
            RFBServerSettings.KeySSHTunnelPassword, RFBServerSettings.KeySSHTunnelPrivateKeyPassphrase};

    public static int defaultPort(String connectionType) {
        return RDP.equals(connectionType) ? 3389 : 5900;
    }

    /** A server's settings over a copy of values: RDPSettings for RDP, else RFBSettings; a new uid when absent. */
    public static RFBServerSettings server(Map<String, Object> values) {
        Map<String, Object> v = new LinkedHashMap<>(values);
        v.putIfAbsent(CONNECTION_TYPE, VNC);
        v.putIfAbsent(SERVER_UID, UUID.randomUUID().toString().toUpperCase());
        String type = (String) v.get(CONNECTION_TYPE);
        v.putIfAbsent(PORT, defaultPort(type));
        v.putIfAbsent(HOST_OS, RFBServerSettings.KeyHostOSAuto);
        v.putIfAbsent(RFBServerSettings.KeyDroidKeyboardType, RFBServerSettings.KeyDroidKeyboardTypeAuto);
        v.putIfAbsent(RFBServerSettings.KeyPrivacyStoreThumbnail, true);
        v.putIfAbsent(RFBServerSettings.KeySSHUseTunnel, false);
        v.putIfAbsent(RFBServerSettings.KeySSHTunnelPort, 22);
        v.putIfAbsent(RFBServerSettings.KeySSHTunnelAuthType, RFBServerSettings.KeySSHTunnelAuthTypePasswordOrInteractive);
        if (RDP.equals(type)) {
            v.putIfAbsent(RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfile,
                    RDPSettings.kRFBServerSettingsKeyRDPPerformanceProfileAuto);
        }
        Class<? extends RFBServerSettings> cls = RDP.equals(type) ? RDPSettings.class : RFBSettings.class;
        return ShadowNObject.wrap(cls, v);
    }
}
