/*
 * Covers two ways a push message reaches the user, and the crash report path. In the first, a
 * broadcast like the one Google Play services sends makes the app start FCMListenerService; the
 * test runs that service itself, and it ends in the universal dialog. In the second, a launch
 * intent carrying the message in extras shows the same dialog at startup. Both paths end in
 * assertPushDialog, which checks the caption and text, presses the first button and expects the
 * link to open. The crash test calls the main thread's uncaught exception handler directly and
 * waits for CrashReportServer to receive the report.
 */
package com.evnezo.android.remotix;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.Properties;

import braza.CrashReportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndCrashTest {
    /**
     * Root directory handed to CrashReportServer; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs the tasks queued on the main looper, so dialogs posted there exist before they are
     * looked up.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GenericDialogFragment dialog(MainActivity activity) {
        return (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogStore.dialogLayers.universal.tag);
    }

    /**
     * The message is the title and body joined with " - ": "Update" and "Version 7 is out" give
     * "Update - Version 7 is out".
     */
    private static void assertPushDialog(MainActivity activity) {
        GenericDialogFragment d = dialog(activity);
        assertEquals("You got message", d.dialogHeader.getText().toString());
        assertEquals("Update - Version 7 is out", d.dialogMessage.getText().toString());
        d.dialogButton1.performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://vendor.example/news", tab.getDataString());
    }

    @Test
    public void pushMessageShowsItsDialogWithTheLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // a message as Google Play services broadcasts it to the app
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", "Update")
                .putExtra("gcm.notification.body", "Version 7 is out")
                .putExtra("url", "https://vendor.example/news");
        activity.sendBroadcast(message);
        Intent[] started = new Intent[1];
        // The service is started off the test thread, so the test polls the application's started
        // services until its intent shows up.
        VncHarness.waitFor(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null);
        // Robolectric does not run a started service by itself, so the test builds it from the
        // captured intent and calls onStartCommand.
        Robolectric.buildService(FCMListenerService.class, started[0]).create().startCommand(0, 1);
        VncHarness.waitFor(() -> dialog(activity) != null);
        assertPushDialog(activity);
    }

    @Test
    public void launchIntentOfAPushMessageShowsItsDialog() {
        // Marks the first storage ask as already answered in the app's preferences before the
        // activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("initialAsk", false).commit();
        // Here the message arrives as plain launch extras with flagFCM set, not as a broadcast.
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .putExtra("flagFCM", "1")
                .putExtra("caption", "Update")
                .putExtra("text", "Version 7 is out")
                .putExtra("url", "https://vendor.example/news");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        assertPushDialog(main.get());
    }

    @Test
    public void uncaughtExceptionOnTheMainThreadPostsACrashReport() throws Exception {
        // Copied before the test and put back in finally, so system properties set during it do
        // not reach later tests.
        Properties saved = (Properties) System.getProperties().clone();
        try (CrashReportServer server = new CrashReportServer(dir.getRoot())) {
            // the report host is reached through a proxy on this machine that trusts the server's certificate
            server.reachThroughProxy();

            // on a device the handler the app passes the crash on to ends the process: the report is out by then
            boolean[] postedFirst = new boolean[1];
            // Replaces the JVM default handler for this test. It notes whether a report had
            // already arrived at the moment the app's handler passes the crash on.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> postedFirst[0] = !server.reports.isEmpty());

            // what the JVM does with an exception nothing on the main thread catches
            Thread main = Thread.currentThread();
            main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("test crash"));
            // The report must reach the server before the app passes the crash on to the default
            // handler.
            assertTrue(postedFirst[0]);

            // Waits up to 20 seconds, idling the main looper every 20 ms; if no report arrives,
            // get(0) below throws and fails the test.
            long end = System.currentTimeMillis() + 20000;
            while (server.reports.isEmpty() && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            Map<String, String> report = server.reports.get(0);
            // The report must start with the package id and version lines, and the hardware info
            // with the system line.
            assertTrue(report.get("report").startsWith("Identifier: com.evnezo.android.remotix_lite \nVersion: 6.2.1 (827)"));
            assertTrue(report.get("hardware-info").startsWith("System: Android "));
            assertTrue(report.containsKey("email"));
        } finally {
            // Removes the handler set above so it does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(null);
            System.setProperties(saved);
        }
    }
}
