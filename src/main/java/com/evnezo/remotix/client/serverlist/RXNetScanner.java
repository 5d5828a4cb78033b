/*
 * Java face of a native network scanner whose methods, other than the constructor, are all native.
 * Its public String constants are keys into the scanner's settings, which are read and written
 * through valueForKey, setValueForKey and typeAndValuesForKey. Those methods take NString keys, so
 * a constant has to be converted before it is passed. Scanners come from the static factories,
 * each given its owning RFBServerList, and are driven by start, resume, pause, rescan and stop.
 * RXNetScannerInet and RXNetScannerStored extend this class and re-declare many of its natives.
 */
package com.evnezo.remotix.client.serverlist;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

public class RXNetScanner extends RXSettingsModel {

	/** string, gray  */
	public static final String kNetScannerType = "kNetScannerType";
	/** string  */
	public static final String kNetScannerName = "kNetScannerName";
	/** bool */
	public static final String kNetScannerQCAccessCode = "kNetScannerQCAccessCode";
	/**
	 * The string value of nearly every key equals its field name. The two exceptions are marked
	 * where they occur, so when tracing a key through stored data, search by its value and not
	 * only by its field name.
	 */
	public static final String kNetScannerQCConnectButton = "kNetScannerQCConnectButton";
	public static final String kNetScannerStoredCategoryUID = "kNetScannerStoredCategoryUID";
	public static final String kNetScannerStoredCategoryName = "kNetScannerStoredCategoryName";

	/**
	 * scannerWithType and RFBServerList.availableInterfaces take a scanner type as NString, while
	 * these constants are java.lang.String. Passing one of them therefore needs a conversion.
	 */
	public static final String kNetScannerTypeNetworkNetmask = "kNetScannerTypeNetworkNetmask";
	public static final String kNetScannerTypeNetworkRange = "kNetScannerTypeNetworkRange";
	public static final String kNetScannerTypeNetworkAddress = "kNetScannerTypeNetworkAddress";
	public static final String kNetScannerTypeLocalNetwork = "kNetScannerTypeLocalNetwork";
	public static final String kNetScannerTypeBonjour = "kNetScannerTypeBonjour";
	public static final String kNetScannerTypeQC = "kNetScannerTypeQC";
	public static final String kNetScannerTypeInet = "kNetScannerTypeInet";
	public static final String kNetScannerTypeNetBIOS = "kNetScannerTypeNetBIOS";
	public static final String kNetScannerTypeStored = "kNetScannerTypeStored";

	/** dict  */
	public static final String kNetScannerModelFull = "kNetScannerModel";
	/**
	 * The value of kNetScannerModelFull is "kNetScannerModel", which does not match its field
	 * name.
	 */
	public static final String kNetScannerModelMainParams = "kNetScannerModelMainParams";
	public static final String kNetScannerModelAdditionalParams = "kNetScannerModelAdditionalParams";

	/**
	 * Each of the five protocols (SSH, RFB, ARD, RDP, AMT) has a port key and a scan-flag key
	 * here, plus a prompt key and an error key further down. Adding a protocol means adding a key
	 * to each of these four families.
	 */
	public static final String kNetScannerSubnetSSHPort = "kNetScannerSubnetSSHPort";
	public static final String kNetScannerSubnetRFBPort = "kNetScannerSubnetRFBPort";
	public static final String kNetScannerSubnetARDPort = "kNetScannerSubnetARDPort";
	public static final String kNetScannerSubnetRDPPort = "kNetScannerSubnetRDPPort";
	public static final String kNetScannerSubnetAMTPort = "kNetScannerSubnetAMTPort";
	public static final String kNetScannerSubnetScanSSH = "kNetScannerSubnetScanSSH";
	public static final String kNetScannerSubnetScanRFB = "kNetScannerSubnetScanRFB";
	public static final String kNetScannerSubnetScanARD = "kNetScannerSubnetScanARD";
	public static final String kNetScannerSubnetScanRDP = "kNetScannerSubnetScanRDP";
	public static final String kNetScannerSubnetScanAMT = "kNetScannerSubnetScanAMT";
	/**
	 * The IP start, IP end, IP, IP mask and mask-bits keys also each have a matching prompt key
	 * and error key. The three interface keys have neither.
	 */
	public static final String kNetScannerSubnetIPStart = "kNetScannerSubnetIPStart";
	public static final String kNetScannerSubnetIPEnd = "kNetScannerSubnetIPEnd";
	public static final String kNetScannerSubnetIP = "kNetScannerSubnetIP";
	public static final String kNetScannerSubnetIPMask = "kNetScannerSubnetIPMask";
	public static final String kNetScannerSubnetMaskBits = "kNetScannerSubnetMaskBits";
	public static final String kNetScannerSubnetIface = "kNetScannerSubnetIface";
	public static final String kNetScannerSubnetIfaceFriendlyName = "kNetScannerSubnetIfaceFriendlyName";
	public static final String kNetScannerSubnetIfaceUnavailable  = "kNetScannerSubnetIfaceUnavailable";

	/** bool  */
	public static final String kNetScannerKeyPromptRFBPort = "kNetScannerKeyPromptRFBPort";
	public static final String kNetScannerKeyPromptSSHPort = "kNetScannerKeyPromptSSHPort";
	public static final String kNetScannerKeyPromptARDPort = "kNetScannerKeyPromptARDPort";
	public static final String kNetScannerKeyPromptRDPPort = "kNetScannerKeyPromptRDPPort";
	public static final String kNetScannerKeyPromptAMTPort = "kNetScannerKeyPromptAMTPort";
	public static final String kNetScannerKeyPromptIPStart = "kNetScannerKeyPromptIPStart";
	public static final String kNetScannerKeyPromptIPEnd = "kNetScannerKeyPromptIPEnd";
	public static final String kNetScannerKeyPromptIP = "kNetScannerKeyPromptIP";
	public static final String kNetScannerKeyPromptMaskBits = "kNetScannerKeyPromptMaskBits";
	public static final String kNetScannerKeyPromptIPMask = "kNetScannerKeyPromptIPMask";

	public static final String kNetScannerFormInetLoggingIn = "kNetScannerFormInetLoggingIn";
	public static final String kNetScannerFormInetNoLogin = "kNetScannerFormInetNoLogin";
	public static final String kNetScannerFormInetWrongLogin = "kNetScannerFormInetWrongLogin";
	/**
	 * This field's value is "kNetScannerFormStoredNoServersYet", without "Main", so a search for
	 * the field name will not find the stored string.
	 */
	public static final String kNetScannerFormStoredMainNoServersYet = "kNetScannerFormStoredNoServersYet";
	public static final String kNetScannerFormQC = "kNetScannerFormQC";
	public static final String kNetScannerFormMessage = "kNetScannerFormMessage";

	public static final String kNetScannerInetLoggedLabel = "kNetScannerInetLoggedLabel";
	public static final String kNetScannerInetLogoutButton = "kNetScannerInetLogoutButton";
	public static final String kNetScannerInetState = "kNetScannerInetState";

	/**
	 * The error keys mirror the prompt keys one for one. The one extra is
	 * kNetScannerErrorCategoryName, which has no prompt or subnet counterpart.
	 */
	public static final String kNetScannerErrorRFBPort = "kNetScannerErrorRFBPort";
	public static final String kNetScannerErrorSSHPort = "kNetScannerErrorSSHPort";
	public static final String kNetScannerErrorARDPort = "kNetScannerErrorARDPort";
	public static final String kNetScannerErrorRDPPort = "kNetScannerErrorRDPPort";
	public static final String kNetScannerErrorAMTPort = "kNetScannerErrorAMTPort";
	public static final String kNetScannerErrorIPStart = "kNetScannerErrorIPStart";
	public static final String kNetScannerErrorIPEnd   = "kNetScannerErrorIPEnd";
	public static final String kNetScannerErrorIP      = "kNetScannerErrorIP";
	public static final String kNetScannerErrorMaskBits= "kNetScannerErrorMaskBits";
	public static final String kNetScannerErrorIPMask  = "kNetScannerErrorIPMask";
	public static final String kNetScannerErrorCategoryName = "kNetScannerErrorCategoryName";

	public RXNetScanner(NObjectNonExistent nobj) {
		super(nobj);
	}

	/**
	 * Accepts any NObject, not only an RXNetScanner.
	 */
	public native boolean isEqual(NObject scanner);

	public native int group();

	public native NArray serversFiltered();

	public native boolean isRescanEnabled();

	public native NString scannerType();

	public native NDictionary properties();

	public native RXNetScannerForm noContentForm();

	public native NString localizedNameWithInfo();

	public native NString localizedName();

	public native boolean hasServers();

	public native NString additionalInfo();

	public native boolean isAvailable();

	/**
	 * Both factories need the owning list. One builds a scanner from a type string, the other from
	 * a property dictionary.
	 */
	public static native RXNetScanner scannerWithType(NString scannerType, RFBServerList parent);

	public static native RXNetScanner scannerWithProperties(NDictionary dict, RFBServerList parent);

	public native int sortMode();

	public native boolean isSortDescending();

	public native NDictionary typeAndValuesForKey(NString key);

	public native NString settingsValidate();

	public native NArray settingsValidateFields();

	public native NObject valueForKey(NString key);

	/**
	 * Returns an int rather than a boolean. The meaning of the returned values is decided on the
	 * native side.
	 */
	public native int setValueForKey(NObject value, NString key);

	/**
	 * The lifecycle calls are separate natives with no guard on the Java side. isScanning reports
	 * the current state.
	 */
	public native void start();

	public native void resume();

	public native void pause();

	public native void rescan();

	public native void stop();

	public native boolean isScanning();

	public native NString description();

	public native NString searchString();

	public native NString scannerUid();

	/**
	 * Same subscription form as in RFBServerList: a target object, a method name as a String, and
	 * a post flag.
	 */
	public native void didStartScanningCB(Object target, String method, boolean post);

	public native void didStopScanningCB(Object target, String method, boolean post);

	public native void didUpdateServiceListCB(Object target, String method, boolean post);

	public static native RXNetScanner bonjourScanner(final RFBServerList parent);

	/**
	 * storedScanner needs the category uid and name, the same pair that the RXNetScannerStored
	 * constructor takes, whereas bonjourScanner needs only the parent.
	 */
	public static native RXNetScanner storedScanner(NString categoryUID, NString categoryName, RFBServerList parent);
}
