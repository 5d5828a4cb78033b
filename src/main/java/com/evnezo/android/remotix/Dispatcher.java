/*
 * Steers a remote-desktop session through setup: picking a connection type, building the
 * connection, answering login and session prompts with dialogs, and tearing it all down. One
 * lazily created instance holds shared state: the live Connection, the settings chosen for it in
 * mStoredSettings, the flag for auto-sent credentials and a Quick Connect connector. UI actions
 * enter through uiConnectClick or makeQCConnection. Connections and connectors report back through
 * the methods ending in CB, which move the flow on toward framebuffer reception and the viewer.
 * Failures go through dropConnectionAndDialogs, which resets that shared state, and most queries
 * return fixed defaults until isThereThread is true.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.SSLStream.NSSLCertificate;
import com.evnezo.android.NLocalized;
import com.evnezo.android.kiosk.KioskActivity;
import com.evnezo.android.remotix.Server.Connection;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.keystrings.RXKeyStrings;
import com.evnezo.remotix.client.remoteconnection.MRXFramebufferOperations;
import com.evnezo.remotix.client.remoteconnection.MRXRemoteConnectionRDP;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.remoteconnector.RXConnectorGS;
import com.evnezo.remotix.client.remoteconnector.RXConnectorQC;
import com.evnezo.remotix.client.remoteconnector.RXConnectorSSH;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

import java.util.Arrays;

public class Dispatcher {
    /**
     * Created on the first call to shared() and reused after that; the constructor is private, so
     * shared() is the only way to get an instance.
     */
    private static Dispatcher INSTANCE;
    /**
     * Stays null when the constructor's creation threw, so any use of it must check for null
     * first.
     */
    ToneGenerator mToneGenerator = null;
    private static final String TAG = "Dispatcher";

    private Dispatcher() {
        try {
            // Plays on the notification stream at volume 50 on ToneGenerator's 0 to 100 scale.
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                    50);
        } catch (Exception e) {
            mToneGenerator = null;
        }
    }

    public static Dispatcher shared() {
        if (INSTANCE == null)
            INSTANCE = new Dispatcher();
        return INSTANCE;
    }

    /**
     * Reads the key from mStoredSettings when set, otherwise from the connection's active settings
     * copy, and only while isThereThread is true. With no connection, a missing key, a value that
     * is not an NNumber, or any thrown exception, it returns nullDefault. For example,
     * getBool("x", true) before connecting returns true.
     */
    public boolean getBool(final String key, boolean nullDefault) {
        NString n_key = NString.stringWithJString(key);

        NNumber n_value = null;
        try {
            if (isThereThread())
                n_value = (NNumber) (mStoredSettings != null ? mStoredSettings
                        : jConnection().settingsActiveCopy())
                        .valueForKey(n_key);
        } catch (Exception e) {
        }
        if (n_value != null)
            return n_value.boolValue();
        return nullDefault;
    }

    /**
     * Settings for the current or pending connection, set by the connect paths and the
     * connection-type callbacks and cleared in dropConnectionAndDialogs.
     */
    private RFBServerSettings mStoredSettings;

    public RFBServerSettings getStoredSettings() {
        return mStoredSettings;
    }

    /**
     * Volatile, so a thread reading it sees the newest assignment, including the null written on
     * drop.
     */
    private volatile Connection mConnection;

    public Connection jConnection() {
        return mConnection;
    }

    public RXRemoteConnection nConnection() {
        // Dereferences mConnection directly, so callers need a non-null connection first;
        // isThereThread checks exactly that.
        return mConnection.nConnection();
    }

    /**
     * mStoredSettings is filled only when empty or holding another server's settings, yet the
     * connection is always built from the settings argument. Unsaved settings get a generated name
     * that is unique in the server list.
     */
    public void connectUsingSettings(RFBServerSettings settings) {
        MemLog.d(TAG, "connectUsingSettings enter");
        // Servers are matched by serverUid, so a stored copy of the same server is kept rather
        // than replaced.
        if (mStoredSettings == null || !mStoredSettings.serverUid().isEqual(settings.serverUid()))
            mStoredSettings = settings;
        // The generated name is based on the current name and the server uid.
        if (!mStoredSettings.isStored())
            mStoredSettings.setName(ServerListWrapper.getServerList()
                    .generateNewServerName(mStoredSettings.name(),
                            mStoredSettings.serverUid()));
        // Clears the app-wide controller before the new connection is built.
        RemotixApp.sController = null;
        // A null result means the connection could not be established.
        mConnection = Connection.establishedConnection(settings);
        if (mConnection != null) {
            DialogStore.showStopConnecting();
            MemLog.d(TAG,
                    "connectUsingSettings finished and new j-connection just established and assigned");
        } else {
            MemLog.d(TAG, "connectUsingSettings failed somehow");
            // Goes through shared(), which is this same instance; it also clears the
            // mStoredSettings assigned just above.
            Dispatcher.shared().dropConnectionAndDialogs();
            String text = NLocalized.localize("Connection error");
            Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(), text,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Maps a security type number to the dialog that asks for its input; for example 31 opens the
     * observe request and 2 the VNC password request. Numbers not listed show no dialog at all.
     */
    private void requestSpecificAuth(int authType) {
        switch (authType) {
        case 1:
            DialogStore.showNoAuth();
            break;
        case 2:
            DialogStore.showRequestVNCPassword();
            break;
        case 113:
            DialogStore.showRequestUltra();
            break;
        case 19:
            DialogStore.showRequestVeNCryptPlain();
            break;
        case 30:
            DialogStore.showRequestAppleDH();
            break;
        case 31:
            DialogStore.showRequestObserve();
            break;
        case 32:
            DialogStore.showRequestControl();
            break;
        default:
            break;
        }
    }

    private void requestAuth(RFBServerSettings settings) {
        // The cast means only RFB settings may reach this method.
        RFBSettings rfbSettings = (RFBSettings) settings;

        // Zero offered types shows the no-auth-type dialog, several types show a chooser, and
        // exactly one, such as [2], goes straight to its specific dialog.
        Object[] sTypes = rfbSettings.supportedSecurityTypes().jObjectArray();
        if (sTypes.length == 0) {
            DialogStore.showNoAuthType();
        } else if (sTypes.length > 1) {
            DialogStore.showSelectAuthType(Utils.toIntegerArray(sTypes));
        } else {
            // Unboxes the element, which works only when the array holds Integer values.
            int type = (int) sTypes[0];
            requestSpecificAuth(type);
        }
    }

    public void continueWithSecurityTypeSetAndShowConnecting(int selectedSecurityType,
            NString pLogin, NString pPassword, boolean needStoreAuth){
        
         // the same security types that requestSpecificAuth handles
         switch (selectedSecurityType) {
             case 1:
             case 2:
             case 113:
             case 19:
             case 30:
             case 31:
             case 32:
                 // Without a native RFB connection the choice is dropped silently and no dialog
                 // appears.
                 if ((mConnection == null) || (mConnection.nConnectionRFB() == null))
                     break;

                 DialogStore.showStopConnecting();
                 // needStoreAuth is passed through unchanged to the connection, which decides
                 // whether to keep the credentials.
                 mConnection.nConnectionRFB().continueWithSecurityType(selectedSecurityType, pLogin, pPassword, needStoreAuth);
                 break;

             default:
                 MemLog.e("Remotix", "Bad auth type");
                 break;
         }
    }

    /**
     * Dialogs go first, then the connection.
     */
    public void dropConnectionAndDialogs() {
        MemLog.d(TAG, "dropConnectionAndDialogs");

        DialogTools.removeEverything();

        RemotixApp.sController = null;
        if (mConnection != null){
            mConnection.drop();
            mConnection = null;
        }
        // Clearing the settings and the auto-auth flag leaves nothing behind for the next
        // connection attempt.
        mStoredSettings = null;
        mNeedClearAuth = false;
        
        if (mConnectorQC != null) {
            // Callbacks are cleared before cancel, and the field is nulled so connectorQC() then
            // returns null.
            mConnectorQC.cleanCallbacks();
            mConnectorQC.cancel();
            mConnectorQC = null;
        }

    }

    /**
     * Falls back to true when there is no connection or its settings copy is null, so callers
     * treat an unknown host as a Mac.
     */
    public boolean isMac() {
        if (isThereThread()) {
            RFBServerSettings settings = nConnection().activeSettingsCopy();
            if (settings != null) {
                return settings.isHostOSMac();
            }
        }

        return true;
    }

    public boolean isObserving() {
        // Returns false whenever no native connection exists.
        return isThereThread() ? nConnection().isObserveMode() : false;
    }

    public boolean isThereThread() {
        // Requires both the Java wrapper and its native connection, which makes it the guard that
        // nConnection callers rely on.
        return (mConnection != null) && (nConnection() != null); 
    }
    
    public boolean isThereAuthenticatedThread()
    {
        // The authenticated flag is set in authResultCB only after a zero result code.
        return isThereThread() && mConnection.isAuthenticated();
    }

    public boolean isCurtainMode() {
        Context context = RemotixApp.getInstanceWeak();
        if (context != null) {
            // Reads the default shared preferences; a gone context or an absent key both give
            // false.
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            return settings.getBoolean("prefsSecurityCurtainMode",
                    false);
        } else {
            return false;
        }
    }

    public void chooseConnectionTypeAndConnect(RFBServerSettings settings)
    {
        // With no resumed activity nothing happens at all, not even the toast.
        Activity activity = ActivityTracker
                .getAllWithState(ActivityTracker.activityState.resumed);
        if (activity != null)
        {
            boolean OK = false;
            RXServerInfo si = settings.serverInfo();
            if (si != null)
            {
                NArray protocolHeuristics = si.supportedConnections();
                if (protocolHeuristics != null)
                {
                    // Several connection types store the settings and show the type chooser. The
                    // later selection in DialogStore works from that stored state.
                    if (protocolHeuristics.count() > 1)
                    {
                        OK = true;
                        mStoredSettings = settings;
                        DialogStore.showSelectConnectionType(mStoredSettings.serverInfo(),
                                DialogStore.ConnectionTypeMode.regular);
                    }
                    else if (protocolHeuristics.count() == 1)
                    {
                        OK = true;
                        // A null result from settingsValidate means the settings are complete. Any
                        // other result opens the server settings editor instead of connecting.
                        if (settings.settingsValidate() == null) {
                            connectUsingSettings(settings);
                        } else {
                            SettingsScreenDirector.GoEdit.ServerSettings(activity, settings, false, true);
                        }
                    }
                }
            }

            // Reached when server info, its connection list or any entry in it is missing, that is
            // when the count is zero.
            if (!OK) {
                Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized
                        .localize("No supported connection types"),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
    
    public void uiConnectClick(NString server_uid) {
        // A null uid is ignored without any feedback to the user.
        if (server_uid != null) {
            // connection button pressed.
            RFBServerSettings settings = ServerListWrapper.getServerList()
                    .findServer(server_uid);

            if (settings == null) {
                Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(),
                        NLocalized.localize("No connection"), Toast.LENGTH_SHORT);
                toast.show();
            } else {

                // Because mStoredSettings is set here first, connectUsingSettings keeps this copy
                // rather than replacing it with an argument of the same server.
                mStoredSettings = (RFBServerSettings) settings.copy();
                
                // Stored servers connect directly with the found settings.
                if (settings.isStored()) {
                    connectUsingSettings(settings);
                } else {
                    RXServerInfo si = settings.serverInfo();
                    // An unsaved entry that matches a stored server connects with a copy of the
                    // stored one. If that stored server is no longer found, nothing happens.
                    if (si != null && si.hasMatchedStored()) {
                        RFBServerSettings stored = ServerListWrapper.getServerList()
                                .findServer(si.matchedStoredUid());
                        if (stored != null) {
                            connectUsingSettings((RFBServerSettings) stored.copy());
                        }
                    } else {
                        // Otherwise the connection type is chosen from a fresh copy, so later
                        // edits do not touch the list entry.
                        chooseConnectionTypeAndConnect((RFBServerSettings) settings
                                .copy());
                    }
                }
            }
        }       
    }

    public void tryPauseConnection() {
        if (isThereThread()) {
            mConnection.pause();
            // Checked again after pause, so settings are stored only while the connection still
            // exists.
            if (isThereThread()) {
                RFBServerSettings settings = mConnection.settingsActiveCopy();
                if (settings != null) {
                    RemotixApp.tryStoreSettings(settings);
                }
            }
        }
    }

    public void establishingSSHCB(RXConnectorSSH connector) {
        MemLog.d(TAG, "establishingSSHCB");
        
        DialogStore.showSSHEstablishingTunnel();
    }
    
    public void requestSSHPrivateKeyPassphraseCB(RXConnectorSSH connector) {
        MemLog.d(TAG, "requestSSHPrivateKeyPassphraseCB");
        
        DialogStore.showRequestSSHPassphrase();
    }
    
    public void requestSSHPasswordCB(RXConnectorSSH connector) {
        MemLog.d(TAG, "requestSSHPasswordCB");
        
        DialogStore.showRequestSSHPassword();
    }
    
    public void didValidateFramebufferCB(RXRemoteConnection connection) {
        MemLog.d(TAG, "didValidateFramebufferCB");
        
        // Only with a live connection are dialogs cleared, the start notified and the viewer
        // launched.
        if (isThereThread()) {
            DialogTools.removeEverything();
            
            mConnection.connectionInfo().notifyStart();
            TaskManager.startViewerWithoutPasswordCheck();
        }
    }
    
    public void authResultCB(RXRemoteConnection connection, int code) {
        // The flag is read and reset first, so it applies to this one result only, whatever branch
        // follows.
        final boolean needClearAuth = mNeedClearAuth;
        mNeedClearAuth = false;
        final Activity activity = ActivityTracker
                .getUnsavedWithState(ActivityTracker.activityState.resumed);
        // A code of 0 means success; any other code is treated as a failure.
        if (code == 0) {
            MemLog.d(TAG, "didAuthenticateCB");

            if (isThereThread())
            {
                RFBServerSettings settings = connection.activeSettingsCopy();
                DialogStore.showReceivingFB();
                RFBSettings rfbSettings = null;
                if (settings instanceof RFBSettings) {
                    rfbSettings = (RFBSettings) settings;
                }

                // Scaling needs a resumed activity and RFB settings whose server supports it. The
                // initial factor then comes from the activity and the framebuffer's logical width
                // and height.
                if (activity != null && rfbSettings != null && rfbSettings.doesServerSupportScaling()) {

                    // The cast assumes the native connection also implements the framebuffer
                    // operations.
                    MRXFramebufferOperations fbOps = (MRXFramebufferOperations) nConnection();

                    double scale = Utils.calculateInitialScaleFactor(activity,
                            fbOps.framebuffer().logicalSize().width(),
                            fbOps.framebuffer().logicalSize().height());

                    nConnection().setServerScale(scale);
                }
                
                // Marked authenticated before continueWithInit, so isThereAuthenticatedThread is
                // already true once initialization proceeds.
                jConnection().setAuthenticated();

                nConnection().continueWithInit();
            }
        } else {
            MemLog.d(TAG, String.format("authFailedCB(%d)", code));

            // The server uid is read before dropConnectionAndDialogs clears the connection.
            NString serverId = connection.activeSettingsCopy().serverUid();

            // Saved credentials are wiped only when they were sent automatically, as recorded in
            // mNeedClearAuth.
            if (needClearAuth)
                ServerListWrapper.getServerList().clearAuthInfo(
                        serverId);
            
            dropConnectionAndDialogs();

            // Kiosk activities skip the error dialog. Others show the error translated from the
            // code and the connection's extended error.
            if (activity == null || !(activity instanceof KioskActivity)) {
                RFBServerSettings settings = connection.activeSettingsCopy();
                 // The settings passed to the error dialog have every piece of auth info cleared
                 // first.
                 settings.clearAllAuthInfo();
    
                DialogStore.showConnectionErrorMessage(
                        RXKeyStrings.translateError(code, connection.extendedError()).jString(), 
                            settings, false);
            }
        }
    }
    
    /**
     * Set only when saved credentials were sent automatically, so that a failed login wipes those
     * saved credentials from the server list. It holds for the login in progress only.
     */
    private boolean mNeedClearAuth;
    public void requestSecurityTypeCB(RXRemoteConnection connection, NArray securityTypes) {
        MemLog.d(TAG, "requestSecurityTypeCB");
        // Reset so that only the branches below that send stored credentials turn it back on.
        mNeedClearAuth = false;

        RFBServerSettings settings = connection.activeSettingsCopy();

        RFBSettings rfbSettings = (RFBSettings) settings;

        Integer[] jSecurityTypes = Utils.toIntegerArray(securityTypes
                .jObjectArray());

        if (rfbSettings.hasSecurityType()) {
            int authType = rfbSettings.securityType();

            // Sorting is required because binarySearch only works on a sorted array. For example,
            // offers [30, 2] become [2, 30], and a preset 2 is found at index 0.
            Arrays.sort(jSecurityTypes);
            if (Arrays.binarySearch(jSecurityTypes, authType) >= 0) {
                // use preset stored auth data

                if (authType == 2
                        && rfbSettings.vncPassword() != null) {
                    mNeedClearAuth = true;

                    continueWithSecurityTypeSetAndShowConnecting(
                            authType,
                            null,
                            rfbSettings.vncPassword(),
                            true);
                } else if (authType == 30
                        && rfbSettings.appleUsername() != null
                        && rfbSettings.applePassword() != null) {
                    mNeedClearAuth = true;

                    continueWithSecurityTypeSetAndShowConnecting(
                            authType,
                            rfbSettings.appleUsername(),
                            rfbSettings.applePassword(),
                            true);
                } else if (authType == 19
                        && rfbSettings.plainUsername() != null
                        && rfbSettings.plainPassword() != null) {
                    mNeedClearAuth = true;

                    continueWithSecurityTypeSetAndShowConnecting(
                            authType,
                            rfbSettings.plainUsername(),
                            rfbSettings.plainPassword(),
                            true);
                } else if (authType == 113
                        && rfbSettings.ultraUsername() != null
                        && rfbSettings.ultraPassword() != null) {
                    mNeedClearAuth = true;

                    continueWithSecurityTypeSetAndShowConnecting(
                            authType,
                            rfbSettings.ultraUsername(),
                            rfbSettings.ultraPassword(),
                            true);
                } else {
                    // The preset type is offered but its credentials are incomplete, so the user
                    // is asked through that type's dialog.
                    requestSpecificAuth(authType);
                }
            } else {
                // user should select auth type.

                requestAuth(settings);
            }
        } else {
            requestAuth(settings);
        }
    }
    
    public void requestSessionSelectCB(RXRemoteConnection connection, NString loggedUser, 
            boolean wouldAskUser, boolean wouldLogin) {
        MemLog.d(TAG, "requestSessionSelectCB");
        
        // The logged-in user name is shown; the wouldAskUser and wouldLogin flags are not passed
        // on.
        DialogStore.showSessionSelectRequested(loggedUser.jString());
    }
    
    public void sessionSelectFailedCB(RXRemoteConnection connection) {
        MemLog.d(TAG, "sessionSelectFailedCB");

        DialogStore.showSessionSelectFailed();
    }
    
    public void waitingSessionSelectCB(RXRemoteConnection connection) {
        MemLog.d(TAG, "waitingSessionSelectCB");

        DialogStore.showSessionSelectWaiting();
    }
    
    public void requestRDPAuthCB(MRXRemoteConnectionRDP connection, NString rdpUser, 
            NString rdpPassword, final NString rdpDomain){
        MemLog.d(TAG, "requestRDPAuthCB");

        DialogStore.showRequestRDPAuth(false);
    }
    
    public void requestRDPGatewayAuthCB(MRXRemoteConnectionRDP connection, NString rdpUser, 
            NString rdpPassword, final NString rdpDomain){
        MemLog.d(TAG, "requestRDPAuthCB");

        // Same dialog as requestRDPAuthCB, with true selecting the gateway variant.
        DialogStore.showRequestRDPAuth(true);
    }
    
    public void requestRDPCertificateAcceptanceCB(MRXRemoteConnectionRDP thread, final NString host, 
        final NSSLCertificate certificate, boolean isChanged){
        MemLog.d(TAG, "requestRDPCertificateAcceptanceCB");

        // The host, the certificate and whether it changed are passed on unchanged for the user to
        // accept or reject.
        DialogStore.showRequestRDPCertAcceptance(host, certificate, isChanged);
    }
    

    public void selectConnectionTypeCB(RXConnectorGS connectorGS, RFBServerSettings settings){
        MemLog.d(TAG, "selectConnectionTypeCB");

        // Stored so that the type chosen in the dialog can later be applied to these settings.
        mStoredSettings = settings;
        DialogStore.showSelectConnectionType(mStoredSettings.serverInfo(), DialogStore.ConnectionTypeMode.GS);
    }
    
    public void didSelectConnectionTypeCB(RXConnectorGS connectorGS, RFBServerSettings settings){
        MemLog.d(TAG, "didSelectConnectionTypeCB");

        mStoredSettings = settings;
        // Needs a non-null mConnection; its callbacks are connected before the connector resumes
        // connecting.
        mConnection.connectCallbacks();
        connectorGS.continueWithConnect();
        DialogStore.showStopConnecting();
    }
    
    public void requestAccessCodeCBConnectorGS(RXConnectorGS connectorGS, RFBServerSettings settings){
        MemLog.d(TAG, "requestAccessCodeCBConnectorGS");

        DialogStore.showEnterAccessCode(DialogStore.ConnectionTypeMode.GS);
    }
    
    //--------------------- Quick Connect -------------------------------------
    
    private RXConnectorQC mConnectorQC;
    
    /**
     * Replaces any earlier connector. The three callbacks are registered by method name, so those
     * names must match the methods below exactly.
     */
    public void makeQCConnection(final String UID, final String accessCode)
    {
        mConnectorQC = RXConnectorQC.connectorQC();
        mConnectorQC.requestAccessCodeCB(this, "requestAccessCodeCBConnectorQC", true);
        mConnectorQC.selectConnectionTypeCB(this, "selectConnectionTypeCBConnectorQC", true);
        mConnectorQC.didFailToConnectCB(this, "didFailToConnectCBConnectorQC", true);
        mConnectorQC.connectUsingQC( NString.stringWithJString(UID), NString.stringWithJString(accessCode) );
        // The stop-connecting dialog is shown right after the request starts, while the connector
        // works toward its callbacks.
        DialogStore.showStopConnecting();
    }
    
    public RXConnectorQC connectorQC()
    {
        return mConnectorQC;
    }

    public void didFailToConnectCBConnectorQC(RXConnectorQC connectorQC, int result){
        MemLog.d(TAG, "didFailToConnectCBConnectorQC");
        
        // Resets all state, including this connector, then reopens the Quick Connect login dialog.
        dropConnectionAndDialogs();
        DialogStore.showLoginQC(true);
        
        NString msg = RXKeyStrings.translateError(result, null);
        // A null or empty translated message shows no toast and logs nothing.
        if (msg != null)
        {
            String jMsg = msg.jString();
            if (!jMsg.isEmpty())
            {
                Toast toast = Toast.makeText(RemotixApp.getInstanceWeak(), jMsg, Toast.LENGTH_LONG);
                toast.show();
                MemLog.e("Remotix", jMsg);
            }
        }

    }
    
    public void selectConnectionTypeCBConnectorQC(RXConnectorQC connectorQC, RXServerInfo serverInfo){
        MemLog.d(TAG, "selectConnectionTypeCBConnectorQC");

        NArray protocolHeuristics = serverInfo.supportedConnections();
        // Several types show the chooser in Quick Connect mode; a count of zero does nothing at
        // all.
        if (protocolHeuristics.count() > 1){
            DialogStore.showSelectConnectionType(serverInfo, DialogStore.ConnectionTypeMode.QC);
        } else if (protocolHeuristics.count() == 1) {
            RXServerInfoConnection selectedConnection = (RXServerInfoConnection) serverInfo.supportedConnections().firstObject();
            RFBServerSettings settings = RFBServerSettings.settingsWithConnectionInfo(serverInfo, selectedConnection);
            // Settings built here are flagged not to be saved and carry the access code the
            // connector used.
            settings.setValueForKey(NNumber.numberWithBool(true), NString.stringWithJString("settings.doNotSaveSettings"));
            settings.setCloudAccessCode(connectorQC.accessCode());
            
            // Valid settings connect at once; otherwise the editor opens in the resumed activity.
            if (settings.settingsValidate() == null){
                connectUsingSettings(settings);
            } else {
                SettingsScreenDirector.GoEdit.ServerSettings(ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed), settings, false, true);
            }
        }
    }
    
    public void requestAccessCodeCBConnectorQC(RXConnectorQC connectorQC, NString machineUID){
        MemLog.d(TAG, "requestAccessCodeCBConnectorQC");

        // The machine uid is not used; only the access-code dialog in Quick Connect mode is shown.
        DialogStore.showEnterAccessCode(DialogStore.ConnectionTypeMode.QC);
    }



    
}
