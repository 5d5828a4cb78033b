/*
 * Opens SettingsActivity to edit application, server or scanner settings. Each GoEdit method first
 * stores the object to edit in the static RemotixApp.editScreenModelWrapper and then starts the
 * activity, so the screen and its SettingsAdapter find the model there. The flags for live, new,
 * kind and title travel as intent extras. Server and scanner edits are started for a result, which
 * CheckResult tests by request code. removeFromStaticStore then hands back the edited model and
 * clears the static field, after which an adapter built from it shows an empty list.
 */
package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.content.Intent;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXSettingsModelWrapper;

public abstract class SettingsScreenDirector {

    public static final String INTENT_EXTRA_LIVE = "live_model";
    public static final String INTENT_EXTRA_NEW = "new_model";
    public static final String INTENT_EXTRA_MODEL_KIND = "model_kind";
    public static final String INTENT_EXTRA_MODEL_TITLE = "model_title";
    public static final String INTENT_EXTRA_CONNECT = "connect_after";

    /**
     * Sent under INTENT_EXTRA_MODEL_KIND and passed on to ModelUtils.getModel to choose which item
     * list to show.
     */
    public static final int MODEL_KIND_SERVER = 0;
    public static final int MODEL_KIND_SCANNER = 1;
    public static final int MODEL_KIND_APP = 3;

    public static abstract class GoEdit {

        /**
         * Sets the four extras common to every settings screen. INTENT_EXTRA_CONNECT is added only
         * by ServerSettings.
         */
        private static void fillIntent (Intent intent, boolean isLive, boolean isNew, int kind, String title) {
            intent.putExtra(INTENT_EXTRA_LIVE, isLive);
            intent.putExtra(INTENT_EXTRA_NEW, isNew);
            intent.putExtra(INTENT_EXTRA_MODEL_KIND, kind);
            intent.putExtra(INTENT_EXTRA_MODEL_TITLE, title);
        }

        public static void ApplicationSettings(Activity activity) {
            MemLog.d("SettingsScreenDirector.GoEdit", "ApplicationSettings");
            Intent intent = new Intent(activity, SettingsActivity.class);

            fillIntent(intent, false, true, MODEL_KIND_APP, NLocalized.localize("Application Settings", "[droid] settings screen caption"));

            // The static field is set before the activity starts, so the new screen can read it.
            // If appSettings returns null, no screen is opened.
            RemotixApp.editScreenModelWrapper = RXAppSettings.appSettings();
            if (RemotixApp.editScreenModelWrapper != null)
                activity.startActivity(intent);
        }

        public static void ServerSettings(Activity activity, RFBServerSettings server, boolean live, boolean connectAfter) {
            MemLog.d("SettingsScreenDirector.GoEdit", "ServerSettings");
            Intent intent = new Intent(activity, SettingsActivity.class);

            // Without a server, a default one is built. In kiosk mode with RDP it is "RDP Kiosk"
            // of RDP type. In kiosk mode without RDP it is "VNC Kiosk" of VNC type. Otherwise it
            // is of VNC type, with a name the server list generates from the localized "New
            // Server".
            if (server == null) {
                NString defaultServerType = NString.stringWithJString("connectionTypeVNC");
                NString defaultServerName;

                if (RemotixApp.isAnyKiosk()) {
                    if (RemotixApp.isAnyRDP()) {
                        defaultServerName = NString.stringWithJString("RDP Kiosk");
                        defaultServerType = NString.stringWithJString("connectionTypeRDP");
                    }
                    else
                        defaultServerName = NString.stringWithJString("VNC Kiosk");
                }
                else
                    defaultServerName = ServerListWrapper.getServerList().generateNewServerName(NString.stringWithJString(NLocalized.localize("New Server")), null);

                server = RFBServerSettings.settingsWithAddress(defaultServerType, defaultServerName, NString.stringWithJString(""));
            }

            intent.putExtra(INTENT_EXTRA_CONNECT, connectAfter);
            // The new flag is true whenever the server is not stored, so a default-built server
            // always opens as new.
            fillIntent(intent, live, !server.isStored(), MODEL_KIND_SERVER, NLocalized.localize("Server Settings", "[droid] settings screen caption"));

            RemotixApp.editScreenModelWrapper = new RXSettingsModelWrapper(server);
            if (RemotixApp.editScreenModelWrapper != null)
                activity.startActivityForResult(intent, RemotixApp.ACTIVITY_REQUESTCODE_SERVER_EDIT);
        }

        public static void ScannerSettings(Activity activity, RXNetScanner scanner, boolean isScannerTypeStored) {
            MemLog.d("SettingsScreenDirector.GoEdit", "ScannerSettings");
            Intent intent = new Intent(activity, SettingsActivity.class);

            RXNetScanner settingsModel = scanner;

            // Without a scanner, a default one is built. It is of the stored type when
            // isScannerTypeStored is set, and otherwise of the first type the server list reports
            // as available.
            if (settingsModel == null){
                // default settings used to create NEW scanner
                if (isScannerTypeStored)
                    settingsModel = RXNetScanner.scannerWithType(NString.stringWithJString("kNetScannerTypeStored"),
                            ServerListWrapper.getServerList());

                else
                    settingsModel = RXNetScanner.scannerWithType((NString) ServerListWrapper.getServerList().availableScannerTypes(null).objectAtIndex(0),
                            ServerListWrapper.getServerList());
            }

            // Here the new flag depends only on whether a scanner was passed in, not on whether it
            // is stored.
            fillIntent(intent, false, scanner == null, MODEL_KIND_SCANNER,NLocalized.localize("Scanner Settings", "[droid] settings screen caption"));

            RemotixApp.editScreenModelWrapper = new RXSettingsModelWrapper(settingsModel);
            if (RemotixApp.editScreenModelWrapper != null)
                activity.startActivityForResult(intent, RemotixApp.ACTIVITY_REQUESTCODE_SCANNER_EDIT);
        }


    }

    public static abstract class CheckResult {
        public static boolean CommitServer(int requestCode, int resultCode, Intent intent) {
            // True only for the matching request code with RESULT_OK and a non-null intent. A
            // cancelled screen returns a different result code and so yields false.
            return ((requestCode == RemotixApp.ACTIVITY_REQUESTCODE_SERVER_EDIT) && (resultCode == Activity.RESULT_OK) && (intent != null));
        }

        public static boolean CommitScanner(int requestCode, int resultCode, Intent intent) {
            return ((requestCode == RemotixApp.ACTIVITY_REQUESTCODE_SCANNER_EDIT) && (resultCode == Activity.RESULT_OK) && (intent != null));
        }
    }

    /**
     * A RXSettingsModelWrapper is unwrapped to its inner settings; any other model is returned as
     * it is. The static field is always cleared, so the edit model is handed over only once.
     */
    public static RXSettingsModel removeFromStaticStore(){
        RXSettingsModel result = null;
        if (RemotixApp.editScreenModelWrapper instanceof RXSettingsModelWrapper)
            result = ((RXSettingsModelWrapper)RemotixApp.editScreenModelWrapper).settings();
        else
            result = RemotixApp.editScreenModelWrapper;

        RemotixApp.editScreenModelWrapper = null;

        return result;
    }

}
