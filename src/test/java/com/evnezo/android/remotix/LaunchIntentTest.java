package com.evnezo.android.remotix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchIntentTest {
    /** Nothing listens there: the connection starts, and its failure comes later. */
    private static final int CLOSED_PORT = 5999;

    private ActivityController<MainActivity> main;
    private String office;

    @Before
    public void setUp() {
        // commit() writes synchronously, so the flag is in the preferences before MainActivity is
        // built further down.
        RuntimeEnvironment.getApplication().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("initialAsk", false).commit();
        RFBServerSettings settings = RFBServerSettings.settingsWithAddress(s(RFBServerSettings.kRXConnectionTypeVNC), s("Office"), s("127.0.0.1"));
        settings.setPort(CLOSED_PORT);
        // The server is stored before the activity exists, and its uid is kept as a Java string
        // for the comparisons in each test.
        ServerListWrapper.getServerList().storeSettings(settings);
        office = settings.serverUid().jString();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work that activity setup posted to the main looper, so each test starts from a
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The Dispatcher is a process-wide singleton, so its connection and dialogs must be
        // dropped here or the next test would start with them.
        Dispatcher.shared().dropConnectionAndDialogs();
    }

    private static NString s(String text) {
        return NString.stringWithJString(text);
    }

    /**
     * Looks the fragment up by the layer's tag; the result is null when that layer shows nothing,
     * and the cast assumes a GenericDialogFragment.
     */
    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        return (GenericDialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(layer.tag);
    }

    /** Opens the app with the intent and returns the settings it started connecting with (null: none). */
    private RFBServerSettings launch(Intent intent) {
        // newIntent hands the intent to the already running activity rather than building a new
        // one.
        main.newIntent(intent);
        // Reads the Dispatcher straight after delivery, so null means the intent started no
        // connection.
        return Dispatcher.shared().getStoredSettings();
    }

    private RFBServerSettings launch(String url) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Test
    public void launcherShortcutsFromThePickerAndTheHistoryConnect() {
        // The picker is started the way a launcher asks for a shortcut, and its list holds the
        // single stored server.
        ActivityController<ShortcutsPicker> picker = Robolectric.buildActivity(ShortcutsPicker.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
        ListView servers = picker.get().findViewById(R.id.shortcutsList);
        assertEquals(1, servers.getCount());
        assertEquals("Office", servers.getItemAtPosition(0));
        servers.performItemClick(null, 0, 0);
        Intent created = shadowOf(picker.get()).getResultIntent();
        assertEquals("Office", created.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent fromPicker = created.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("rxshortcut://remotix/" + office, fromPicker.getDataString());
        picker.pause().stop().destroy();

        // Adding Office to the connection history is what must publish the one dynamic shortcut
        // checked next.
        ServerListWrapper.getServerList().addToConnectionHistory(s(office));
        List<ShortcutInfo> dynamic = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, dynamic.size());
        assertEquals("Office", dynamic.get(0).getShortLabel().toString());
        assertEquals(office, launch(dynamic.get(0).getIntent()).serverUid().jString());
        assertNotNull(dialog(DialogStore.dialogLayers.connecting));
    }

    @Test
    public void urlsConnectToANewUnsavedServer() {
        // A URL with a host and port builds new settings on the fly: they are not stored, and the
        // doNotSaveSettings flag is set true.
        RFBServerSettings vnc = launch("vnc://127.0.0.1:" + CLOSED_PORT);
        assertEquals("127.0.0.1", vnc.address().jString());
        assertEquals(CLOSED_PORT, vnc.port());
        assertFalse(vnc.isStored());
        assertTrue(((NNumber) vnc.valueForKey(s("settings.doNotSaveSettings"))).boolValue());
        assertNotNull(dialog(DialogStore.dialogLayers.connecting));
        // Drops the first connection so the second launch starts from an empty Dispatcher.
        Dispatcher.shared().dropConnectionAndDialogs();

        RFBServerSettings remotix = launch("remotix://localhost:" + CLOSED_PORT);
        assertEquals("localhost", remotix.address().jString());
        assertEquals(RFBServerSettings.kRXConnectionTypeVNC, remotix.connectionType().jString());
    }

    @Test
    public void storedUrlConnectsToTheServerOfThatName() {
        assertEquals(office, launch("remotix://stored?byName=Office").serverUid().jString());
    }

    @Test
    public void badUrlsShowTheAlert() {
        assertNull(launch("vnc://"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error", dialog(DialogStore.dialogLayers.universal).dialogHeader.getText().toString());
        assertEquals("No server address in the URL vnc://", dialog(DialogStore.dialogLayers.universal).dialogMessage.getText().toString());

        // A byName that matches no stored server also starts nothing, and its alert message quotes
        // the missing name.
        assertNull(launch("remotix://stored?byName=Nobody"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The server 'Nobody' not found", dialog(DialogStore.dialogLayers.universal).dialogMessage.getText().toString());
    }
}
