// Stand-in for the native engine library "braza": RXKeyStrings, the English texts of the engine's setting keys,
// prompts, select values and errors.
package braza;

import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(RXKeyStrings.class)
public class ShadowRXKeyStrings extends ShadowNObject {
    private static final Map<String, String> KEYS = new HashMap<>();
    private static final Map<Integer, String> ERRORS = new HashMap<>();

    private static void key(String key, String text) {
        KEYS.put(key, text);
    }

    static {
        // server settings
        key("name", "Name");
        key("connectionType", "Connection type");
        key("address", "Address");
        key("port", "Port");
        key("vncPassword", "Password");
        key("rdp.username", "User name");
        key("rdp.password", "Password");
        key("rdp.domain", "Domain");
        key("hostOS", "Host OS");
        key("categoryUID", "Category");
        key("ssh.useTunnel", "Use SSH tunnel");
        key("ssh.tunnelHost", "SSH host");
        key("ssh.tunnelPort", "SSH port");
        key("ssh.tunnelUsername", "SSH user name");
        key("ssh.tunnelAuthType", "SSH authentication");
        key("ssh.tunnelPassword", "SSH password");
        key("ssh.tunnelPrivateKeyPathContent", "SSH private key");
        key("ssh.tunnelPublicKeyPassphrase", "Private key passphrase");
        key("rdp.performanceProfile", "Performance");
        key("droid.keyboardType", "Keyboard");
        key("privacy.storeThumbnail", "Store thumbnail");
        key("viewerBackground", "Viewer background");
        key("promptName", "Server name");
        key("promptAddress", "Host name or IP address");
        key("promptPort", "5900");
        key("promptPortRDP", "3389");
        key("promptPassword", "VNC password");
        key("promptRDPUsername", "User name");
        key("promptRDPPassword", "Password");
        key("promptRDPDomain", "Domain (optional)");
        key("promptSSHTunnelHost", "SSH server");
        key("promptSSHTunnelPort", "22");
        key("promptSSHTunnelUsername", "SSH user name");
        key("promptSSHTunnelPassword", "SSH password");
        key("promptSSHTunnelPrivateKeyContent", "Choose a private key file");
        key("promptSSHTunnelPublicKeyPassphrase", "Passphrase");
        key("promptKioskMasterPassword", "Enter master password");
        key("errorServerName", "Please enter the server name");
        key("errorServerHost", "Please enter the server address");
        key("errorServerPort", "Please enter a port from 1 to 65535");
        key("errorSSHTunnelUsername", "Please enter the SSH user name");
        key("errorSSHTunnelPort", "Please enter an SSH port from 1 to 65535");
        key("errorSecurityType", "Select security type");
        // scanners and categories
        key("kNetScannerType", "Type");
        key("kNetScannerName", "Name");
        key("kNetScannerStoredCategoryName", "Category name");
        key("kNetScannerTypeNetworkNetmask", "Address and netmask");
        key("kNetScannerTypeNetworkRange", "IP range");
        key("kNetScannerTypeNetworkAddress", "Address");
        key("kNetScannerTypeLocalNetwork", "Local Network");
        key("kNetScannerTypeBonjour", "Bonjour");
        key("kNetScannerTypeQC", "Quick Connect");
        key("kNetScannerTypeInet", "Cloud");
        key("kNetScannerTypeStored", "Category");
        key("kNetScannerSubnetIPStart", "Start address");
        key("kNetScannerSubnetIPEnd", "End address");
        key("kNetScannerSubnetIP", "Address");
        key("kNetScannerSubnetIPMask", "Netmask");
        key("kNetScannerSubnetMaskBits", "Mask bits");
        key("kNetScannerSubnetIface", "Network interface");
        key("kNetScannerKeyPromptName", "Scanner name");
        key("kNetScannerKeyPromptStoredCategoryName", "Category name");
        key("kNetScannerKeyPromptIPStart", "First IP address");
        key("kNetScannerKeyPromptIPEnd", "Last IP address");
        key("kNetScannerKeyPromptIP", "IP address");
        key("kNetScannerKeyPromptMaskBits", "24");
        key("kNetScannerKeyPromptIPMask", "255.255.255.0");
        String[][] protocols = {{"RFB", "VNC"}, {"SSH", "SSH"}, {"ARD", "ARD"}, {"RDP", "RDP"}, {"AMT", "AMT"}};
        for (int i = 0; i < protocols.length; i++) {
            String[] p = protocols[i];
            key("kNetScannerSubnetScan" + p[0], "Scan " + p[1]);
            key("kNetScannerSubnet" + p[0] + "Port", p[1] + " port");
            key("kNetScannerKeyPrompt" + p[0] + "Port", String.valueOf(ShadowRXNetScanner.PORTS[i]));
            key("kNetScannerError" + p[0] + "Port", "Please enter a valid " + p[1] + " port");
        }
        key("kNetScannerErrorIPStart", "Please enter a valid start address");
        key("kNetScannerErrorIPEnd", "Please enter a valid end address");
        key("kNetScannerErrorIP", "Please enter a valid address");
        key("kNetScannerErrorMaskBits", "Please enter mask bits from 0 to 32");
        key("kNetScannerErrorIPMask", "Please enter a valid netmask");
        key("kNetScannerErrorCategoryName", "Please enter the category name");

        ERRORS.put(NResult.RFBClient_AddressResolveError, "The server address could not be resolved");
        ERRORS.put(NResult.RFBClient_ConnectionTimeoutError, "Connection timed out");
        ERRORS.put(NResult.RFBClient_ConnectionError, "Could not connect to the server");
        ERRORS.put(NResult.Socket_ConnectionRefused, "Connection refused");
        ERRORS.put(NResult.RFBClient_ProtocolVersionStringInvalid, "The server does not speak the VNC protocol");
        ERRORS.put(NResult.RFBClient_ProtocolVersionUnsupported, "Unsupported protocol version");
        ERRORS.put(NResult.RFBClient_ExtendedSecurityError, "The server refused the connection");
        ERRORS.put(NResult.RFBClient_InvalidServerData, "The server sent invalid data");
        ERRORS.put(NResult.RFBClient_AuthFailed, "Authentication failed");
        ERRORS.put(NResult.RFBClient_AuthTooMany, "Too many authentication attempts");
        ERRORS.put(NResult.RFBClient_ReconnectFailed, "Reconnect failed");
        ERRORS.put(NResult.EOF, "Connection closed");
        ERRORS.put(NResult.Socket_ConnectionResetByPeer, "Connection reset by the server");
        ERRORS.put(NResult.GS_WrongComputerIDOrAccessCode, "Wrong Computer ID or Access Code");
        ERRORS.put(NResult.SSHFail, "Could not establish the SSH tunnel");
        ERRORS.put(NResult.SSHNegotiationFail, "SSH negotiation failed");
        ERRORS.put(NResult.SSHAuthenticationFailed, "SSH authentication failed");
        ERRORS.put(NResult.SSHFileNotFound, "SSH private key not found");
    }

    @Implementation
    protected static RXKeyStrings keyStrings() {
        return ShadowNObject.wrap(RXKeyStrings.class, null);
    }

    @Implementation
    protected void reloadCache() {}

    /** The text of a key; a key without one (a number, a text already localized) comes back unchanged. */
    @Implementation
    protected static NString translateKeyNaked(NString key) {
        String text = KEYS.get(Values.jString(key));
        return text == null ? key : Values.string(text);
    }

    /** The default text when given, else the text of the error code, else a generic one. */
    @Implementation
    protected static NString translateError(int cid, NString defaultValue) {
        if (defaultValue != null && !Values.jString(defaultValue).isEmpty()) {
            return defaultValue;
        }
        String text = ERRORS.get(cid);
        return Values.string(text != null ? text : "Connection error (" + cid + ")");
    }
}
