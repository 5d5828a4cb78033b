/*
 * Exports and imports servers through the drawer's Export/Import dialog and the app's own folder
 * picker, and through the share menu. Setup marks the storage ask as answered, grants both storage
 * permissions, creates the FileProvider, sets up MainActivity and keeps the shared server list.
 * pickFolderFor plays the picker by hand: it builds FileDialog from the captured intent, taps the
 * folder, presses Select, then delivers the result to the stopped main activity and resumes it.
 */
package com.evnezo.android.remotix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.widget.ListView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.FileDialog;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * Kept as a controller, so that the main activity can be stopped while the picker runs and
     * restarted afterwards.
     */
    private ActivityController<MainActivity> main;
    private RFBServerList list;

    @Before
    public void setUp() {
        // the user has answered the first storage ask and granted it
        RuntimeEnvironment.getApplication().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("initialAsk", false).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the app's FileProvider from the provider entry found by the package name plus
        // ".fileprovider", so that content URIs for shared files can be opened.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", PackageManager.GET_META_DATA));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        list = ServerListWrapper.getServerList();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NString s(String text) {
        return NString.stringWithJString(text);
    }

    private String store(String name, String address, String password) {
        // A VNC server with security type 2 and a password, so the export can be checked for
        // leaving the password out. The method returns the server's uid for later lookups.
        RFBServerSettings settings = RFBServerSettings.settingsWithAddress(s(RFBServerSettings.kRXConnectionTypeVNC), s(name), s(address));
        ((RFBSettings) settings).setSecurityType(2);
        ((RFBSettings) settings).setVncPassword(s(password));
        list.storeSettings(settings);
        return settings.serverUid().jString();
    }

    private GenericDialogFragment dialog() {
        return (GenericDialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(DialogStore.dialogLayers.universal.tag);
    }

    /** Export/Import in the drawer, the given button, then the app's folder picker: folder. */
    private void pickFolderFor(String button, File folder) {
        DrawerTest.tap(main.get(), MainDrawerMenuAdapter.menuItem.itemImportExport);
        GenericDialogFragment d = dialog();
        (button.equals("Import") ? d.dialogButton3 : d.dialogButton1).performClick();
        // Robolectric records the request without launching it, so the test builds the FileDialog
        // itself from this intent.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(FileDialog.class.getName(), request.intent.getComponent().getClassName());

        main.pause().stop();
        ActivityController<FileDialog> pickerController = Robolectric.buildActivity(FileDialog.class, request.intent).setup();
        FileDialog picker = pickerController.get();
        ListView entries = picker.findViewById(R.id.fileDialogList);
        // Folder rows end with "/". If the folder is missing, nothing is tapped and Select returns
        // the start folder.
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItemAtPosition(i).equals(folder.getName() + "/")) {
                entries.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.fileDialogSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        pickerController.pause().stop().destroy();
        // The result is delivered while main is stopped; restart and resume then let it handle the
        // result, and idle runs the export or import.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        main.restart().resume();
        idle();
    }

    @Test
    public void exportWritesOneFilePerServerWithoutCredentialsAndImportReadsThemBack() throws Exception {
        // Two servers give the two files and the "2 servers processed" toast.
        String office = store("Office", "10.0.0.1", "secret");
        store("Lab", "10.0.0.2", "secret");
        File folder = new File(Environment.getExternalStorageDirectory(), "servers");
        folder.mkdirs();

        pickFolderFor("Export", folder);
        assertEquals("2 servers processed", ShadowToast.getTextOfLatestToast());
        // Each server is written to a file named after it, with the .rxserver extension.
        String exported = new String(Files.readAllBytes(new File(folder, "Office.rxserver").toPath()), StandardCharsets.UTF_8);
        assertTrue(exported.contains("10.0.0.1"));
        assertFalse(exported.contains("secret"));
        assertTrue(new File(folder, "Lab.rxserver").exists());

        list.removeServer(s(office));
        // Lab is still stored, so a count of 2 shows that Office came back and Lab was not added
        // twice.
        pickFolderFor("Import", folder);
        assertEquals("2 servers processed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.allStoredServers().count());
        assertEquals("10.0.0.1", list.findServer(s(office)).address().jString());
        // Office had its password stored before; after the round trip it has none.
        assertNull(((RFBSettings) list.findServer(s(office))).vncPassword());
    }

    @Test
    public void sharedServerFilesOpenWithTheAppAreImported() throws Exception {
        String office = store("Office", "10.0.0.1", "secret");
        // The first menu item shares the stored servers: a chooser wrapping SEND_MULTIPLE with one
        // content URI, since one server is stored.
        shadowOf(main.get()).clickMenuItem(Menu.FIRST);
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("content", files.get(0).getScheme());

        list.removeServer(s(office));
        // Opening the shared file with the app arrives as a new VIEW intent and should re-add
        // Office under its own uid.
        main.newIntent(new Intent(Intent.ACTION_VIEW, files.get(0)));
        idle();
        assertEquals("Server is imported", ShadowToast.getTextOfLatestToast());
        assertEquals("Office", list.findServer(s(office)).name().jString());

        // An empty .rxserver file must fail the import with a toast.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(File.createTempFile("broken", ".rxserver"))));
        idle();
        assertEquals("Server import failed", ShadowToast.getTextOfLatestToast());
    }
}
