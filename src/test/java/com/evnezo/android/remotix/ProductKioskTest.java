/*
 * Drives the kiosk build's start screen and checks its labels, the licence dialog that refuses
 * use, a settings round trip, and the help and connect buttons. The single test runs as one
 * sequence. AppStart.launch brings up the kiosk activity, and the licence and notice dialogs are
 * closed. The settings helper then opens SettingsActivity from the intent the kiosk started and
 * reads its rows, and the editor's result is passed back to the kiosk with receiveResult. Intents
 * the kiosk starts queue on its shadow, so each step must pop the intent it caused before a later
 * step reads the queue.
 */
package com.evnezo.android.remotix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnezo.android.kiosk.KioskActivity;
import com.evnezo.android.kiosk.KioskViewer;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk product (application id com.evnezo.android.remotix_kiosk, run by build/test-products.sh). */
@RunWith(RobolectricTestRunner.class)
public class ProductKioskTest {
    private KioskActivity kiosk;

    /**
     * Reads the text of the kiosk view with that id; the view must be a TextView or the cast
     * throws.
     */
    private String text(int id) {
        return ((TextView) kiosk.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the dialog on a layer by that layer's fragment tag; null when no dialog of that
     * layer is up.
     */
    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        return (GenericDialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag(layer.tag);
    }

    /** The editor the kiosk's Settings opens, its rows shown as "caption: value" in rows. */
    private ActivityController<SettingsActivity> settings(List<String> rows) {
        kiosk.findViewById(R.id.settingsRoot).performClick();
        // peekNextStartedActivity leaves the intent queued, so the caller must pop it later with
        // getNextStartedActivity, as the test does before reading the help link.
        ActivityController<SettingsActivity> editor = Robolectric.buildActivity(SettingsActivity.class, shadowOf(kiosk).peekNextStartedActivity()).setup();
        ListView list = editor.get().findViewById(R.id.settingsList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView caption = row.findViewById(R.id.settingHeader);
            TextView value = row.findViewById(R.id.settingValue);
            // A row without a header adds an empty string, and a row with an empty value adds its
            // caption alone. Any other row gives a line such as "Name: VNC Kiosk".
            rows.add(caption == null ? "" : caption.getText() + (value != null && value.length() > 0 ? ": " + value.getText() : ""));
        }
        return editor;
    }

    @Test
    public void kioskScreenWithTheLicenceRefused() throws Exception {
        // The cast holds only when this build's launch ends on the kiosk activity.
        kiosk = (KioskActivity) AppStart.launch();
        assertEquals("Connect", text(R.id.connectLabel));
        assertEquals("Settings", text(R.id.settingsLabel));
        assertEquals("Help", text(R.id.helpLabel));
        assertEquals("Remotix Lite 6.2.1 (827)", text(R.id.info));
        assertEquals("Use three finger tap to show or hide top toolbar", text(R.id.hint));
        // The viewer action string must resolve to the kiosk's own viewer activity.
        assertEquals(KioskViewer.class.getName(), kiosk.getPackageManager()
                .resolveActivity(new Intent(kiosk.getString(R.string.openViewer)), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        GenericDialogFragment licence = dialog(DialogStore.dialogLayers.licensing);
        assertEquals("Application is not licensed. Please purchase it on Google Play", licence.dialogMessage.getText().toString());

        // "Google Play" closes the dialog; this host has no store app, and its notice is closed too
        licence.dialogButton3.performClick();
        AppStart.settle();
        assertNull(dialog(DialogStore.dialogLayers.licensing));
        dialog(DialogStore.dialogLayers.universal).dialogButton3.performClick();

        // Settings with no server: the editor of a new "VNC Kiosk", saved as the kiosk's server
        List<String> rows = new ArrayList<>();
        ActivityController<SettingsActivity> editor = settings(rows);
        SettingsActivity screen = editor.get();
        assertTrue(rows.toString(), rows.contains("Name: VNC Kiosk"));
        ListView list = screen.findViewById(R.id.settingsList);
        int address = rows.indexOf("Address: Host name or IP address");
        // Clicking the Address row opens the setting editor on the setting_editor layer, where the
        // new address is typed and confirmed.
        list.performItemClick(list.getAdapter().getView(address, null, list), address, address);
        GenericDialogFragment edit = (GenericDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DialogStore.dialogLayers.setting_editor.tag);
        edit.dialogEditText1.setText("127.0.0.1");
        edit.dialogButton3.performClick();
        // Back leaves the editor, which sets its result; idling the main looper runs whatever it
        // posted before the activity is torn down.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        editor.pause().stop().destroy();
        // Pops the intent the first settings call only peeked, and hands the editor's result code
        // and data back to the kiosk so it keeps the server.
        shadowOf(kiosk).receiveResult(shadowOf(kiosk).getNextStartedActivity(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        rows.clear();
        // Opening Settings a second time shows whether the name and the new address were kept.
        settings(rows).pause().stop().destroy();
        assertTrue(rows.toString(), rows.contains("Name: VNC Kiosk") && rows.contains("Address: 127.0.0.1"));
        // Drops the second editor's intent, so the help check below reads the intent that help
        // started.
        shadowOf(kiosk).getNextStartedActivity();

        kiosk.findViewById(R.id.helpRoot).performClick();
        assertEquals("http://www.vendor.example/help/vnc-kiosk", shadowOf(kiosk).getNextStartedActivity().getDataString());

        // Connect: the licence dialog again, and no connection
        kiosk.findViewById(R.id.connectRoot).performClick();
        AppStart.settle();
        assertEquals("License validation", dialog(DialogStore.dialogLayers.licensing).dialogHeader.getText().toString());
        // Without a licence, connect brings the licence dialog back and no connecting dialog
        // appears.
        assertNull(dialog(DialogStore.dialogLayers.connecting));
    }
}
