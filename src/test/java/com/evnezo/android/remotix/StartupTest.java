/*
 * Starts MainActivity under Robolectric and checks the order of its startup queue as TaskManager
 * reports it. start() builds the activity and idles the main looper so that queued tasks show
 * their dialogs, and dialog() finds a dialog by its layer tag after idling again. State is set up
 * beforehand by writing the default shared preferences, such as the master password or the server
 * list uptime. The storage permission request, answered by grantInitialAsk, is a step the queue
 * waits on.
 */
package com.evnezo.android.remotix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The startup tasks that MainActivity runs: licence (skipped in Lite), master password, permissions, rate-me. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        // setup() runs create through resume, and the idle then lets the startup tasks that were
        // posted show their dialogs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // ActivityTracker is static: the next test must not find this activity resumed
        controller.pause().stop().destroy();
    }

    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        // Idles first so that pending fragment transactions are committed. The result is null
        // while that layer is not showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(layer.tag);
    }

    private static void setMasterPassword(String password) {
        // commit() writes synchronously, so the value is in place before start() reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefsSecurityMasterPassword", password).commit();
    }

    private void grantInitialAsk() {
        // Checks that the startup asked with request code 1000, then answers as if the user
        // granted it, and idles so that the queue moves on.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1000, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutMasterPasswordTheQueueAsksForStorageThenFinishes() {
        start();
        // With no master password stored, no prompt is shown, yet the queue still waits on the
        // permission answer.
        assertNull(dialog(DialogStore.dialogLayers.masterPassword));
        assertFalse(TaskManager.done());
        grantInitialAsk();
        assertTrue(TaskManager.done());
    }

    @Test
    public void masterPasswordRefusesAWrongOneAndLetsTheRightOneIn() {
        setMasterPassword("secret");
        start();
        GenericDialogFragment prompt = dialog(DialogStore.dialogLayers.masterPassword);
        assertNotNull(prompt);
        prompt.dialogEditText1.setText("wrong");
        prompt.dialogButton3.performClick();
        // A wrong password only shows a toast: the prompt stays and the queue does not move on.
        assertEquals("Master password is invalid", ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(DialogStore.dialogLayers.masterPassword));
        assertFalse(TaskManager.done());

        // Spaces around the right password are accepted, so the entry is compared after trimming.
        prompt.dialogEditText1.setText(" secret ");
        prompt.dialogButton3.performClick();
        assertNull(dialog(DialogStore.dialogLayers.masterPassword));
        // The permission request comes only after the prompt is gone, and it still has to be
        // answered before the queue is done.
        grantInitialAsk();
        assertTrue(TaskManager.done());
    }

    @Test
    public void iForgotClearsTheStoredCredentials() {
        start();
        // A VNC server with a password is stored first, so that the effect on saved credentials
        // can be seen.
        RFBServerList list = ServerListWrapper.getServerList();
        RFBServerSettings settings = RFBServerSettings.settingsWithAddress(NString.stringWithJString("connectionTypeVNC"),
                NString.stringWithJString("Office"), NString.stringWithJString("127.0.0.1"));
        settings.setValueForKey(NString.stringWithJString("pw"), NString.stringWithJString("vncPassword"));
        list.storeSettings(settings);
        assertEquals("pw", ((RFBSettings) list.findServer(settings.serverUid())).vncPassword().jString());

        setMasterPassword("secret");
        // The prompt is opened directly, because the master password is set only after start() has
        // run the queue.
        DialogStore.showRequestMasterPassword();
        // The first button and then the third are pressed, each on the dialog looked up again by
        // tag after an idle.
        dialog(DialogStore.dialogLayers.masterPassword).dialogButton1.performClick();
        dialog(DialogStore.dialogLayers.masterPassword).dialogButton3.performClick();

        // The password stored for the server is gone, and the master password is now empty.
        assertNull(((RFBSettings) list.findServer(settings.serverUid())).vncPassword());
        assertEquals("", MasterPassword.get());
    }

    @Test
    public void rateMeIsAskedOnlyAfterEnoughUptime() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(RateAsker.PREF_SERVERLIST_UPTIME, RateAsker.RATE_TIME_DELAY_MS + 1).commit();
        start();
        grantInitialAsk();
        // The queue stays open after the permission answer, because the rate-me dialog now waits
        // for the user.
        assertFalse(TaskManager.done());
        assertNotNull(dialog(DialogStore.dialogLayers.rate_me));
    }
}
