/*
 * Drives MainActivity's cloud login page and quick-connect dialog under Robolectric; both flows
 * are expected to end in their error states. Each test gets a freshly set up activity with the
 * main looper drained. Afterwards, the Dispatcher singleton drops any connection and dialog. The
 * helpers find dialogs by their layer tag, and find the cloud page by the mode of its list
 * fragment.
 */
package com.evnezo.android.remotix;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // Dispatcher.shared() outlives the activity, so a connector or dialog left by one test
        // would otherwise carry into the next.
        Dispatcher.shared().dropConnectionAndDialogs();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives null when no fragment has the tag, or when it has another type; the tests use null to
     * assert that a dialog has closed.
     */
    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(layer.tag);
        return f instanceof GenericDialogFragment ? (GenericDialogFragment) f : null;
    }

    /**
     * The first MainServerListFragment in singleCloud mode is the cloud page; if there is none,
     * the test fails with an AssertionError.
     */
    private View cloudPage() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainServerListFragment && ((MainServerListFragment) f).mCurrentMode == ServerListWrapper.listMode.singleCloud) {
                return f.getView();
            }
        }
        throw new AssertionError("no cloud page");
    }

    private String drawerText() {
        return ((TextView) activity.findViewById(R.id.drawerLoginCloudText)).getText().toString();
    }

    @Test
    public void aLoginEndsAsAWrongLoginAndLogoutReturnsToTheForm() {
        View page = cloudPage();
        View form = page.findViewById(R.id.cloudLoginFormRoot);
        View progress = page.findViewById(R.id.cloudLoginProgressRoot);
        TextView error = page.findViewById(R.id.cloudLoginError);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals("Not logged in", drawerText());

        ((EditText) page.findViewById(R.id.cloudLoginEmail)).setText("me@example.com");
        ((EditText) page.findViewById(R.id.cloudLoginPassword)).setText("secret");
        page.findViewById(R.id.cloudLoginButtonLeft).performClick();
        // the tasks queued by the click, up to the list update of the logging-in state
        RXNetScanner cloud = ServerListWrapper.getServerList().inetScanner();
        // Runs one task at a time instead of idling, so the logging-in state can be checked before
        // the login answer replaces it. The loop stops once the progress view shows, or once the
        // scanner's no-content form is no longer the logging-in one.
        while (progress.getVisibility() != View.VISIBLE
                && RXNetScanner.kNetScannerFormInetLoggingIn.equals(cloud.noContentForm().tag().jString())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("Logging in...", drawerText());

        // Runs the rest of the queue, including the failed login answer, which should restore the
        // form with the error text shown.
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Email or password is not valid", error.getText().toString());
        assertEquals("Not logged in", drawerText());

        // Button3 of the logout dialog confirms; the form must then return with the error hidden
        // again.
        DialogStore.showCloudPoliteLogouter();
        dialog(DialogStore.dialogLayers.universal).dialogButton3.performClick();
        idle();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void quickConnectFailsWithACloudErrorAndReopensItsDialog() {
        DialogStore.showLoginQC(false);
        GenericDialogFragment login = dialog(DialogStore.dialogLayers.qc_connect);
        login.dialogEditText1.setText("123456789");
        login.dialogEditText2.setText("code");
        login.dialogButton3.performClick();
        // The connector exists right after the click, before any queued task runs.
        assertNotNull(Dispatcher.shared().connectorQC());
        assertNotNull(dialog(DialogStore.dialogLayers.connecting));

        // After the queue drains, the failure should show a toast, clear the connector, close the
        // connecting dialog and reopen the quick-connect dialog with the entered ID kept.
        idle();
        assertEquals("Wrong Computer ID or Access Code", ShadowToast.getTextOfLatestToast());
        assertNull(Dispatcher.shared().connectorQC());
        assertNull(dialog(DialogStore.dialogLayers.connecting));
        assertEquals("123456789", dialog(DialogStore.dialogLayers.qc_connect).dialogEditText1.getText().toString());
    }
}
