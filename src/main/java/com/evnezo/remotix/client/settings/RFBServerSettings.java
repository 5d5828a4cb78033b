/*
 * Declares the server connection settings type that extends RXSettingsModel and is itself extended
 * by RDPSettings. Every method except the constructor is native, so behaviour lives in JNI-bound
 * code and a call made before that code is linked throws UnsatisfiedLinkError. The Java side holds
 * no instance fields, only static string constants. Instances come from the constructor, which
 * only forwards its argument upward, or from the static settingsWith factories. The constants are
 * java.lang.String, while key-taking methods such as valueForKey, setValueForKey and
 * typeAndValuesForKey take NString, so callers convert a constant before passing it.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

public class RFBServerSettings extends RXSettingsModel {
    // methods
    public RFBServerSettings(NObjectNonExistent nonExistent) {
        // Forwards the argument unchanged to RXSettingsModel, and RDPSettings reaches its own
        // construction through this same chain.
        super(nonExistent);
    }

    /**
     * Declared to return NObject rather than RFBServerSettings, so a caller must cast the result,
     * and a cast to a type that does not match the runtime object throws ClassCastException.
     */
    native public NObject copy();

    native public NString description();

    /**
     * Validation comes in three shapes: one NString here, an NArray from settingsValidateFields
     * and an NDictionary from fieldErrorMap. RDPSettings overrides the last two but not this one,
     * so RDP objects reach the base binding only for this method.
     */
    native public NString settingsValidate();

    native public NArray settingsValidateFields();

    native public NDictionary fieldErrorMap();

    /**
     * Takes the override parameters as a single NString and the current values as an NDictionary,
     * and hands back the model as an NArray.
     */
    native public NArray settingsModel(NString overrideParams, NDictionary paramsWithValues);

    /**
     * Overridden in RDPSettings, so the NDictionary returned depends on the runtime class rather
     * than on the declared type of the reference.
     */
    native public NDictionary typeAndValuesForKey(NString key);

    /**
     * Returns a generic NObject, so the caller casts it to whatever type the stored value has.
     */
    native public NObject valueForKey(NString key);

    /**
     * Five related methods follow. RDPSettings overrides clearAllAuthInfoIfNeeded and
     * clearAuthInfo, so those two dispatch to RDP code on RDP objects. clearSSHTunnelAuthInfo,
     * removeKeychainInfo and clearAllAuthInfo stay on the base binding.
     */
    native public void clearSSHTunnelAuthInfo();

    native public void removeKeychainInfo();

    native public void clearAllAuthInfo();

    native public void clearAllAuthInfoIfNeeded();

    native public void clearAuthInfo();

    /**
     * The preferred bpp is exposed twice, boxed as NNumber and as a plain int. The setter takes
     * only the boxed form and returns an int rather than void.
     */
    native public NNumber preferredBpp();

    native public int preferredBppAsValue();

    native public int setPreferredBpp(NNumber num);

    native public NString protocolListString();

    native public void correctModel();

    native public boolean isRXServer();

    /**
     * This IfNeeded pair has no RDP override, while RDPSettings declares its own
     * loadCredentialsInternal and saveCredentialsInternal, taking an NDictionary and an
     * NMutableDictionary respectively.
     */
    native public void loadCredentialsIfNeeded();

    native public void saveCredentialsIfNeeded();

    /**
     * Takes the value first and the key name second, the reverse of the usual key-then-value
     * order, and returns an int rather than void.
     */
    native public int setValueForKey(NObject object, NString name);

    /**
     * port, setPort, checkNeedStoreAuth, needStoreAuth and setNeedStoreAuth are all redeclared in
     * RDPSettings, so on an RDP object these calls use the RDP binding.
     */
    native public int port();

    native public void setPort(int port);

    native public void checkNeedStoreAuth();

    native public boolean needStoreAuth();

    native public void setNeedStoreAuth(boolean needStoreAuth);

    native public boolean useSSHTunnel();

    native public void setUseSSHTunnel(boolean useSSHTunnel);

    /**
     * Unlike the boolean accessors around it, the agent choice is an NString, with setUseAgent
     * declared further down. useAgentCloud is a separate boolean query.
     */
    native public NString useAgent();

    native public boolean useAgentCloud();

    native public boolean sshTunnelNeedStoreAuth();

    native public void setSSHTunnelNeedStoreAuth(boolean needStoreAuth);

    /**
     * The tunnel port has a boxed NNumber getter and setter plus a read-only int view. The setter
     * accepts only the boxed form, so callers holding an int box it first.
     */
    native public NNumber sshTunnelPort();

    native public int sshTunnelPortAsInt();

    native public void setSSHTunnelPort(NNumber num);

    /**
     * Both this and fillParamsFromURLProperties are redeclared in RDPSettings, so on RDP objects
     * their results come from the RDP binding.
     */
    native public NArray credentialsKeys();

    native public void fillParamsFromURLProperties(NDictionary properties);

    /**
     * The factories are static, so unlike the instance natives they are not overridden by
     * RDPSettings. Each is declared to return RFBServerSettings, and a caller that needs a subtype
     * must check the runtime class before casting.
     */
    native static public RFBServerSettings settingsWithAddress(NString address, NString username, NString password);

    native static public RFBServerSettings settingsWithMachineUID(NString machineUID, NString name);

    /**
     * Takes two separate property dictionaries and a boolean that shares its name with the
     * isStored accessor declared below.
     */
    native static public RFBServerSettings settingsWithProperties(NDictionary properties, NDictionary persistentProperties, boolean isStored);

    /**
     * Builds from a single NData value, the same Java type that persistentPropertiesData and
     * devicePropertiesData return further down.
     */
    native static public RFBServerSettings settingsWithStoredProperties(NData data);

    /**
     * RXServerInfo and RXServerInfoConnection are used without an import, so they resolve to this
     * same package.
     */
    native static public RFBServerSettings settingsWithConnectionInfo(RXServerInfo serverInfo, RXServerInfoConnection connection);

    native public NDictionary rawProperties();

    native public boolean isStored();

    native public NString humanReadableAddress();

    native public NString connectionType();

    native public boolean isHostOSMac();

    native public NString hostOSReadable();

    /**
     * Properties are exposed either as one combined NDictionary or as two NData values, one for
     * persistent and one for device properties, matching the KeyPersistentProperties and
     * KeyDeviceProperties constants by name.
     */
    native public NDictionary persistentAndDeviceProperties();

    native public NData persistentPropertiesData();

    native public NData devicePropertiesData();

    native public boolean isBTMM();

    native public NString btmmAddress();

    native public boolean isObserveModeAvailable();

    /**
     * The clipboard flags are plain-boolean getter and setter pairs, covering promises, user
     * request, user send, auto-sync enabled and auto-sync available.
     */
    native public boolean canSendClipboardPromises();

    native public void setCanSendClipboardPromises(boolean canSend);

    native public boolean canUserRequestClipboard();

    native public void setCanUserRequestClipboard(boolean canRequest);

    native public boolean canUserSendClipboard();

    native public void setCanUserSendClipboard(boolean canSend);

    native public boolean isClipboardAutoSyncEnabled();

    native public void setClipboardAutoSyncEnabled(boolean isEnabled);

    native public boolean isClipboardAutoSyncAvailable();

    native public void setClipboardAutoSyncAvailable(boolean isAvailable);

    native public NString serverKeyboardLayout();

    native public void setServerKeyboardLayout(NString keyboardLayout);

    native public NString vncKeyboardMode();

    native public void setVNCKeyboardMode(NString mode);

    native public NString droidKeyboardType();

    native public void setDroidKeyboardType(NString type);

    native public NString sshTunnelAuthType();

    /**
     * sshTunnelPrivateKeyPath and sshTunnelPrivateKeyContent have getters only, while the sandbox
     * path just below has both a getter and a setter.
     */
    native public NString sshTunnelPrivateKeyPath();

    native public void setSSHTunnelPrivateKeyPathSandbox(NString path);

    native public NString sshTunnelPrivateKeyPathSandbox();

    native public void setSSHTunnelAuthType(NString type);

    native public NString sshTunnelUsername();

    native public void setSSHTunnelUsername(NString username);

    native public NString sshTunnelPassword();

    native public void setSSHTunnelPassword(NString password);

    native public NString sshTunnelHost();

    native public void setSSHTunnelHost(NString host);

    /**
     * The key content comes back as NData, unlike the NString used for the key path and the
     * passphrase.
     */
    native public NData sshTunnelPrivateKeyContent();

    native public NString sshTunnelPrivateKeyPassphrase();

    native public void setSSHTunnelPrivateKeyPassphrase(NString passphrase);

    native public NString serverUid();

    native public boolean hideLocalCursor();

    native public void setHideLocalCursor(boolean hideLocalCursor);

    native public boolean isShowingDisplaySelector();

    native public NString cloudAccessCode();

    native public void setCloudAccessCode(NString cloudAccessCode);

    native public NString cloudConnectToken();

    native public void setCloudConnectToken(NString cloudConnectToken);

    native public boolean privacyStoreThumbnail();

    native public void setPrivacyStoreThumbnail(boolean privacyStoreThumbnail);

    native public NString categoryUID();

    native public RXServerInfo serverInfo();

    native public void setAddress(NString address);

    native public void setServerInfo(RXServerInfo serverInfo);

    native public void setServerUid(NString serverUid);

    native public void setCategoryUID(NString categoryUID);

    /**
     * The active display is tracked by index and by ID, each a plain int with its own setter.
     * Nothing on the Java side keeps the two in step.
     */
    native public int activeDisplayIndex();

    native public void setActiveDisplayIndex(int activeDisplayIndex);

    native public int activeDisplayID();

    native public void setActiveDisplayID(int activeDisplayID);

    /**
     * setDisplayList and displayList exchange an NArray, while displayNames returns a separate
     * NArray.
     */
    native public void setDisplayList(NArray displaylist);

    native public NArray displayNames();

    native public boolean isSupportedConnectionType();

    native public NArray protocolListHeuristics();

    native public NString hostOS();

    native public NString hostOSHeuristics();

    /**
     * Takes no argument and returns nothing, unlike setServerUid, which is given the value to
     * store.
     */
    native public void newServerUid();

    native public NString name();

    native public void setName(NString name);

    /**
     * Read-only on this type, and returns a plain int rather than an NNumber.
     */
    native public int agentPort();

    native public void setMachineUID(NString machineUID);

    native public boolean wantsCursorPosition();

    native public void setWantsCursorPosition(boolean wants);

    native public boolean wantsCursorBitmap();

    native public void setWantsCursorBitmap(boolean wants);

    native public void setUseAgent(NString useAgent);

    native public NString machineUID();

    native public NString address();

    native public void setIsStored(boolean isStored);

    native public NData macAddress();

    native public void setMacAddress(NData macAddress);

    native public NArray displayList();

    native public void setAppSpecificSettings(NDictionary appSpecificSettings);

    native public NDictionary appSpecificSettings();

    /**
     * Redeclared in RDPSettings, so RDP objects answer through the RDP binding.
     */
    public native NString username();

    // constants
    public final static String KeyHostOS = "hostOS";
    /**
     * The stored host OS strings are lower-case, and KeyHostOSAuto holds "other", not "auto", so
     * matching on the field name instead of the constant would miss it.
     */
    public final static String KeyHostOSWindows = "windows";
    public final static String KeyHostOSMacOSX = "macosx";
    public final static String KeyHostOSLinux = "linux";
    public final static String KeyHostOSAuto = "other";
    public final static String KeyName = "name";
    public final static String KeyAddress = "address";
    public final static String KeyPersistentProperties = "persistentProperties";
    public final static String KeyDeviceProperties = "deviceProperties";
    public final static String KeyConnectionType = "connectionType";
    public final static String KeyCategoryUID = "categoryUID";
    public final static String KeyIsStored = "isStored";
    public final static String KeyIsViewResizeable = "isViewResizeable";
    /**
     * Its neighbours hold short camel-case strings, but this key's string repeats the
     * kRFBServerSettingsKey prefix, so a hand-typed "viewerStartFullscreen" would not match it.
     */
    public final static String KeyViewerStartFullscreen = "kRFBServerSettingsKeyViewerStartFullscreen";
    public final static String KeyCloudAccessCode = "cloudAccessCode";
    public final static String KeyCloudConnectToken = "cloudConnectToken";
    public final static String KeyScannedServerInfo = "scannedServerInfo";
    public final static String KeyServerUid = "serverUid";
    public final static String KeyMacAddress = "macAddress";
    public final static String KeyHideLocalCursor = "hideLocalCursor";
    /**
     * SSH tunnel keys share the ssh. prefix, and the two auth-type strings extend
     * "ssh.tunnelAuthType" with a suffix.
     */
    public final static String KeySSHUseTunnel = "ssh.useTunnel";
    public final static String KeySSHTunnelPort = "ssh.tunnelPort";
    public final static String KeySSHTunnelAuthType = "ssh.tunnelAuthType";
    public final static String KeySSHTunnelAuthTypePublicKey = "ssh.tunnelAuthType.publickey";
    public final static String KeySSHTunnelAuthTypePasswordOrInteractive = "ssh.tunnelAuthType.passwordOrInteractive";
    public final static String KeySSHTunnelUsername = "ssh.tunnelUsername";
    public final static String KeySSHTunnelPassword = "ssh.tunnelPassword";
    public final static String KeySSHTunnelHost = "ssh.tunnelHost";
    public final static String KeySSHTunnelPrivateKeyPath = "ssh.tunnelPrivateKeyPath";
    public final static String KeySSHTunnelPrivateKeyPathSandbox = "ssh.tunnelPrivateKeyPathSandbox";
    /**
     * The content string says tunnelPrivateKeyPathContent and the passphrase string says
     * tunnelPublicKeyPassphrase. Code keys on these strings, so editing a string changes the key,
     * while renaming the field does not.
     */
    public final static String KeySSHTunnelPrivateKeyContent = "ssh.tunnelPrivateKeyPathContent";
    public final static String KeySSHTunnelPrivateKeyPassphrase = "ssh.tunnelPublicKeyPassphrase";
    public final static String KeySSHTunnelKeyboardInteractiveResponses = "ssh.tunnelKeyboardInteractiveResponses";
    public final static String KeySSHTunnelNeedStoreAuth = "ssh.tunnelNeedStoreAuth";
    /**
     * All six agent constants share the agent. prefix.
     */
    public final static String KeyAgentUseNone = "agent.useAgentNone";
    public final static String KeyAgentUseAgentKind = "agent.useAgentKind";
    public final static String KeyAgentUseCloud = "agent.useCloud";
    public final static String KeyAgentUseLocal = "agent.useLocal";
    public final static String KeyAgentPort = "agent.port";
    public final static String KeyAgentMachineUID = "agent.machineUID";

    /**
     * Model kinds share the settingsModelKind. prefix, and ModelKind_DesktopLive's string ends in
     * plain Live, not DesktopLive.
     */
    public final static String ModelKind_DesktopLive = "settingsModelKind.Live";
    public final static String ModelKind_Desktop = "settingsModelKind.Desktop";
    public final static String ModelKind_iOS = "settingsModelKind.iOS";
    public final static String ModelKind_AndroidLive = "settingsModelKind.AndroidLive";
    public final static String ModelKind_AndroidKiosk = "settingsModelKind.AndroidKiosk";
    public final static String ModelKind_Android = "settingsModelKind.Android";
    public final static String ModelKind_iOSLive = "settingsModelKind.iOSLive";
    public final static String ModelKind_iOSDD = "settingsModelKind.iOSDD";
    public final static String ModelKind_iOSVNCKiosk = "settingsModelKind.iOSVNCKiosk";
    public final static String ModelKind_iOSRDPKiosk = "settingsModelKind.iOSRDPKiosk";
    public final static String ModelKind_WinRDPKiosk = "settingsModelKind.WinRDPKiosk";
    /**
     * This option string lacks the settingsModelKind. prefix, so a prefix test for model kinds
     * excludes it.
     */
    public final static String ModelOption_HideCategorySelector = "kRFBServerSettingsModelOption_HideCategorySelector";

    /**
     * Four of these strings begin with kRXAppSetting, while viewerBackground and displayOnInViewer
     * do not. The field prefix kRXiOSAppSetting never appears in any of the strings.
     */
    public final static String kRXiOSAppSettingViewerBackground = "viewerBackground";
    public final static String kRXiOSAppSettingViewerCursorScale = "kRXAppSettingCursorScale";
    public final static String kRXiOSAppSettingViewerDisplayOn = "displayOnInViewer";
    public final static String kRXiOSAppSettingViewerMouseSensitivity = "kRXAppSettingMouseSensitivity";
    public final static String kRXiOSAppSettingViewerScrollInverted = "kRXAppSettingScrollInverted";
    public final static String kRXiOSAppSettingViewerTouchpadMode = "kRXAppSettingTouchpadMode";

    /**
     * All prompt keys begin with prompt. The VNC port key is the bare "promptPort", and the SSH
     * and RDP port keys put the protocol after Port, unlike promptRXPPort or promptARDPort.
     */
    public final static String KeyPromptName = "promptName";
    public final static String KeyPromptAddress = "promptAddress";
    public final static String KeyPromptPassword = "promptPassword";
    /**
     * All connection type strings start with connectionType, and the Unknown value sits alongside
     * the protocol values.
     */
    public final static String kRXConnectionTypeUnknown = "connectionTypeUnknown";
    public final static String kRXConnectionTypeVNC = "connectionTypeVNC";
    public final static String kRXConnectionTypeARD = "connectionTypeARD";
    public final static String kRXConnectionTypeAppleVNCRedirect = "connectionTypeAppleVNCRedirect";
    public final static String kRXConnectionTypeRXP = "connectionTypeRXP";
    public final static String kRXConnectionTypeRXPPOS = "connectionTypeRXPPOS";
    public final static String kRXConnectionTypeSSH = "connectionTypeSSH";
    public final static String kRXConnectionTypeRDP = "connectionTypeRDP";
    public final static String kRXConnectionTypeAMT = "connectionTypeAMT";
    public final static String KeyPromptVNCPort = "promptPort";
    public final static String KeyPromptRXPPort = "promptRXPPort";
    public final static String KeyPromptRXPUsername = "promptRXPUsername";
    public final static String KeyPromptRXPPassword = "promptRXPPassword";
    public final static String KeyPromptARDPort = "promptARDPort";
    public final static String KeyPromptAppleUsername = "promptAppleUsername";
    public final static String KeyPromptApplePassword = "promptApplePassword";
    public final static String KeyPromptSSHPort = "promptPortSSH";
    public final static String KeyPromptSSHUsername = "promptSSHUsername";
    public final static String KeyPromptSSHPassword = "promptSSHPassword";
    public final static String KeyPromptRDPPort = "promptPortRDP";
    public final static String KeyPromptRDPUsername = "promptRDPUsername";
    public final static String KeyPromptRDPPassword = "promptRDPPassword";
    public final static String KeyPromptRDPDomain = "promptRDPDomain";
    public final static String KeyPromptUltraUsername = "promptUltraUsername";
    public final static String KeyPromptUltraPassword = "promptUltraPassword";
    public final static String KeyPromptRDPDesktopWidth = "promptRDPDesktopWidth";
    public final static String KeyPromptRDPDesktopHeight = "promptRDPDesktopHeight";
    public final static String KeyPromptAgentPort = "promptAgentPort";
    public final static String KeyPromptAgentMachineUID = "promptAgentMachineUID";
    public final static String KeyPromptSSHTunnelUsername = "promptSSHTunnelUsername";
    public final static String KeyPromptSSHTunnelHost = "promptSSHTunnelHost";
    public final static String KeyPromptSSHTunnelPort = "promptSSHTunnelPort";
    public final static String KeyPromptSSHTunnelPassword = "promptSSHTunnelPassword";
    public final static String KeyPromptSSHTunnelPrivateKeyPath = "promptSSHTunnelPrivateKeyPath";
    public final static String KeyPromptSSHTunnelPrivateKeyContent = "promptSSHTunnelPrivateKeyContent";
    /**
     * Both passphrase prompt strings, here and in KeyPromptSSHPrivateKeyPassphrase, say
     * PublicKeyPassphrase, even though their fields say PrivateKeyPassphrase.
     */
    public final static String KeyPromptSSHTunnelPrivateKeyPassphrase = "promptSSHTunnelPublicKeyPassphrase";
    public final static String KeyPromptAMTPort = "promptAMTPort";
    public final static String KeyPromptAMTKVMPort = "promptAMTKVMPort";
    public final static String KeyPromptAMTUsername = "promptAMTUsername";
    public final static String KeyPromptAMTPassword = "promptAMTPassword";
    public final static String KeyPromptSSHPrivateKeyPath = "promptSSHPrivateKeyPath";
    public final static String KeyPromptSSHPrivateKeyPassphrase = "promptSSHPublicKeyPassphrase";
    public final static String KeyPromptTSGPort = "promptTSGPort";
    public final static String KeyPromptKioskMasterPassword = "promptKioskMasterPassword";

    /**
     * All error strings begin with error. ErrorVncPassword's string extends ErrorSecurityType's
     * string, so a prefix test for "errorSecurityType" matches both, and ErrorRDPRedirectFolder's
     * string leaves out RDP.
     */
    public final static String ErrorAppleUsername = "errorAppleUsername";
    public final static String ErrorPlainUsername = "errorPlainUsername";
    public final static String ErrorAgentMachineUID = "errorAgentMachineUID";
    public final static String ErrorServerHost = "errorServerHost";
    public final static String ErrorServerPort = "errorServerPort";
    public final static String ErrorServerName = "errorServerName";
    public final static String ErrorSecurityType = "errorSecurityType";
    public final static String ErrorPlainPassword = "errorPlainPassword";
    public final static String ErrorRDPUsername = "errorRDPUsername";
    public final static String ErrorRDPPassword = "errorRDPPassword";
    public final static String ErrorSSHUsername = "errorSSHUsername";
    public final static String ErrorApplePassword = "errorApplePassword";
    public final static String ErrorSSHTunnelUsername = "errorSSHTunnelUsername";
    public final static String ErrorSSHTunnelPort = "errorSSHTunnelPort";
    public final static String ErrorVncPassword = "errorSecurityTypeVncPassword";
    public final static String ErrorSSHTunnelPrivateKeyPath = "errorSSHTunnelPrivateKeyPath";
    public final static String ErrorSSHTunnelPrivateKeyContent = "errorSSHTunnelPrivateKeyContent";
    public final static String ErrorRDPTSGHost = "errorRDPTSGHost";
    public final static String ErrorRDPTSGPort = "errorRDPTSGPort";
    public final static String ErrorRDPRedirectFolder = "errorRedirectFolder";
    public final static String ErrorUltraUsername = "errorUltraUsername";
    public final static String ErrorUltraPassword = "errorUltraPassword";

    /**
     * Most keys here use the kiosk. prefix, but KeyDoNotSaveSettings, KeyAppSpecificSettings,
     * KeyOnlyInFullVersion and KeyPrivacyStoreThumbnail use settings., generic., remotix. and
     * privacy. instead.
     */
    public final static String KeyKioskMasterPassword = "kiosk.masterPassword";
    public final static String KeyKioskLockScreen = "kiosk.lockScreen";
    public final static String KeyKioskLongTapForDrag = "kiosk.longTapForDrag";
    public final static String KeyKioskAutoReconnect = "kiosk.autoReconnect";
    public final static String KeyDoNotSaveSettings = "settings.doNotSaveSettings";
    public final static String KeyKioskKeepWIFI = "kiosk.keepWIFI";
    /**
     * Shares its name with the appSpecificSettings accessor pair, which exchanges an NDictionary.
     */
    public final static String KeyAppSpecificSettings = "generic.appSpecificSettings";
    public final static String KeyKioskDontDimScreen = "kiosk.dontDimScreen";
    public final static String KeyKioskVisualizeClicks = "kiosk.visualizeClicks";
    public final static String KeyKioskClickSounds = "kiosk.clickSounds";
    public final static String KeyKioskFitScreen = "kiosk.fitScreen";
    public final static String KeyKioskFitAndLockScreen = "kiosk.fitAndLockScreen";
    public final static String KeyKioskThreeFingerTapExit = "kiosk.threeFingerTapExit";
    public final static String KeyKioskIOSShowToolbar = "kiosk.iOSShowToolbar";
    public final static String KeyKioskDroidShowToolbar = "kiosk.droidShowToolbar";
    public final static String KeyKioskDroidImmersiveMode = "kiosk.droidImmersiveMode";
    public final static String KeyOnlyInFullVersion = "remotix.onlyInFullVersion";
    public final static String KeyPrivacyStoreThumbnail = "privacy.storeThumbnail";
    /**
     * The five droid keyboard value strings extend "droid.keyboardType" with a suffix, while
     * setDroidKeyboardType and droidKeyboardType exchange an NString.
     */
    public final static String KeyDroidKeyboardType = "droid.keyboardType";
    public final static String KeyDroidKeyboardTypeSoftware = "droid.keyboardType.software";
    public final static String KeyDroidKeyboardTypeSoftwareAutoCompletion = "droid.keyboardType.softwareAutoCompletion";
    public final static String KeyDroidKeyboardTypeSoftwareNoAutoCompletion = "droid.keyboardType.softwareNoAutoCompletion";
    public final static String KeyDroidKeyboardTypeHardware = "droid.keyboardType.hardware";
    public final static String KeyDroidKeyboardTypeAuto = "droid.keyboardType.auto";

    public final static String KeyKioskHideMouseCursor = "kiosk.hideMouseCursor";

    /**
     * KeyKioskMagtekMode and the Decrypt, Raw and Diag strings share the "kiosk.magtekMode"
     * prefix, but KeyKioskMagtekProtocolString does not.
     */
    public final static String KeyKioskMagtekMode = "kiosk.magtekMode";
    public final static String KeyKioskMagtekProtocolString = "kiosk.magtekProtocolString";
    public final static String KeyKioskMagtekModeDecrypt = "kiosk.magtekModeDecrypt";
    public final static String KeyKioskMagtekModeRaw = "kiosk.magtekModeRaw";
    public final static String KeyKioskMagtekModeDiag = "kiosk.magtekModeDiag";

    
    public final static String KeyKioskLowBatteryNotifier = "kiosk.lowBatteryNotifier";

    public final static String KeyKioskLineaKioskMode = "kiosk.lineaKioskMode";
    public final static String KeyKioskLineaPassthroughSync = "kiosk.lineaPassthroughSync";

    /**
     * The four charge-current strings extend the key string with a suffix, and the suffixes are
     * only ever compared as whole strings, never parsed.
     */
    public final static String KeyKioskLineaUSBChargeCurrent = "kiosk.lineaUSBChargeCurrent";
    public final static String KeyKioskLineaUSBChargeCurrent0_5A = "kiosk.lineaUSBChargeCurrent0_5A";
    public final static String KeyKioskLineaUSBChargeCurrent1_0A = "kiosk.lineaUSBChargeCurrent1_0A";
    public final static String KeyKioskLineaUSBChargeCurrent2_1A = "kiosk.lineaUSBChargeCurrent2_1A";
    public final static String KeyKioskLineaUSBChargeCurrent2_4A = "kiosk.lineaUSBChargeCurrent2_4A";

    /**
     * Only NoDuplicates extends the scan-mode key string. SingleScan, SingleScanRelease, MultiScan
     * and MotionDetect start with kiosk.lineaBarcodeScan without Mode, so a prefix test on the
     * mode key misses them.
     */
    public final static String KeyKioskLineaBarcodeScanMode = "kiosk.lineaBarcodeScanMode";
    public final static String KeyKioskLineaBarcodeScanNoDuplicates = "kiosk.lineaBarcodeScanModeNoDuplicates";
    public final static String KeyKioskLineaBarcodeScanSingleScan = "kiosk.lineaBarcodeScanSingleScan";
    public final static String KeyKioskLineaBarcodeScanSingleScanRelease = "kiosk.lineaBarcodeScanSingleScanRelease";
    public final static String KeyKioskLineaBarcodeScanMultiScan = "kiosk.lineaBarcodeScanMultiScan";
    public final static String KeyKioskLineaBarcodeScanMotionDetect = "kiosk.lineaBarcodeScanMotionDetect";
}
