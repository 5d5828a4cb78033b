/*
 * Exercises the stored server list through MainActivity and the shared RFBServerList. It covers
 * adding, editing, moving and deleting servers, categories and nearby scanners, as well as
 * thumbnails, sorting, search and connection history. Changes are made the way the app commits
 * them. Either a settings object is put in RemotixApp.editScreenModelWrapper and the static
 * MainActivity.onActivityResult is called with an edit request code and RESULT_OK, or a
 * DialogStore dialog is shown and its buttons pressed. Work posted to the main looper is run with
 * idle before the list or its views are read.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.SettingsActivity;
import com.evnezo.android.remotix.Settings.SettingsEditorTest;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXSettingsModelWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * The list that ServerListWrapper hands to every part of the app.
     */
    private RFBServerList list;

    @Before
    public void setUp() {
        // the user has answered the first storage ask
        RuntimeEnvironment.getApplication().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("initialAsk", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        idle();
        list = ServerListWrapper.getServerList();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NString s(String text) {
        return NString.stringWithJString(text);
    }

    /**
     * Passes null through so assertNull can check missing values.
     */
    private static String j(NString text) {
        return text == null ? null : text.jString();
    }

    /** A new server committed from its editor, as MainActivity.onActivityResult does it. */
    private String store(String name, String address) {
        RFBServerSettings settings = RFBServerSettings.settingsWithAddress(s("connectionTypeVNC"), s(name), s(address));
        // Puts the new server in the main category, so it shows under the first header.
        settings.setCategoryUID(list.mainCategoryUID());
        RemotixApp.editScreenModelWrapper = new RXSettingsModelWrapper(settings);
        // With the server edit request code and RESULT_OK, the activity commits the wrapper's
        // settings to the list.
        MainActivity.onActivityResult(activity, "test", RemotixApp.ACTIVITY_REQUESTCODE_SERVER_EDIT, Activity.RESULT_OK, new Intent());
        idle();
        return j(settings.serverUid());
    }

    private RXNetScanner category(int index) {
        // Stored categories are scanners; index 0 is the main category until a test reorders them.
        return (RXNetScanner) list.storedScanners().objectAtIndex(index);
    }

    /**
     * Returns the adapter of the server list fragment the activity shows, and fails the test if no
     * such fragment is attached.
     */
    private MainServerListAdapter storedListAdapter() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainServerListFragment) {
                return ((MainServerListFragment) f).getServerListAdapter();
            }
        }
        throw new AssertionError("no server list");
    }

    /** The server names the stored list shows, top down, and the message of a category that shows one. */
    private List<String> shown() {
        idle();
        // Only rows the RecyclerView has laid out are read.
        RecyclerView rows = activity.findViewById(R.id.serverlistRecyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.serverName);
            TextView message = rows.getChildAt(i).findViewById(R.id.scannerEmptyMessage);
            // A row with a server name is a server. A row without one is a category header,
            // counted only when its empty message is visible.
            if (name != null) {
                shown.add(name.getText().toString());
            } else if (message.isShown()) {
                shown.add(message.getText().toString());
            }
        }
        return shown;
    }

    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        return (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(layer.tag);
    }

    private String addCategory(String name) {
        // Passing null asks for a new category; the dialog shows on the server_list_util layer.
        DialogStore.showEnterCategoryName(null);
        GenericDialogFragment d = dialog(DialogStore.dialogLayers.server_list_util);
        d.dialogEditText1.setText(name);
        d.dialogButton3.performClick();
        idle();
        // Takes the last stored scanner as the new one, so a new category must be appended at the
        // end.
        return j(category(list.storedScanners().count() - 1).scannerUid());
    }

    @Test
    public void addEditAndDeleteAServer() {
        // The item count includes header rows, so the test compares the change rather than a fixed
        // number.
        int rows = storedListAdapter().getItemCount();
        String uid = store("Office", "127.0.0.1");
        assertEquals(rows + 1, storedListAdapter().getItemCount());

        // A copy is edited and committed the same way; the count staying 1 shows the edit replaced
        // the record instead of adding one.
        RFBServerSettings edited = (RFBServerSettings) list.findServer(s(uid)).copy();
        edited.setName(s("Office Mac"));
        RemotixApp.editScreenModelWrapper = new RXSettingsModelWrapper(edited);
        MainActivity.onActivityResult(activity, "test", RemotixApp.ACTIVITY_REQUESTCODE_SERVER_EDIT, Activity.RESULT_OK, new Intent());
        assertEquals(1, list.allStoredServers().count());
        assertEquals("Office Mac", j(list.findServer(s(uid)).name()));

        DialogStore.showDeleteStoredServer(s(uid));
        // The third button confirms the delete.
        dialog(DialogStore.dialogLayers.server_list_util).dialogButton3.performClick();
        idle();
        assertNull(list.findServer(s(uid)));
        assertEquals(rows, storedListAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedThumbnailShowsInTheList() {
        String uid = store("Office", "127.0.0.1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        list.saveThumbnail(NData.dataWithByteArray(png.toByteArray()), list.findServer(s(uid)));
        // A second activity builds the list anew, and that is when the saved thumbnail is loaded
        // into its rows.
        RecyclerView rows = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.serverlistRecyclerView);
        // Polls until a server row shows a bitmap of the saved width, 64.
        VncHarness.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(i));
                if (h instanceof MainServerListAdapter.ServerViewHolder
                        && ((MainServerListAdapter.ServerViewHolder) h).screenshot.getDrawable() instanceof BitmapDrawable) {
                    return ((BitmapDrawable) ((MainServerListAdapter.ServerViewHolder) h).screenshot.getDrawable()).getBitmap().getWidth() == 64;
                }
            }
            return false;
        });
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletShowsTheEmptyMessageOfTheSelectedCategory() {
        TextView message = activity.findViewById(R.id.emptyMessage);
        assertTrue(message.isShown());
        assertEquals("No servers yet", message.getText().toString());
    }

    @Test
    public void moveAServerByMenuAndByDrag() {
        String uid = store("Office", "127.0.0.1");
        String second = addCategory("Home");

        DialogStore.showMoveStored(s(uid));
        GenericDialogFragment d = dialog(DialogStore.dialogLayers.universal);
        // Item 1 in the move list is the second category, the Home one created above.
        d.dialogList.performItemClick(null, 1, 1);
        idle();
        assertEquals(second, j(list.findServer(s(uid)).categoryUID()));

        // rows: 0 Main header, 1 Home header, 2 the server; drag it up into Main
        MainServerListAdapter adapter = new MainServerListAdapter(ServerListWrapper.listMode.allStored);
        // dragMove returns true when it takes the move, after which the server belongs to Main.
        assertTrue(adapter.dragMove(2, 0));
        assertEquals(j(list.mainCategoryUID()), j(list.findServer(s(uid)).categoryUID()));
        // Main holds exactly this server again.
        assertEquals(1, category(0).serversFiltered().count());
    }

    @Test
    public void collapseACategory() {
        store("Office", "127.0.0.1");
        MainServerListAdapter adapter = new MainServerListAdapter(ServerListWrapper.listMode.allStored);
        // One header row for Main plus the one server.
        assertEquals(2, adapter.getItemCount());
        // Clicking the header collapses Main, leaving only the header; the call returns true when
        // it handled the click.
        assertTrue(ServerListWrapper.scannerRootClicked(list.mainCategoryUID()));
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void sortInThePreferencesAndSearchInTheToolbar() {
        store("bravo", "10.0.0.1");
        store("Alpha", "10.0.0.3");
        store("charlie", "10.0.0.2");
        // The default order is by name ignoring case, so Alpha comes before bravo.
        assertEquals(Arrays.asList("Alpha", "bravo", "charlie"), shown());

        DrawerTest.tap(activity, MainDrawerMenuAdapter.menuItem.itemSettings);
        SettingsActivity prefs = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SettingsEditorTest.tap(prefs, "Sort mode");
        SettingsEditorTest.choose(prefs, 1);
        assertTrue(SettingsEditorTest.back(prefs));
        // Pausing and resuming makes the activity show the list with the new setting.
        main.pause().resume();
        assertEquals(Arrays.asList("bravo", "charlie", "Alpha"), shown());

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.mainToolbar)).getMenu().findItem(R.id.mainMenuSearch).getActionView();
        // Search ignores case, so CHAR matches charlie.
        search.setQuery("CHAR", false);
        assertEquals(Arrays.asList("charlie"), shown());
        search.setQuery("nothing", false);
        // With no match, only the category's message for an empty search is left.
        assertEquals(Arrays.asList("No servers match the search"), shown());
    }

    @Test
    public void addRenameReorderAndDeleteCategories() {
        String home = addCategory("Home");
        // Main plus the new Home.
        assertEquals(2, list.storedScanners().count());
        assertEquals("Home", j(category(1).localizedName()));

        // Passing the uid opens the dialog filled with the current name, and confirming renames
        // the category.
        DialogStore.showEnterCategoryName(s(home));
        GenericDialogFragment d = dialog(DialogStore.dialogLayers.server_list_util);
        assertEquals("Home", d.dialogEditText1.getText().toString());
        d.dialogEditText1.setText("Lab");
        d.dialogButton3.performClick();
        assertEquals("Lab", j(list.scannerByUID(s(home)).localizedName()));

        // Moves Home from index 1 to index 0, ahead of Main.
        list.moveScannerFromIndexToIndex(0, 1, 0);
        assertEquals(home, j(category(0).scannerUid()));

        // Confirming removes Home, leaving only Main.
        DialogStore.showDeleteScanner(0, s(home));
        dialog(DialogStore.dialogLayers.server_list_util).dialogButton3.performClick();
        assertEquals(1, list.storedScanners().count());
        assertNull(list.scannerByUID(s(home)));
    }

    @Test
    public void addEditAndDeleteANearbyScanner() {
        int before = list.nearbyScanners().count();
        // Passing null opens an editor for a new scanner and puts its model in
        // RemotixApp.editScreenModelWrapper.
        SettingsScreenDirector.GoEdit.ScannerSettings(activity, null, false);
        RXSettingsModelWrapper editor = (RXSettingsModelWrapper) RemotixApp.editScreenModelWrapper;
        // With no start address, validation returns the start-IP error key; once both ends are set
        // it returns null.
        assertEquals(RXNetScanner.kNetScannerErrorIPStart, j(editor.settingsValidate()));
        editor.setValueForKey(s("127.0.0.1"), s(RXNetScanner.kNetScannerSubnetIPStart));
        editor.setValueForKey(s("127.0.0.9"), s(RXNetScanner.kNetScannerSubnetIPEnd));
        assertNull(editor.settingsValidate());
        // INTENT_EXTRA_NEW makes the commit add the scanner to the nearby list rather than replace
        // one.
        MainActivity.onActivityResult(activity, "test", RemotixApp.ACTIVITY_REQUESTCODE_SCANNER_EDIT, Activity.RESULT_OK,
                new Intent().putExtra(SettingsScreenDirector.INTENT_EXTRA_NEW, true));
        assertEquals(before + 1, list.nearbyScanners().count());
        RXNetScanner added = (RXNetScanner) list.nearbyScanners().objectAtIndex(before);
        // The extra info shows the range, start and end joined with " - ".
        assertEquals("127.0.0.1 - 127.0.0.9", j(added.additionalInfo()));

        RXNetScanner copy = (RXNetScanner) added.copy();
        copy.setValueForKey(s("Lab range"), s(RXNetScanner.kNetScannerName));
        RemotixApp.editScreenModelWrapper = new RXSettingsModelWrapper(copy);
        // Without the new flag, the copy replaces the scanner that has the same uid.
        MainActivity.onActivityResult(activity, "test", RemotixApp.ACTIVITY_REQUESTCODE_SCANNER_EDIT, Activity.RESULT_OK, new Intent());
        assertEquals("Lab range", j(list.scannerByUID(added.scannerUid()).localizedName()));

        list.removeScanner(added);
        assertEquals(before, list.nearbyScanners().count());
    }

    @Test
    public void historyHoldsOnlyStoredServersAndLosesDeletedOnes() {
        String uid = store("Office", "127.0.0.1");
        list.addToConnectionHistory(s(uid));
        // A uid with no stored server behind it is not kept, so history holds one entry.
        list.addToConnectionHistory(s("not-a-server"));
        NArray saved = Shortcut25.getSavedHistory();
        assertEquals(1, saved.count());
        assertEquals(uid, j((NString) saved.objectAtIndex(0)));

        // Removing the server also removes it from the saved history.
        list.removeServer(s(uid));
        assertEquals(0, Shortcut25.getSavedHistory().count());
    }
}
