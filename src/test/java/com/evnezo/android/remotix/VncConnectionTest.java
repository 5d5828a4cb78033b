/*
 * Robolectric tests of connecting to a local RFB server and of how the app stores, keeps or clears
 * VNC credentials afterwards. Each test stores a server entry through the harness or the settings
 * editor and starts a connect with Dispatcher.shared().uiConnectClick. It then answers the
 * connecting-layer dialog or waits for the viewer intent through openViewer. Assertions read the
 * settings back from the shared server list, so they see what the connection wrote after it
 * finished or failed.
 */
package com.evnezo.android.remotix;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RFBSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VncConnectionTest extends VncHarness {
    /**
     * Looks the entry up again on each call rather than holding one object, so a check sees what
     * the connection stored after it ended; the cast expects a VNC entry.
     */
    private RFBSettings stored(NString uid) {
        return (RFBSettings) ServerListWrapper.getServerList().findServer(uid);
    }

    @Test
    public void passwordDialogConnectsAndTheTickedPasswordIsStored() throws Exception {
        // The server wants "secret" and nothing is stored, so the connect has to prompt.
        NString uid = storedServer("secret", null);
        Dispatcher.shared().uiConnectClick(uid);

        GenericDialogFragment d = waitForDialog("Enter VNC Password");
        d.dialogEditText1.setText("secret");
        // Ticking the box asks for the typed password to be kept; the checks after the disconnect
        // confirm it was.
        d.dialogCheckbox.setChecked(true);
        d.dialogButton3.performClick();
        Viewer v = openViewer();

        // A framebuffer as wide as the test server's screen shows the handshake finished and the
        // framebuffer was sized from the server.
        assertEquals(RfbTestServer.WIDTH, Dispatcher.shared().jConnection().nConnectionRFB().framebuffer().bitmap().jBitmap().getWidth());
        v.disconnect(null, false);
        // Security type 2 is VNC password authentication in RFB, stored both as the chosen type
        // and as the first supported one.
        assertEquals(2, stored(uid).securityType());
        assertEquals("secret", stored(uid).vncPassword().jString());
        assertEquals(2, ((Integer) stored(uid).supportedSecurityTypes().jObjectArray()[0]).intValue());
    }

    @Test
    public void storedCredentialsLogInWithoutADialog() throws Exception {
        Dispatcher.shared().uiConnectClick(storedServer("secret", "secret"));
        openViewer();
        // Prompts use the connecting layer, as waitForDialog shows, so no fragment there means no
        // password was asked for.
        assertNull(dialog(DialogStore.dialogLayers.connecting));
    }

    /** Taps the editor's row with this caption and types the text into its dialog. */
    private static void type(SettingsActivity editor, String caption, String text) {
        ListView list = editor.findViewById(R.id.settingsList);
        // Each row is built from the adapter to read its header; rows with no settingHeader view
        // are skipped, and with no matching caption no editor dialog is opened.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.settingHeader);
            if (header != null && caption.equals(header.getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        // The row click opens the editor dialog under the setting_editor tag.
        GenericDialogFragment d = (GenericDialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(DialogStore.dialogLayers.setting_editor.tag);
        d.dialogEditText1.setText(text);
        d.dialogButton3.performClick();
    }

    @Test
    public void aPasswordTypedInTheServerEditorLogsInWithoutADialog() throws Exception {
        server = new RfbTestServer("secret");
        // Main is built directly rather than through storedServer, so the entry is made only
        // through the editor.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.mainFab).performClick();
        // The first item of the fab's dialog starts the settings editor for a result, captured
        // next.
        dialog(DialogStore.dialogLayers.connecting).dialogList.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, edit.intent).setup();
        SettingsActivity editor = screen.get();
        type(editor, "Address", "127.0.0.1");
        type(editor, "Port", String.valueOf(server.port()));
        type(editor, "Password", "secret");
        // Home ends the editor; its result and intent are then passed to main by hand with
        // receiveResult.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        screen.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // Connects to the first stored entry, taken to be the one just saved.
        Dispatcher.shared().uiConnectClick(((RFBSettings) ServerListWrapper.getServerList().allStoredServers().objectAtIndex(0)).serverUid());
        openViewer();
        assertNull(dialog(DialogStore.dialogLayers.connecting));
    }

    @Test
    public void theViewerAFinishedConnectionOpensIsNotCoveredByTheMasterPasswordPrompt() throws Exception {
        ActivityTracker.sActivityTracker.clear();  // as in a new process: no activity of an earlier test
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE).edit().putBoolean("initialAsk", false).commit();
        NString uid = storedServer("secret", "secret");
        // the app is unlocked; the user leaves it while the connection is being made
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefsSecurityMasterPassword", "master").commit();
        Dispatcher.shared().uiConnectClick(uid);
        Viewer v = openViewer();
        // A condition that is already true idles the main looper once, so any posted prompt would
        // be attached before the check.
        waitFor(() -> true);
        assertNull(v.getSupportFragmentManager().findFragmentByTag(DialogStore.dialogLayers.masterPassword.tag));
    }

    @Test
    public void aTypedLoginThatFailsAfterAnAutomaticOneKeepsStoredCredentialsThatWereNotSent() throws Exception {
        Viewer v = connected();
        v.disconnect(null, false);
        // The viewer is torn down and main resumed so the next connect's dialogs appear on main.
        viewer.pause().stop().destroy();
        main.restart().resume();
        // a second entry for the same server, with stored credentials of a type the server does not offer
        RFBSettings other = (RFBSettings) ServerListWrapper.getServerList().allStoredServers().objectAtIndex(0).copy();
        other.setServerUid(NString.stringWithJString("OTHER"));
        other.setSecurityType(19);
        other.setValueForKey(NString.stringWithJString("plainUsername"), NString.stringWithJString("plainUsername"));
        // "kept" goes under the plainPassword key and is checked unchanged at the end.
        other.setValueForKey(NString.stringWithJString("kept"), NString.stringWithJString("plainPassword"));
        ServerListWrapper.getServerList().storeSettings(other);

        Dispatcher.shared().uiConnectClick(other.serverUid());
        // Instead of logging in with the stored type, the connect prompts for a VNC password.
        GenericDialogFragment d = waitForDialog("Enter VNC Password");
        d.dialogEditText1.setText("typed wrong");
        d.dialogButton3.performClick();
        waitForDialog("Error");
        // The typed password failed, yet the plain password, never sent, must survive.
        assertEquals("kept", stored(other.serverUid()).plainPassword().jString());
    }

    @Test
    public void wrongStoredPasswordShowsTheServersReasonAndClearsTheStoredCredentials() throws Exception {
        // The stored password does not match, so the automatic login fails with no prompt.
        NString uid = storedServer("secret", "wrong");
        Dispatcher.shared().uiConnectClick(uid);

        GenericDialogFragment d = waitForDialog("Error");
        assertTrue(d.dialogMessage.getText().toString().contains("Authentication failed"));
        assertNull(Dispatcher.shared().jConnection());
        assertNull(stored(uid).vncPassword());
        d.dialogButton3.performClick();
        // Closing the error must remove the connecting dialog; waitFor fails the test after ten
        // seconds otherwise.
        waitFor(() -> dialog(DialogStore.dialogLayers.connecting) == null);
    }
}
