/*
 * Declares the RDP subtype of RFBServerSettings, whose methods apart from the constructor are all
 * native, so their bodies come from JNI-bound code and a call made before that code is linked
 * throws UnsatisfiedLinkError. Many of these natives repeat parent signatures such as port,
 * setPort, fieldErrorMap and clearAuthInfo, so they override them. A call through an
 * RFBServerSettings reference to an RDPSettings object therefore reaches the RDP binding.
 */
package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class RDPSettings extends RFBServerSettings {

    /**
     * Forwards the argument unchanged to RFBServerSettings, and that constructor passes it on to
     * RXSettingsModel.
     */
    public RDPSettings(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    // methods
    native public void loadCredentialsInternal(NDictionary credentials);

    native public NArray credentialsKeys();

    native public void saveCredentialsInternal(NMutableDictionary mutableDictionary);

    native public boolean needStoreAuth();

    native public void ensureRequiredInternal();

    native public void fillParamsFromURLProperties(NDictionary properties);

    native public NDictionary typeAndValuesForKey(NString key);

    native public void clearAllAuthInfoIfNeeded();

    native public NArray settingsValidateFields();

    native public NDictionary fieldErrorMap();

    native public void addDeviceProperties(NMutableArray array);

    native public void addPersistentProperties(NMutableArray array);

    native public void clearAuthInfo();

    native public void checkNeedStoreAuth();

    native public int port();

    native public void setPort(int port);

    native public void setNeedStoreAuth(boolean needStoreAuth);

    native public NString username();

    public static final String kRFBServerSettingsKeyRDPPerformanceProfile = "rdp.performanceProfile";
    /**
     * The Custom, Auto, LAN, Broadband and 3G strings each extend the profile key's string with a
     * suffix, so a prefix test on "rdp.performanceProfile" also matches the key itself.
     */
    public static final String kRFBServerSettingsKeyRDPPerformanceProfileCustom = "rdp.performanceProfileCustom";
    public static final String kRFBServerSettingsKeyRDPPerformanceProfileAuto = "rdp.performanceProfileAuto";
    public static final String kRFBServerSettingsKeyRDPPerformanceProfileLAN = "rdp.performanceProfileLAN";
    public static final String kRFBServerSettingsKeyRDPPerformanceProfileBroadband = "rdp.performanceProfileBroadband";
    public static final String kRFBServerSettingsKeyRDPPerformanceProfile3G = "rdp.performanceProfile3G";
    public static final String kRFBServerSettingsKeyRDPRedirectSoundRecording = "rdp.redirectSoundRecording";
}
