/*
 * Drives a connected Viewer against the RFB test server of VncHarness, with Robolectric shadows
 * that stand in for the GL view controller and its renderer. Input goes in through synthesized key
 * events, touch and mouse events, toolbar clicks and options-menu items. The server records each
 * message it receives as a text line, and expect() waits until the given lines appear in order.
 * The shadows record what would have been drawn, such as the cursor, tooltips, zoom, background
 * and noise, so tests read those fields. Other tests follow the activity results, notifications
 * and services the viewer starts.
 */
package com.evnezo.android.remotix;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import braza.ShadowRXGLRenderer;
import braza.ShadowViewGLController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends VncHarness {
    /**
     * Saved thumbnails and screenshots must start with these four bytes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /**
     * The shadow is reached through the app's static controller, so it belongs to whichever viewer
     * is currently connected.
     */
    private static ShadowViewGLController controller() {
        return Shadow.extract(RemotixApp.sController);
    }

    private static ShadowRXGLRenderer renderer() {
        return Shadow.extract(RemotixApp.sController.renderer());
    }

    /** Waits until the server has received these events, in this order. */
    private void expect(String... events) {
        // Checks a subsequence: one pass advances through the expected lines as they are matched,
        // so other events may come in between. For example, events "a x b" satisfy ("a", "b"), but
        // "b a" does not. waitFor repeats the check until it holds.
        waitFor(() -> {
            int i = 0;
            for (String e : server.events) {
                if (i < events.length && e.equals(events[i])) {
                    i++;
                }
            }
            return i == events.length;
        });
    }

    private static void click(Viewer v, int id) {
        // performClick returns false when the view has no click listener, so a button that does
        // nothing fails the test.
        assertTrue(v.findViewById(id).performClick());
    }

    private static void menu(Viewer v, int item) {
        click(v, R.id.vwrOptions);
        // The item is taken from the popup the options button just opened and handed straight to
        // the viewer's menu handler.
        v.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
    }

    private static void touch(Viewer v, int action, float x, float y, int source) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // Touch events keep the single pointer of the simple obtain() form. Mouse events are
        // rebuilt with a mouse tool type and a vertical scroll value of 1.
        e.setSource(source);
        if (source == InputDevice.SOURCE_MOUSE) {
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.toolType = MotionEvent.TOOL_TYPE_MOUSE;
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            c.x = x;
            c.y = y;
            c.setAxisValue(MotionEvent.AXIS_VSCROLL, 1);
            e = MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {p},
                    new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, source, 0);
            // Mouse events, scrolls included, go through the generic motion path, as Android sends
            // them. Touches go through dispatchTouchEvent.
            v.mRenderViewGL.dispatchGenericMotionEvent(e);
        } else {
            v.mRenderViewGL.dispatchTouchEvent(e);
        }
    }

    private static void tap(Viewer v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, InputDevice.SOURCE_TOUCHSCREEN);
        // A short hold keeps the gesture a tap rather than a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(v, MotionEvent.ACTION_UP, x, y, InputDevice.SOURCE_TOUCHSCREEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));  // no double click with the next tap
    }

    private static void key(Viewer v, int code) {
        // Each key is sent as a down/up pair with the same code and no meta state.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void onScreenKeyBarsAndModifiers() throws Exception {
        Viewer v = connected();
        // Ctrl is clicked before and after Escape, and the expected order shows its down and up
        // wrapped around the Escape pair. Opening the extended keyboard then makes F5 reachable.
        click(v, R.id.vwrCtrl);
        click(v, R.id.vwrEscapeTB);
        click(v, R.id.vwrCtrl);
        click(v, R.id.vwrShowExtKeyboard);
        click(v, R.id.vwrF5);
        expect("key ffe3 down", "key ff1b down", "key ff1b up", "key ffe3 up", "key ffc2 down", "key ffc2 up");
    }

    @Test
    public void typedTextAndSoftKeyboardKeys() throws Exception {
        Viewer v = connected();
        key(v, KeyEvent.KEYCODE_A);
        key(v, KeyEvent.KEYCODE_DPAD_LEFT);
        // A multi-character event with the text "hé" is sent as one down/up pair per character,
        // the accented one included.
        v.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "hé", 0, 0));
        expect("key 61 down", "key 61 up", "key ff51 down", "key ff51 up", "key 68 down", "key 68 up", "key e9 down", "key e9 up");
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void hardwareKeyboard() throws Exception {
        Viewer v = connected();
        // Shift is held down across the B key, so the server gets Shift down, B, Shift up, in that
        // order.
        v.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
        key(v, KeyEvent.KEYCODE_B);
        v.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
        key(v, KeyEvent.KEYCODE_ENTER);
        expect("key ffe1 down", "key 62 down", "key 62 up", "key ffe1 up", "key ff0d down", "key ff0d up");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void keyLabelsTakeTheirScaledSizeOnADenseScreen() throws Exception {
        Viewer v = connected();
        TextView label = v.findViewById(R.id.vwrEscapeTB).findViewById(R.id.vuText);
        // The label must equal 12sp converted with the xhdpi display metrics, within half a pixel.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, v.getResources().getDisplayMetrics()),
                label.getTextSize(), 0.5f);
    }

    @Test
    public void tapsAndDrags() throws Exception {
        Viewer v = connected();
        // The first click turns touchpad mode off, so taps land where the finger is.
        click(v, R.id.vwrTouchPadMode);  // touchpad mode is on by default
        tap(v, 20, 10);
        expect("pointer 1 20,10", "pointer 0 20,10");

        // Holding for a second before moving turns the gesture into a drag: a press at 5,5, a move
        // with the button held to 40,30, and a release there.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5, InputDevice.SOURCE_TOUCHSCREEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(v, MotionEvent.ACTION_MOVE, 40, 30, InputDevice.SOURCE_TOUCHSCREEN);
        touch(v, MotionEvent.ACTION_UP, 40, 30, InputDevice.SOURCE_TOUCHSCREEN);
        expect("pointer 1 5,5", "pointer 1 40,30", "pointer 0 40,30");
    }

    @Test
    public void rightAndMiddleClicksThroughTheMouseModeButton() throws Exception {
        Viewer v = connected();
        click(v, R.id.vwrTouchPadMode);
        // One press of the mouse-mode button changes only the next tap, which is sent as "pointer
        // 4". The tap after it is a plain "pointer 1" again, and two more presses make the next
        // tap "pointer 2".
        click(v, R.id.vwrMouseMode);
        tap(v, 30, 20);
        tap(v, 31, 20);
        click(v, R.id.vwrMouseMode);
        click(v, R.id.vwrMouseMode);
        tap(v, 32, 20);
        expect("pointer 4 30,20", "pointer 0 30,20", "pointer 1 31,20", "pointer 2 32,20", "pointer 0 32,20");
    }

    @Test
    public void wheelScrollingAndTouchpadMode() throws Exception {
        Viewer v = connected();
        click(v, R.id.vwrTouchPadMode);
        touch(v, MotionEvent.ACTION_SCROLL, 20, 10, InputDevice.SOURCE_MOUSE);
        // The wheel event reaches the server as "pointer 16" and then a release, both at 0,0.
        expect("pointer 16 0,0", "pointer 0 0,0");
        // This tap is in direct mode, so it moves the remote cursor to 20,10, where the touchpad
        // tap below clicks.
        tap(v, 20, 10);

        click(v, R.id.vwrTouchPadMode);
        // Cleared so that the earlier events at 20,10 cannot satisfy the expectation below.
        server.events.clear();
        tap(v, 50, 40);  // in touchpad mode a tap clicks where the remote cursor is
        expect("pointer 1 20,10", "pointer 0 20,10");
    }

    @Test
    public void aLostLinkReconnectsBehindTheReconnectingOverlay() throws Exception {
        Viewer v = connected();
        View overlay = v.findViewById(R.id.viewerReconnectRoot);
        server.dropClient();
        // The overlay must first appear and then go away on its own, meaning the viewer
        // reconnected without any input.
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // The key reaches the server over the new link.
        click(v, R.id.vwrEscapeTB);
        expect("key ff1b down", "key ff1b up");
    }

    @Test
    public void fullscreenZoomAndConnectionInfo() throws Exception {
        Viewer v = connected();
        menu(v, R.id.vmFullScreen);
        // The full-screen item is a toggle: the footer is hidden and then shown again.
        assertEquals(View.GONE, v.findViewById(R.id.viewerFooter).getVisibility());
        menu(v, R.id.vmFullScreen);
        assertEquals(View.VISIBLE, v.findViewById(R.id.viewerFooter).getVisibility());

        menu(v, R.id.vmZoomAsIs);
        assertTrue(renderer().zoom1to1);

        menu(v, R.id.vmConnectionInfo);
        // The info reaches the renderer through posted work, so the looper is idled before reading
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        String[] info = renderer().connectionInfo;
        assertEquals("Test VNC", info[0]);
        assertEquals("127.0.0.1:" + server.port(), info[1]);
        // The third line begins with the protocol version and the 64×48 size of the test server's
        // screen.
        assertTrue(info[2], info[2].startsWith("RFB 3.8, 64×48, "));
    }

    @Test
    public void theServersCursorShowsWithItsHotspot() throws Exception {
        connected();
        waitFor(() -> controller().cursor != null);
        // The server's cursor shape is 2 pixels wide and is drawn in the server's colour with full
        // alpha, and its hotspot is at 1,1.
        assertEquals(2, controller().cursor.getWidth());
        assertEquals(0xff000000 | RfbTestServer.COLOR, controller().cursor.getPixel(1, 1));
        assertEquals(1, controller().cursorHotspot.x());
        assertEquals(1, controller().cursorHotspot.y());
    }

    @Test
    public void liveSettingsChangeTheBackground() throws Exception {
        Viewer v = connected();
        menu(v, R.id.vmThreadSettings);
        // The live-settings item starts SettingsActivity for a result, which is built here from
        // that intent.
        ShadowActivity.IntentForResult editor = shadowOf(v).getNextStartedActivityForResult();
        com.evnezo.android.remotix.Settings.SettingsActivity settings =
                Robolectric.buildActivity(com.evnezo.android.remotix.Settings.SettingsActivity.class, editor.intent).setup().get();
        // The value is set on the shared edit model directly rather than through a row, and the
        // home item then finishes the screen with its result.
        RemotixApp.editScreenModelWrapper.setValueForKey(NString.stringWithJString("rx_viewer_background_03.png"),
                NString.stringWithJString("viewerBackground"));
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The editor's result is handed back to the viewer, which applies it while connected.
        shadowOf(v).receiveResult(editor.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // The renderer gets the drawable resource name without the ".png", while the stored server
        // keeps the file name.
        assertEquals("drawable/rx_viewer_background_03", controller().backgroundBitmap);
        NString uid = Dispatcher.shared().nConnection().activeSettingsCopy().serverUid();
        assertEquals("rx_viewer_background_03.png",
                ServerListWrapper.getServerList().findServer(uid).valueForKey(NString.stringWithJString("viewerBackground")).jObject());
    }

    @Test
    public void clipboardBothWaysAndBell() throws Exception {
        Viewer v = connected();
        ClipboardManager clipboard = (ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("local", "to server"));
        menu(v, R.id.vmSendCP);
        // The local clip goes to the server as a cut-text message, and no message with empty text
        // is sent.
        expect("cut to server");
        assertFalse(server.events.contains("cut "));

        server.cutText("from server");
        // Text cut on the server ends up in the local clipboard, and a bell shows a "Bell"
        // tooltip.
        waitFor(() -> "from server".equals(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText())));

        server.bell();
        waitFor(() -> "Bell".equals(controller().tooltip));
    }

    @Test
    public void disconnectStoresTheSettingsAndAThumbnailTheListShows() throws Exception {
        Viewer v = connected();
        NString uid = Dispatcher.shared().nConnection().activeSettingsCopy().serverUid();
        menu(v, R.id.vmDisconnect);

        // Disconnecting finishes the viewer with RESULT_EMPTY and the server's uid in the "uid"
        // extra, and drops the connection.
        assertTrue(v.isFinishing());
        assertEquals(Viewer.RESULT_EMPTY, shadowOf(v).getResultCode());
        assertEquals(uid.jString(), shadowOf(v).getResultIntent().getStringExtra("uid"));
        assertNull(Dispatcher.shared().jConnection());
        // A thumbnail is saved for the server, and its file begins with the PNG bytes.
        NString thumb = ServerListWrapper.getServerList().thumbnailPath(uid);
        assertArrayEquals(PNG, Arrays.copyOf(Files.readAllBytes(new File(thumb.jString()).toPath()), 4));

        // The main screen is brought back to the front and gets the viewer's result, as after a
        // real disconnect.
        main.restart().resume();
        shadowOf(main.get()).receiveResult(new Intent(main.get().getString(R.string.openViewer)),
                shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        RecyclerView list = main.get().findViewById(R.id.serverlistRecyclerView);
        // Passes once a bound server row shows the path of that thumbnail.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (h instanceof MainServerListAdapter.ServerViewHolder
                        && thumb.jString().equals(((MainServerListAdapter.ServerViewHolder) h).thumb_path)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void screenshotIsSavedAsPngWithANotificationToOpenShareAndDelete() throws Exception {
        // Storage permissions are granted first, because the screenshot is written as a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Viewer v = connected();
        menu(v, R.id.vmTakeScreenshot);

        NotificationManager nm = (NotificationManager) v.getSystemService(Context.NOTIFICATION_SERVICE);
        // The file path is carried in the "extra_path" extra of the notification's content intent.
        waitFor(() -> shadowOf(nm).getNotification(38240) != null);
        Notification n = shadowOf(nm).getNotification(38240);
        File png = new File(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("extra_path"));
        assertArrayEquals(PNG, Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));

        // The content intent opens the picture, and the first action opens a share chooser. After
        // those, the notification is gone.
        assertEquals(Intent.ACTION_VIEW, react(n.contentIntent).getAction());
        assertEquals(Intent.ACTION_CHOOSER, react(n.actions[0].actionIntent).getAction());
        assertNull(shadowOf(nm).getNotification(38240));
        // The second action deletes the file.
        react(n.actions[1].actionIntent);
        assertFalse(png.exists());
    }

    /** Opens ScreenshotReactor as the notification would and returns what it started. */
    private static Intent react(PendingIntent pending) {
        // Only create() is run: the reactor does its work and finishes there, and what it started
        // is returned.
        ScreenshotReactor r = Robolectric.buildActivity(ScreenshotReactor.class, shadowOf(pending).getSavedIntent()).create().get();
        assertTrue(r.isFinishing());
        return shadowOf(r).getNextStartedActivity();
    }

    @Test
    public void backgroundNotificationWhileTheViewerIsStopped() throws Exception {
        connected();
        // Stopping the viewer while connected starts BackgroundNotifier.
        viewer.pause().stop();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundNotifier.class.getName(), started.getComponent().getClassName());
        // Once started, the service runs in the foreground with notification id 38239.
        BackgroundNotifier service = Robolectric.buildService(BackgroundNotifier.class, started).create().startCommand(0, 1).get();
        assertEquals(38239, shadowOf(service).getLastForegroundNotificationId());

        // Starting the viewer again stops the service.
        viewer.start();
        assertEquals(BackgroundNotifier.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backgroundNotificationWhenTheApplicationIsNoLongerHeld() {
        // Clearing the app's static instance leaves the service with no application object to
        // reach, and it still posts the same foreground notification.
        ReflectionHelpers.setStaticField(RemotixApp.class, "sInstance", null);
        BackgroundNotifier service = Robolectric.buildService(BackgroundNotifier.class, new Intent()).create().startCommand(0, 1).get();
        assertEquals(38239, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void liteShowsTvNoiseAfterThreeMinutesAndThePurchaseOfferAfterFive() throws Exception {
        assertTrue(RemotixApp.isLite());
        Viewer v = connected();
        // After four minutes in Lite the TV noise is on with a factor near 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(controller().oldTVMode);
        assertTrue(renderer().noiseFactor > 0.5f && renderer().noiseFactor < 1.5f);

        // Just past five minutes the noise factor is exactly 2, and the purchase offer is shown in
        // the universal dialog layer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(2));
        assertEquals(2f, renderer().noiseFactor, 0f);
        GenericDialogFragment offer = (GenericDialogFragment) v.getSupportFragmentManager()
                .findFragmentByTag(DialogStore.dialogLayers.universal.tag);
        assertNotNull(offer);
        assertEquals("Purchase Full Version", offer.dialogHeader.getText().toString());
    }
}
