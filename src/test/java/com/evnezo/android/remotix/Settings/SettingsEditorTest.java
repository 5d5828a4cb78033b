/*
 * Drives the settings screens under Robolectric by starting them the way the app does and then
 * reading and clicking their rows. Each screen test calls a SettingsScreenDirector.GoEdit entry on
 * a bare host Activity, takes the Intent that call started, and builds a SettingsActivity from it.
 * The helpers read the list as "caption: value" strings, click rows by caption, fill in or pick in
 * the editor dialog found by its fragment tag, and press back. Tests check the rows, the toasts
 * and, after MainActivity.onActivityResult, the server list. The last test calls ModelUtils
 * directly on an RXSettingsModelWrapper, with no screen.
 */
package com.evnezo.android.remotix.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.MainActivity;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RDPSettings;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXSettingsModelWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server editor and the app preferences screen, run through SettingsScreenDirector and SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEditorTest {
    /**
     * Wraps a Java string as the NString that the server list lookups and settings keys take.
     */
    private static NString ns(String s) {
        return NString.stringWithJString(s);
    }

    /** Activities of the test, destroyed after it so that the app's activity tracker forgets them. */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    /**
     * Tears down in list order. open() puts each settings screen at index 0, so screens are
     * destroyed before the host that started them.
     */
    @After
    public void destroyActivities() {
        for (ActivityController<?> a : activities) {
            a.pause().stop().destroy();
        }
    }

    /**
     * The host is only a launcher: GoEdit calls start activities from it, and Robolectric records
     * those starts rather than running them.
     */
    private Activity host() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        activities.add(host);
        return host.get();
    }

    private SettingsActivity open(Activity host) {
        // Takes the oldest start recorded on this host, so each open() must follow the GoEdit call
        // whose screen it is meant to build.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Put first so that destroyActivities ends it before its host.
        activities.add(0, screen);
        return screen.get();
    }

    /** Each row as its caption, with ": value" when it shows one. */
    private static List<String> rows(SettingsActivity screen) {
        // Builds every row through the adapter with no recycled view, so rows that are not on
        // screen are read too.
        ListView list = screen.findViewById(R.id.settingsList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView value = row.findViewById(R.id.settingValue);
            // A row carries one of two header ids, and the caption is read from whichever one the
            // row has.
            String caption = ((TextView) row.findViewById(row.findViewById(R.id.settingHeader) != null
                    ? R.id.settingHeader : R.id.settingsHeader)).getText().toString();
            // A value is appended only when its view is visible and not empty. For example, "Port"
            // with "5900" becomes "Port: 5900", while the switch row "Use SSH tunnel" stays bare.
            rows.add(value != null && value.getVisibility() == View.VISIBLE && value.length() > 0
                    ? caption + ": " + value.getText() : caption);
        }
        return rows;
    }

    public static void tap(SettingsActivity screen, String caption) {
        ListView list = screen.findViewById(R.id.settingsList);
        List<String> rows = rows(screen);
        for (int i = 0; i < rows.size(); i++) {
            // Matches the whole caption or the caption followed by ": ", and the first such row
            // wins. So "Name" finds "Name: New Server" but not "SSH user name: ...".
            if (rows.get(i).equals(caption) || rows.get(i).startsWith(caption + ": ")) {
                // Clicks with a freshly built row view and passes the position as the id as well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails with the full row list so that the message shows what the screen held.
        throw new AssertionError("no row " + caption + " in " + rows);
    }

    private static GenericDialogFragment editor(SettingsActivity screen) {
        // Looked up again on every call, because each tap opens a new dialog under the same
        // setting_editor tag.
        return (GenericDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DialogStore.dialogLayers.setting_editor.tag);
    }

    /** Types text into the open edit dialog and presses OK. */
    private static void enter(SettingsActivity screen, String text) {
        editor(screen).dialogEditText1.setText(text);
        editor(screen).dialogButton3.performClick();
    }

    /** Picks the entry of the open list dialog and presses OK. */
    public static void choose(SettingsActivity screen, int position) {
        // The list dialog's entry is clicked with no view, by position only.
        editor(screen).dialogList.performItemClick(null, position, position);
        editor(screen).dialogButton3.performClick();
    }

    public static boolean back(SettingsActivity screen) {
        // Sends only the key-up of BACK, which is what SettingsActivity handles, then idles the
        // main looper so that toasts and the finish it posts have run.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // False means the screen refused to close, for example when a validation toast was shown.
        return screen.isFinishing();
    }

    @Test
    public void addAndEditServer() {
        Activity host = host();
        // A null settings object opens the editor for a new server, so every row shows its default
        // or its prompt text.
        SettingsScreenDirector.GoEdit.ServerSettings(host, null, false, false);
        SettingsActivity screen = open(host);

        List<String> rows = rows(screen);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Server", "Name: New Server", "Connection type: VNC",
                "Address: Host name or IP address", "Port: 5900", "Password: VNC password", "Host OS: Auto",
                "Use SSH tunnel", "Keyboard: Auto", "Store thumbnail")));

        // an empty address is refused with a message, and the screen stays
        assertFalse(back(screen));
        // back() has already idled, so the refusal toast is the latest one.
        assertEquals("Please enter the server address", ShadowToast.getTextOfLatestToast());

        tap(screen, "Name");
        enter(screen, "Office");
        tap(screen, "Address");
        // The spaces around the address are gone in the stored value checked below.
        enter(screen, " 127.0.0.1 ");
        // Turning the switch on adds the SSH rows. Back is then refused until the SSH user name is
        // filled, and turning the switch off again removes those rows.
        tap(screen, "Use SSH tunnel");
        assertTrue(rows(screen).containsAll(Arrays.asList("SSH host: SSH server", "SSH port: 22",
                "SSH user name: SSH user name", "SSH authentication: Password", "SSH password: SSH password")));
        assertFalse(back(screen));
        assertEquals("Please enter the SSH user name", ShadowToast.getTextOfLatestToast());
        tap(screen, "Use SSH tunnel");
        assertFalse(rows(screen).contains("SSH port: 22"));

        // With the SSH rows gone and an address set, back closes the screen with RESULT_OK.
        assertTrue(back(screen));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The editor does not store anything itself: the server is added to the list only when its
        // result goes through MainActivity.onActivityResult with the server-edit request code.
        MainActivity.onActivityResult(host, "test", RemotixApp.ACTIVITY_REQUESTCODE_SERVER_EDIT, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // The server is found by the new name "Office", which shows that the name entered through
        // the dialog was kept.
        RFBServerSettings stored = ServerListWrapper.getServerList().storedServerWithName(ns("Office"));
        assertNotNull(stored);
        assertTrue(stored.isStored());
        assertEquals("127.0.0.1", stored.address().jString());
        assertEquals(5900, stored.port());

        // editing the stored server replaces it; another connection type brings its default port
        SettingsScreenDirector.GoEdit.ServerSettings(host, (RFBServerSettings) stored.copy(), false, false);
        // The stored copy opens with its saved address, not the prompt text.
        screen = open(host);
        assertTrue(rows(screen).contains("Address: 127.0.0.1"));
        tap(screen, "Name");
        enter(screen, "Office 2");
        tap(screen, "Connection type");
        // Entry 1 of the Connection type list is RDP, and choosing it resets the port from 5900 to
        // 3389.
        choose(screen, 1);
        assertTrue(rows(screen).toString(), rows(screen).containsAll(Arrays.asList("Connection type: RDP", "Port: 3389")));
        assertTrue(back(screen));
        MainActivity.onActivityResult(host, "test", RemotixApp.ACTIVITY_REQUESTCODE_SERVER_EDIT, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // After the rename the old name is gone, rather than a second entry being added.
        assertNull(ServerListWrapper.getServerList().storedServerWithName(ns("Office")));
        RFBServerSettings edited = ServerListWrapper.getServerList().storedServerWithName(ns("Office 2"));
        // The same serverUid is kept while the stored object becomes RDPSettings, so an edit
        // replaces the entry in place even across connection types.
        assertEquals(stored.serverUid().jString(), edited.serverUid().jString());
        assertTrue(edited instanceof RDPSettings);
    }

    @Test
    public void emptyRowsOfANewScannerShowItsPrompts() {
        Activity host = host();
        // A null scanner opens a new one, and its empty text rows show their prompts as values.
        SettingsScreenDirector.GoEdit.ScannerSettings(host, null, false);
        List<String> rows = rows(open(host));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Name: Scanner name",
                "Start address: First IP address", "End address: Last IP address")));
    }

    @Test
    public void appPreferences() {
        Activity host = host();
        SettingsScreenDirector.GoEdit.ApplicationSettings(host);
        SettingsActivity screen = open(host);

        List<String> rows = rows(screen);
        // The preferences screen has 17 rows in all, section headers included.
        assertEquals(17, rows.size());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Server list settings", "Sort mode: By Name",
                "Invert scroll", "Scroll sensitivity: Medium", "Master password: Not Set")));

        // The switch writes its preference at once: the value is set before back is pressed.
        tap(screen, "Invert scroll");
        assertTrue(RXSharedPreferences.isScrollInverted(RuntimeEnvironment.getApplication()));
        assertTrue(back(screen));
        // Closing the preferences screen gives RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void modelConversionsThroughModelUtils() {
        // An RDP server named "Desk" with an empty address, so the model holds the rdp.* keys.
        RXSettingsModelWrapper wrapper = new RXSettingsModelWrapper(
                RFBServerSettings.settingsWithAddress(ns("connectionTypeRDP"), ns("Desk"), ns("")));
        // The model mixes types: a section header comes as a HashMap, and setting rows come as
        // their key strings, which is why plain keys can be searched with containsAll.
        Object[] rows = ModelUtils.getModel(wrapper, 0, false, false).jObjectArray();
        assertTrue(rows[0] instanceof HashMap);
        assertEquals("sectionHeader", ModelUtils.item.getRXSettingType(wrapper, rows[0]));
        List<Object> keys = Arrays.asList(rows);
        assertTrue(keys.containsAll(Arrays.asList("rdp.username", "rdp.password", "rdp.domain", "rdp.performanceProfile")));
        // categoryUID is absent from this model, so it has no row.
        assertFalse(keys.contains("categoryUID"));

        assertEquals(Arrays.asList("Auto", "Windows", "macOS", "Linux"),
                Arrays.asList(ModelUtils.item.list.getStrings(wrapper, "hostOS")));
        // Selecting index 3 is read back both as position 3 and, with the display flag true, as
        // "Linux".
        ModelUtils.item.list.setSingleSelected(wrapper, "hostOS", 3);
        assertEquals(3, ModelUtils.item.list.getPosition(wrapper, "hostOS"));
        assertEquals("Linux", ModelUtils.item.getStringValue(wrapper, "hostOS", true));

        // With the third argument true the model also has viewerBackground, which offers 8 image
        // entries when no entry is selected (-1).
        Object[] live = ModelUtils.getModel(wrapper, 0, true, false).jObjectArray();
        assertTrue(Arrays.asList(live).contains("viewerBackground"));
        assertEquals(8, ModelUtils.item.list.getImageSelectEntries(wrapper, "viewerBackground", -1).length);
    }
}
