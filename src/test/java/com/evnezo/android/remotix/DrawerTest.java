/*
 * Checks the drawer menu rows of MainActivity under Robolectric. Each test gets a freshly set up
 * activity with the looper drained, and taps rows through the static tap helper. ExportImportTest
 * reuses that helper. Links are read back from the next started activity. Dialogs are found by
 * their layer tag. The last test steps the looper task by task, so it can catch a row that is
 * still leaving the list.
 */
package com.evnezo.android.remotix;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(MainDrawerMenuAdapter.menuItem item) {
        tap(activity, item);
    }

    /** Taps the drawer row of the item. */
    static void tap(MainActivity activity, MainDrawerMenuAdapter.menuItem item) {
        // Rows are bound only when they are on screen, so each row is scrolled to, and the looper
        // drained, before its view holder is read; otherwise findViewHolderForAdapterPosition
        // gives null.
        RecyclerView rows = activity.findViewById(R.id.drawerMenuRecyclerView);
        MainDrawerMenuAdapter adapter = (MainDrawerMenuAdapter) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getMenuItem(i) == item) {
                rows.scrollToPosition(i);
                idle();
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                // Drains the click's posted work, so callers see its dialog, toast or started
                // intent.
                idle();
                return;
            }
        }
        // Fails when the current menu has no row for the item, for example when the drawer is in
        // another mode.
        throw new AssertionError("no drawer row " + item);
    }

    /** The page the tap opened in a custom tab. */
    private String openedPage(MainDrawerMenuAdapter.menuItem item) {
        tap(item);
        // Takes the next started intent off the queue, so each call sees only the page of its own
        // tap.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The session extra marks the view intent as a custom tab rather than a plain browser
        // launch.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        return tab.getDataString();
    }

    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        return (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(layer.tag);
    }

    @Test
    public void linksOpenTheirPages() {
        // Only the prefix is compared for the news page. The help page ends with the default
        // locale's language code, for example "en".
        assertTrue(openedPage(MainDrawerMenuAdapter.menuItem.itemNews).startsWith("http://vendor.example/remotix-droid/whatsnew/6.2.1/"));
        assertEquals("http://www.vendor.example/remotix/help-android/" + Locale.getDefault().getLanguage(),
                openedPage(MainDrawerMenuAdapter.menuItem.iteHelp));
        assertEquals("http://www.vendor.example/privacy", openedPage(MainDrawerMenuAdapter.menuItem.itemPrivacy));
        assertEquals("https://m.facebook.com/ExampleVendor", openedPage(MainDrawerMenuAdapter.menuItem.itemFacebook));
        assertEquals("https://www.twitter.com/examplevendor", openedPage(MainDrawerMenuAdapter.menuItem.itemTwitter));
    }

    @Test
    public void facebookAppLinkWithNothingToOpenItOffersToCopyTheUrl() {
        // Installs a package with that name but no activities, so the row tries the app link,
        // finds nothing to open it and offers a dialog. Button2 copies the link to the clipboard.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        tap(MainDrawerMenuAdapter.menuItem.itemFacebook);

        GenericDialogFragment d = dialog(DialogStore.dialogLayers.universal);
        assertEquals("No app found", d.dialogHeader.getText().toString());
        d.dialogButton2.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("fb://profile/000000000000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void feedbackWritesAMailToSupport() {
        tap(MainDrawerMenuAdapter.menuItem.itemFeedback);
        // With no mail app installed, the first tap only shows a toast.
        assertEquals("No email client found", ShadowToast.getTextOfLatestToast());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        // Registers one activity that accepts SENDTO with a mailto URI, so the second tap resolves
        // to it and starts the mail intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
        tap(MainDrawerMenuAdapter.menuItem.itemFeedback);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("support@vendor.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject must end with the version name and build number in parentheses.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" 6.2.1 (827)"));
    }

    @Test
    public void aboutShowsTheVersion() {
        tap(MainDrawerMenuAdapter.menuItem.itemAbout);
        GenericDialogFragment d = dialog(DialogStore.dialogLayers.about);
        assertEquals("About", d.dialogHeader.getText().toString());
        assertTrue(d.dialogMessage.getText().toString().contains("6.2.1 (827)"));
    }

    @Test
    public void aTapOnTheLogoutRowWhileItLeavesTheMenuDoesNothing() {
        // The drawer fragment is set straight into the logout menu, as the header's toggle would
        // do. The rows are then rebuilt so that row 0 becomes the logout row.
        MainDrawerFragment drawer = (MainDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainDrawerContainer);
        RecyclerView rows = activity.findViewById(R.id.drawerMenuRecyclerView);
        // the header's toggle while logged in to the cloud
        drawer.mCurrentMode = MainDrawerFragment.mode.logoutMenu;
        ((MainDrawerMenuAdapter) rows.getAdapter()).smartRebuild();
        idle();
        View logout = rows.findViewHolderForAdapterPosition(0).itemView;
        logout.performClick();
        // Confirms the logout in the universal dialog.
        dialog(DialogStore.dialogLayers.universal).dialogButton3.performClick();
        // logged out: the drawer drops back to the main menu and the row starts leaving it
        while (drawer.mCurrentMode == MainDrawerFragment.mode.logoutMenu) {
            // Steps one task at a time until the mode changes back, so the logout row has not yet
            // left the list when it is tapped again.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // a second tap lands on the row on its way out
        assertEquals(rows, logout.getParent());
        logout.performClick();
        idle();
        assertNull(dialog(DialogStore.dialogLayers.universal));
    }
}
