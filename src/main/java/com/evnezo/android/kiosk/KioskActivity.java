/*
 * Start screen of the kiosk build: its three buttons connect with, edit, or show help about one
 * server profile, always the first entry of the stored server list. On creation it queues an
 * auto-connect startup task when a profile exists, and it always queues the trial check. The flag
 * written in onSaveInstanceState stops the auto-connect from repeating when the activity is
 * recreated. Settings are edited on a copy, which is saved only when the editor reports a
 * committed result to onActivityResult.
 */
package com.evnezo.android.kiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXLicenseChecker;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.Settings.DisplayProphet;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.Utils;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class KioskActivity extends AppCompatActivity {
    /**
     * Bundle key for the auto-connect flag; onSaveInstanceState always writes false under it.
     */
    private static final String BUNDLE_KEY_TRY_START_VIEWER = "bundle_try_start_viewer";
    /**
     * Connect passes its checks in order: expiry, then the license check (which offers a retry
     * dialog), then it acts only once TaskManager.done() is true. An empty server list shows the
     * no-settings dialog instead of connecting.
     */
    private final View.OnClickListener mConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isExpired()){
                return;
            }

            if (!RXLicenseChecker.isLicenseCheckPassed()) {
                DialogStore.showLVLRetry(false);
                return;
            }

            if (TaskManager.done()) {
                if (ServerListWrapper.getServerList().allStoredServers().count() == 0) {
                    KioskDialogStore.showNoSettings();
                } else {
                    doConnect();
                }
            }
        }
    };

    private final View.OnClickListener mSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A stored profile with a "kiosk.masterPassword" value asks for that password first;
            // without one, the editor opens directly on a copy. With no stored profile, the editor
            // opens with null settings.
            if (isThereSettings()) {
                RFBServerSettings settings = (RFBServerSettings) ServerListWrapper.getServerList().allStoredServers().objectAtIndex(0);
                NString masterPassword = (NString)settings.valueForKey(NString.stringWithJString("kiosk.masterPassword"));
                if (masterPassword != null) {                    
                    KioskDialogStore.showKioskMasterPasswordPrompt(masterPassword.jString());
                } else {
                    openSettingsEditorForStoredSettings();
                }
            } else {
                SettingsScreenDirector.GoEdit.ServerSettings(
                        KioskActivity.this,
                        null,
                        false,
                        false
                );
            }
        }
    };

    private final View.OnClickListener mHelpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = RemotixApp.getInstanceWeak();
            // Package names containing "rdp" get the RDP kiosk help page; every other package gets
            // the VNC one.
            if(context!=null && context.getPackageName().contains("rdp")) {
                RemotixApp.startViewActivitySafe("http://www.vendor.example/help/rdp-kiosk", true);
            }
            else {
                RemotixApp.startViewActivitySafe("http://www.vendor.example/help/vnc-kiosk", true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk);

        this.findViewById(R.id.settingsRoot).setOnClickListener(mSettingsListener);
        this.findViewById(R.id.connectRoot).setOnClickListener(mConnectListener);
        // The help button and its label are optional in the layout, so both are null-checked,
        // while connectLabel and settingsLabel are assumed present.
        if(this.findViewById(R.id.helpRoot)!=null)
           this.findViewById(R.id.helpRoot).setOnClickListener(mHelpListener);

        ((TextView)this.findViewById(R.id.connectLabel)).setText(NLocalized.localize("Connect"));
        ((TextView)this.findViewById(R.id.settingsLabel)).setText(NLocalized.localize("Settings"));
        if(this.findViewById(R.id.helpLabel)!=null)
            ((TextView)this.findViewById(R.id.helpLabel)).setText(NLocalized.localize("Help"));

        RemotixApp app = (RemotixApp)getApplicationContext();
        if (null != app) {
            String name = app.getAppName();
            // For example, name "App", version "2.1" and build 345 give "App 2.1 (345)".
            String info = String.format("%s %s (%d)", name, app.getAppVersion(), app.getAppBuild());
            ((TextView)this.findViewById(R.id.info)).setText(info);
            // Tempus kiosk builds leave the hint view as the layout sets it.
            if(!RemotixApp.isTempusKiosk())
                ((TextView)this.findViewById(R.id.hint)).setText(NLocalized.localize("Use three finger tap to show or hide top toolbar"));
        }



        DisplayProphet.check(this);

        // auto-connect only on the first launch, not after the state was restored
        boolean tryStartViewer = true;
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_TRY_START_VIEWER)) {
            tryStartViewer = savedInstanceState.getBoolean(BUNDLE_KEY_TRY_START_VIEWER, true);
        }

        setIntent(getIntent());
        // Equivalent to: not expired, tryStartViewer true, and at least one stored server. A fresh
        // launch with a profile queues auto-connect; a recreated activity (flag false) or an empty
        // list does not.
        boolean startViewer = !isExpired() && !(!tryStartViewer || !isThereSettings());
        if (startViewer) {
            TaskManager.add(TaskManager.startupTasks.kioskConnectAtStartup);
        }
        // The trial check is queued whether or not auto-connect was queued.
        TaskManager.add(TaskManager.startupTasks.kioskCheckTrial);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the system UI again each time the activity comes back to the foreground.
        Utils.hideDroidUI(findViewById(R.id.connectRoot));
        ActivityTracker.resumeOrNewIntent(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RXLicenseChecker.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MemLog.d("KioskActivity", "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        ActivityTracker.resumeOrNewIntent(this);
    }

    /**
     * Always false here, so the expiry checks in the connect listener and in onCreate never block
     * anything.
     */
    public static boolean isExpired(){ return false; }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written every time, so any recreation from this saved state skips the startup
        // auto-connect.
        outState.putBoolean(BUNDLE_KEY_TRY_START_VIEWER, false);
    }

    private boolean isThereSettings() {
        return ServerListWrapper.getServerList().allStoredServers().count() != 0;
    }

    /**
     * Requires a non-empty stored server list; the connect listener checks the count before
     * calling this.
     */
    public void doConnect() {
        RFBServerSettings settings = (RFBServerSettings) ServerListWrapper.getServerList().allStoredServers().objectAtIndex(0);
        Dispatcher.shared().connectUsingSettings(settings);
    }

    /**
     * The editor gets a copy of the first stored profile, so the stored one stays unchanged unless
     * the edit is committed and handled in onActivityResult. Callers reach this only when a
     * profile exists.
     */
    public void openSettingsEditorForStoredSettings() {
        RFBServerSettings settings = (RFBServerSettings) ServerListWrapper.getServerList().allStoredServers().objectAtIndex(0);
        SettingsScreenDirector.GoEdit.ServerSettings(this, (RFBServerSettings)settings.copy(), false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MemLog.d("KioskActivity", String.format("onActivityResult(%d, %d)", requestCode, resultCode));

        // Only a committed server edit is stored. The edited settings are taken from the editor's
        // static store, checked for whether authentication should be kept, and then saved. Other
        // results are only logged.
        if (SettingsScreenDirector.CheckResult.CommitServer(requestCode, resultCode, data)) {
            RFBServerSettings settings = (RFBServerSettings) SettingsScreenDirector.removeFromStaticStore();
            settings.checkNeedStoreAuth();
            RemotixApp.tryStoreSettings(settings);
        }
    }
}
