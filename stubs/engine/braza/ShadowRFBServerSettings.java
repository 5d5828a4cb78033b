// Stand-in for the native engine library "braza": RFBServerSettings, the settings of one server (the values
// by key of Models, the editor's rows and row types, validation, credentials) shared by VNC and RDP.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evnezo.remotix.client.settings.RFBServerSettings.*;

/**
 * Keeps one server's settings as a map of values inherited from ShadowRXSettingsModel, and answers
 * the engine's getters and setters by reading and writing entries of that map; the scanned
 * RXServerInfo is held apart in a field that copy() and settingsWithConnectionInfo set. rows()
 * builds the editor as a list of section headers and keys, adding the SSH rows only when the
 * tunnel is on and choosing the password or private-key rows by the auth type. typeInfo() gives
 * the widget type, prompt and choices for a key, and validate() returns the error constant of the
 * first check that fails, or null. changed() resets a port that equals either default to the new
 * type's default when the connection type changes. credentialKeys, credentialRows and optionRows
 * add nothing at this level.
 */
@Implements(RFBServerSettings.class)
public class ShadowRFBServerSettings extends ShadowRXSettingsModel {
    /** The scanned server these settings come from; kept apart from the values, which are written as plists. */
    public RXServerInfo serverInfo;

    // ---- what the connection type changes (overridden by the VNC and RDP shadows)

    protected String[] credentialKeys() {
        return new String[0];
    }

    protected void credentialRows(List<Object> rows) {}

    protected void optionRows(List<Object> rows) {}

    protected String portPrompt() {
        return KeyPromptVNCPort;
    }

    // ---- the editor

    static Map<String, Object> header(String text) {
        Map<String, Object> h = new HashMap<>();
        h.put("type", "sectionHeader");
        h.put("value", text);
        return h;
    }

    static Map<String, Object> info(String type, String prompt, String[] values, String[] friendlyValues) {
        Map<String, Object> i = new HashMap<>();
        i.put("type", type);
        if (prompt != null) {
            i.put("promptValue", prompt);
        }
        if (values != null) {
            i.put("values", values);
            i.put("friendlyValues", friendlyValues);
        }
        return i;
    }

    @Override
    protected List<Object> rows(String modelKind, Map<String, Object> options) {
        List<Object> rows = new ArrayList<>();
        if (ModelKind_AndroidLive.equals(modelKind)) {
            rows.add(header("Viewer"));
            rows.add(kRXiOSAppSettingViewerBackground);
            rows.add(KeyDroidKeyboardType);
            rows.add(KeyPrivacyStoreThumbnail);
            return rows;
        }
        rows.add(header("Server"));
        rows.add(Models.NAME);
        rows.add(Models.CONNECTION_TYPE);
        rows.add(Models.ADDRESS);
        rows.add(Models.PORT);
        credentialRows(rows);
        rows.add(Models.HOST_OS);
        if (!Boolean.TRUE.equals(options.get(ModelOption_HideCategorySelector))) {
            rows.add(Models.CATEGORY_UID);
        }
        rows.add(header("SSH Tunnel"));
        rows.add(KeySSHUseTunnel);
        if (bool(KeySSHUseTunnel)) {
            rows.add(KeySSHTunnelHost);
            rows.add(KeySSHTunnelPort);
            rows.add(KeySSHTunnelUsername);
            rows.add(KeySSHTunnelAuthType);
            if (KeySSHTunnelAuthTypePublicKey.equals(values().get(KeySSHTunnelAuthType))) {
                rows.add(KeySSHTunnelPrivateKeyContent);
                rows.add(KeySSHTunnelPrivateKeyPassphrase);
            } else {
                rows.add(KeySSHTunnelPassword);
            }
        }
        rows.add(header("Options"));
        optionRows(rows);
        rows.add(KeyDroidKeyboardType);
        rows.add(KeyPrivacyStoreThumbnail);
        return rows;
    }

    @Override
    protected Map<String, Object> typeInfo(String key) {
        switch (key) {
            case Models.NAME:
                return info("string", KeyPromptName, null, null);
            case Models.CONNECTION_TYPE:
                return info("select", null, new String[] {Models.VNC, Models.RDP}, new String[] {"VNC", "RDP"});
            case Models.ADDRESS:
                return info("ipaddress", KeyPromptAddress, null, null);
            case Models.PORT:
                return info("int", portPrompt(), null, null);
            case Models.HOST_OS:
                return info("select", null, new String[] {KeyHostOSAuto, KeyHostOSWindows, KeyHostOSMacOSX, KeyHostOSLinux},
                        new String[] {"Auto", "Windows", "macOS", "Linux"});
            case Models.CATEGORY_UID:
                return info("serverListCategory", null, null, null);
            case KeySSHUseTunnel:
            case KeyPrivacyStoreThumbnail:
                return info("bool", null, null, null);
            case KeySSHTunnelHost:
                return info("ipaddress", KeyPromptSSHTunnelHost, null, null);
            case KeySSHTunnelPort:
                return info("int", KeyPromptSSHTunnelPort, null, null);
            case KeySSHTunnelUsername:
                return info("string", KeyPromptSSHTunnelUsername, null, null);
            case KeySSHTunnelAuthType:
                return info("select", null,
                        new String[] {KeySSHTunnelAuthTypePasswordOrInteractive, KeySSHTunnelAuthTypePublicKey},
                        new String[] {"Password", "Public key"});
            case KeySSHTunnelPassword:
                return info("password", KeyPromptSSHTunnelPassword, null, null);
            case KeySSHTunnelPrivateKeyContent:
                return info("filecontent", KeyPromptSSHTunnelPrivateKeyContent, null, null);
            case KeySSHTunnelPrivateKeyPassphrase:
                return info("password", KeyPromptSSHTunnelPrivateKeyPassphrase, null, null);
            case KeyDroidKeyboardType:
                return info("select", null,
                        new String[] {KeyDroidKeyboardTypeAuto, KeyDroidKeyboardTypeSoftware, KeyDroidKeyboardTypeHardware},
                        new String[] {"Auto", "Software", "Hardware"});
            case kRXiOSAppSettingViewerBackground:
                String[] images = new String[8];
                String[] names = new String[8];
                for (int i = 0; i < 8; i++) {
                    images[i] = "rx_viewer_background_0" + (i + 1) + ".png";
                    names[i] = "Background " + (i + 1);
                }
                return info("imageSelect", null, images, names);
            default:
                return null;
        }
    }

    @Override
    protected String validate() {
        if (string(Models.NAME).isEmpty()) {
            return ErrorServerName;
        }
        if (string(Models.ADDRESS).isEmpty()) {
            return ErrorServerHost;
        }
        if (!isPort(values().get(Models.PORT))) {
            return ErrorServerPort;
        }
        if (bool(KeySSHUseTunnel)) {
            if (string(KeySSHTunnelUsername).isEmpty()) {
                return ErrorSSHTunnelUsername;
            }
            if (!isPort(values().get(KeySSHTunnelPort))) {
                return ErrorSSHTunnelPort;
            }
        }
        return null;
    }

    /** A new connection type keeps a default port as the default port of the new type. */
    @Override
    protected void changed(String key) {
        if (Models.CONNECTION_TYPE.equals(key)) {
            Object port = values().get(Models.PORT);
            if (port instanceof Integer && (Models.defaultPort(Models.VNC) == (Integer) port
                    || Models.defaultPort(Models.RDP) == (Integer) port)) {
                values().put(Models.PORT, Models.defaultPort(string(Models.CONNECTION_TYPE)));
            }
        }
    }

    // ---- helpers over the values

    /** The value as text, "" when absent. */
    String string(String key) {
        Object v = values().get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    boolean bool(String key) {
        return Boolean.TRUE.equals(values().get(key));
    }

    NString nstring(String key) {
        Object v = values().get(key);
        return v == null ? null : Values.string(String.valueOf(v));
    }

    void set(String key, Object value) {
        if (value == null) {
            values().remove(key);
        } else {
            values().put(key, value);
        }
    }

    static int portOf(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static boolean isPort(Object v) {
        int p = portOf(v);
        return p > 0 && p < 65536;
    }

    void removeKeys(String[] keys) {
        for (String k : keys) {
            values().remove(k);
        }
    }

    // ---- natives redeclared from RXSettingsModel and NObject

    @Implementation
    protected NObject copy() {
        RFBServerSettings c = ShadowNObject.wrap(real.getClass().asSubclass(RFBServerSettings.class),
                new LinkedHashMap<>(values()));
        ((ShadowRFBServerSettings) shadow(c)).serverInfo = serverInfo;
        return c;
    }

    @Implementation
    @Override
    protected NArray settingsModel(NString modelKind, NDictionary options) {
        return super.settingsModel(modelKind, options);
    }

    @Implementation
    @Override
    protected NString settingsValidate() {
        return super.settingsValidate();
    }

    @Implementation
    @Override
    protected NDictionary typeAndValuesForKey(NString key) {
        return super.typeAndValuesForKey(key);
    }

    @Implementation
    @Override
    protected NObject valueForKey(NString key) {
        return super.valueForKey(key);
    }

    @Implementation
    @Override
    protected int setValueForKey(NObject v, NString key) {
        return super.setValueForKey(v, key);
    }

    // ---- creation

    /** Callers pass (connectionType, name, address), whatever the declared names say. */
    @Implementation
    protected static RFBServerSettings settingsWithAddress(NString connectionType, NString name, NString address) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put(Models.CONNECTION_TYPE, connectionType == null ? Models.VNC : Values.jString(connectionType));
        v.put(Models.NAME, Values.jString(name));
        v.put(Models.ADDRESS, address == null ? "" : Values.jString(address));
        v.put(Models.IS_STORED, false);
        return Models.server(v);
    }

    @Implementation
    protected static RFBServerSettings settingsWithConnectionInfo(RXServerInfo info, RXServerInfoConnection connection) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put(Models.CONNECTION_TYPE, Values.jString(connection.connectionType()));
        v.put(Models.NAME, Values.jString(info.name()));
        v.put(Models.ADDRESS, Values.jString(info.hostname()));
        v.put(Models.PORT, connection.port());
        v.put(Models.IS_STORED, false);
        if (info.serverUid() != null) {
            v.put(Models.SERVER_UID, Values.jString(info.serverUid()));
        }
        RFBServerSettings s = Models.server(v);
        ((ShadowRFBServerSettings) shadow(s)).serverInfo = info;
        return s;
    }

    /** The parameters of a URL: port as a number, every other one as text under its own key. */
    @Implementation
    protected void fillParamsFromURLProperties(NDictionary properties) {
        if (properties == null) {
            return;
        }
        for (NObject[] e : Values.map(properties).values()) {
            String key = String.valueOf(Values.toJava(e[0]));
            String text = String.valueOf(Values.toJava(e[1]));
            if (Models.PORT.equals(key) || KeySSHTunnelPort.equals(key)) {
                set(key, portOf(text));
            } else if (!"byName".equals(key)) {
                set(key, text);
            }
        }
    }

    // ---- credentials

    @Implementation
    protected void clearAllAuthInfo() {
        removeKeys(credentialKeys());
        removeKeys(Models.SSH_CREDENTIAL_KEYS);
    }

    @Implementation
    protected boolean needStoreAuth() {
        return bool(Models.NEED_STORE_AUTH);
    }

    @Implementation
    protected void setNeedStoreAuth(boolean needStoreAuth) {
        set(Models.NEED_STORE_AUTH, needStoreAuth);
    }

    /** Credentials that are present are to be stored. */
    @Implementation
    protected void checkNeedStoreAuth() {
        boolean any = false;
        for (String k : credentialKeys()) {
            any |= values().get(k) != null;
        }
        set(Models.NEED_STORE_AUTH, any);
    }

    // ---- values

    @Implementation
    protected int port() {
        return portOf(values().get(Models.PORT));
    }

    @Implementation
    protected void setPort(int p) {
        set(Models.PORT, p);
    }

    @Implementation
    protected boolean isStored() {
        return bool(Models.IS_STORED);
    }

    @Implementation
    protected void setIsStored(boolean isStored) {
        set(Models.IS_STORED, isStored);
    }

    @Implementation
    protected NString name() {
        return nstring(Models.NAME);
    }

    @Implementation
    protected void setName(NString name) {
        set(Models.NAME, Values.jString(name));
    }

    @Implementation
    protected NString address() {
        return nstring(Models.ADDRESS);
    }

    /** The address, with the port when it is not the default one of the connection type. */
    @Implementation
    protected NString humanReadableAddress() {
        String address = string(Models.ADDRESS);
        int port = port();
        return Values.string(port == Models.defaultPort(string(Models.CONNECTION_TYPE)) || address.isEmpty()
                ? address : address + ":" + port);
    }

    @Implementation
    protected NString connectionType() {
        return nstring(Models.CONNECTION_TYPE);
    }

    @Implementation
    protected NString serverUid() {
        return nstring(Models.SERVER_UID);
    }

    @Implementation
    protected void setServerUid(NString uid) {
        set(Models.SERVER_UID, Values.jString(uid));
    }

    @Implementation
    protected NString categoryUID() {
        return nstring(Models.CATEGORY_UID);
    }

    @Implementation
    protected void setCategoryUID(NString uid) {
        set(Models.CATEGORY_UID, Values.jString(uid));
    }

    @Implementation
    protected RXServerInfo serverInfo() {
        return serverInfo;
    }

    @Implementation
    protected void setCloudAccessCode(NString code) {
        set(KeyCloudAccessCode, Values.jString(code));
    }

    @Implementation
    protected NString hostOS() {
        return nstring(Models.HOST_OS);
    }

    @Implementation
    protected boolean isHostOSMac() {
        return KeyHostOSMacOSX.equals(values().get(Models.HOST_OS));
    }

    /** The host OS; when it is left on auto, Windows for RDP servers. */
    @Implementation
    protected NString hostOSHeuristics() {
        String os = string(Models.HOST_OS);
        if (os.isEmpty() || KeyHostOSAuto.equals(os)) {
            os = Models.RDP.equals(values().get(Models.CONNECTION_TYPE)) ? KeyHostOSWindows : KeyHostOSAuto;
        }
        return Values.string(os);
    }

    @Implementation
    protected NArray protocolListHeuristics() {
        List<String> protocols = new ArrayList<>();
        protocols.add(Models.RDP.equals(values().get(Models.CONNECTION_TYPE)) ? "RDP" : "VNC");
        if (bool(KeySSHUseTunnel)) {
            protocols.add("SSH");
        }
        return (NArray) Values.toN(protocols);
    }

    @Implementation
    protected boolean privacyStoreThumbnail() {
        return !Boolean.FALSE.equals(values().get(KeyPrivacyStoreThumbnail));
    }

    @Implementation
    protected NString droidKeyboardType() {
        String type = string(KeyDroidKeyboardType);
        return Values.string(type.isEmpty() ? KeyDroidKeyboardTypeAuto : type);
    }

    @Implementation
    protected boolean canUserSendClipboard() {
        return true;
    }

    @Implementation
    protected boolean canUserRequestClipboard() {
        return true;
    }

    // ---- SSH tunnel

    @Implementation
    protected boolean useSSHTunnel() {
        return bool(KeySSHUseTunnel);
    }

    @Implementation
    protected NString sshTunnelHost() {
        return nstring(KeySSHTunnelHost);
    }

    @Implementation
    protected int sshTunnelPortAsInt() {
        return portOf(values().get(KeySSHTunnelPort));
    }

    @Implementation
    protected NString sshTunnelUsername() {
        return nstring(KeySSHTunnelUsername);
    }

    @Implementation
    protected NString sshTunnelAuthType() {
        return nstring(KeySSHTunnelAuthType);
    }

    @Implementation
    protected NString sshTunnelPassword() {
        return nstring(KeySSHTunnelPassword);
    }

    @Implementation
    protected void setSSHTunnelPassword(NString password) {
        set(KeySSHTunnelPassword, Values.jString(password));
    }

    @Implementation
    protected NData sshTunnelPrivateKeyContent() {
        return (NData) Values.toN(values().get(KeySSHTunnelPrivateKeyContent));
    }

    @Implementation
    protected NString sshTunnelPrivateKeyPassphrase() {
        return nstring(KeySSHTunnelPrivateKeyPassphrase);
    }

    @Implementation
    protected void setSSHTunnelPrivateKeyPassphrase(NString passphrase) {
        set(KeySSHTunnelPrivateKeyPassphrase, Values.jString(passphrase));
    }

    @Implementation
    protected boolean sshTunnelNeedStoreAuth() {
        return bool(KeySSHTunnelNeedStoreAuth);
    }

    @Implementation
    protected void setSSHTunnelNeedStoreAuth(boolean needStoreAuth) {
        set(KeySSHTunnelNeedStoreAuth, needStoreAuth);
    }
}
