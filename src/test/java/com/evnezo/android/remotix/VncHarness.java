package com.evnezo.android.remotix;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the VNC tests share: a local RFB server, a stored server for it, the main screen and the viewer. */
abstract class VncHarness {
    RfbTestServer server;
    ActivityController<MainActivity> main;
    ActivityController<Viewer> viewer;

    @After
    public void tearDown() throws Exception {
        Dispatcher.shared().dropConnectionAndDialogs();
        if (server != null) {
            server.close();
        }
    }

    /** Runs the main looper until the condition holds (engine events come from the network threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the server and stores a VNC server for it, with a stored password when one is given. */
    NString storedServer(String serverPassword, String storedPassword) throws Exception {
        server = new RfbTestServer(serverPassword);
        RFBServerSettings s = RFBServerSettings.settingsWithAddress(NString.stringWithJString(RFBServerSettings.kRXConnectionTypeVNC),
                NString.stringWithJString("Test VNC"), NString.stringWithJString("127.0.0.1"));
        s.setPort(server.port());
        if (storedPassword != null) {
            ((RFBSettings) s).setSecurityType(2);
            ((RFBSettings) s).setVncPassword(NString.stringWithJString(storedPassword));
        }
        ServerListWrapper.getServerList().storeSettings(s);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return s.serverUid();
    }

    GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        Fragment f = main.get().getSupportFragmentManager().findFragmentByTag(layer.tag);
        return f instanceof GenericDialogFragment ? (GenericDialogFragment) f : null;
    }

    GenericDialogFragment waitForDialog(String title) {
        waitFor(() -> dialog(DialogStore.dialogLayers.connecting) != null
                && title.equals(dialog(DialogStore.dialogLayers.connecting).dialogHeader.getText().toString()));
        return dialog(DialogStore.dialogLayers.connecting);
    }

    /** Waits for the connection to ask for the viewer, then opens it as the device would. */
    Viewer openViewer() {
        ShadowActivity shadow = shadowOf(main.get());
        String action = main.get().getString(R.string.openViewer);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
                started[0] = action.equals(r.intent.getAction()) ? r : started[0];
            }
            return started[0] != null;
        });
        assertEquals(RemotixApp.ACTIVITY_REQUESTCODE_VIEWER, started[0].requestCode);
        main.pause().stop();
        viewer = Robolectric.buildActivity(Viewer.class, new Intent(started[0].intent)).setup();
        waitFor(() -> RemotixApp.sController != null);
        return viewer.get();
    }

    /** Connects to a server that accepts the password stored with it and opens the viewer. */
    Viewer connected() throws Exception {
        Dispatcher.shared().uiConnectClick(storedServer("secret", "secret"));
        return openViewer();
    }
}
