/*
 * Extends the VNC harness to RDP connections and to VNC through an SSH tunnel. Each connection
 * starts with Dispatcher.uiConnectClick on a server stored in the shared server list. The tests
 * answer each dialog that waitForDialog finds, open the viewer and check the framebuffer the live
 * connection holds. After disconnecting, they check the credentials kept in the stored settings.
 * Servers started by a test are kept in fields, so the @After method shuts them down even when an
 * assertion fails.
 */
package com.evnezo.android.remotix;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.DisplayProphet;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RdpAndSshTest extends VncHarness {
    /**
     * Listening socket on a free loopback port, used as the RDP address; the test never calls
     * accept on it.
     */
    private ServerSocket rdp;
    /**
     * Apache SSHD server acting as the tunnel host; null in tests that need none.
     */
    private SshServer sshd;

    @After
    public void stopServers() throws Exception {
        if (rdp != null) {
            rdp.close();
        }
        if (sshd != null) {
            sshd.stop(true);
        }
    }

    private static NString s(String text) {
        return NString.stringWithJString(text);
    }

    private NString storedRdpServer(int port) {
        RFBServerSettings s = RFBServerSettings.settingsWithAddress(s(RFBServerSettings.kRXConnectionTypeRDP), s("Test RDP"), s("127.0.0.1"));
        s.setPort(port);
        ServerListWrapper.getServerList().storeSettings(s);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return s.serverUid();
    }

    /**
     * Reads the bitmap behind the RDP framebuffer of the connection the shared Dispatcher holds;
     * valid only while connected.
     */
    private static Bitmap rdpFramebuffer() {
        return Dispatcher.shared().jConnection().nConnectionRDP().framebuffer().bitmap().jBitmap();
    }

    @Test
    public void rdpAtAClosedPortShowsTheConnectionError() throws Exception {
        // Binding to port 0 and closing at once yields a port that is very likely unused, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Dispatcher.shared().uiConnectClick(storedRdpServer(closed.getLocalPort()));

        GenericDialogFragment d = waitForDialog("Error");
        assertEquals("Could not connect to the server", d.dialogMessage.getText().toString());
    }

    @Test
    public void rdpAsksForTheCredentialsThenOpensTheViewerAtTheDesktopSizeWhichFollowsRotation() throws Exception {
        rdp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        NString uid = storedRdpServer(rdp.getLocalPort());
        Dispatcher.shared().uiConnectClick(uid);

        GenericDialogFragment d = waitForDialog("RDP Authentication");
        d.dialogEditText1.setText("user");
        d.dialogEditText2.setText("pass");
        d.dialogCheckbox.setChecked(true);
        // The checked box asks for the credentials to be saved, which the end of the test reads
        // back from the stored settings.
        d.dialogButton3.performClick();
        Viewer v = openViewer();

        Bitmap fb = rdpFramebuffer();
        // in portrait the desktop is as wide as the display's short side
        assertEquals(DisplayProphet.getMaxHeight(PreferenceManager.getDefaultSharedPreferences(v)), fb.getWidth());
        // turned to landscape
        Dispatcher.shared().jConnection().trySetRDPCurrentSize(new NIntSize(fb.getHeight(), fb.getWidth()));
        // Width and height are compared as one string so a failure shows the whole size; the
        // framebuffer is read anew after the resize.
        assertEquals(fb.getHeight() + "x" + fb.getWidth(), rdpFramebuffer().getWidth() + "x" + rdpFramebuffer().getHeight());
        v.disconnect(null, false);
        RFBServerSettings stored = ServerListWrapper.getServerList().findServer(uid);
        assertEquals("user", stored.stringValueForKey(s("rdp.username")).jString());
        assertEquals("pass", stored.stringValueForKey(s("rdp.password")).jString());
    }

    @Test
    public void vncThroughAnSshTunnelAsksForBothPasswordsAndShowsTheScreen() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the OS choose a free port, read back with getPort when the tunnel settings
        // are stored.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only user tester with password tunnel is let in.
        sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "tunnel".equals(password));
        // Port forwarding must be allowed, since the VNC traffic runs through a forwarded channel.
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        // storedServer comes from the harness; this server's VNC password is secret.
        NString uid = storedServer("secret", null);
        RFBServerSettings s = ServerListWrapper.getServerList().findServer(uid);
        s.setValueForKey(NNumber.numberWithBool(true), s(RFBServerSettings.KeySSHUseTunnel));
        s.setValueForKey(s("127.0.0.1"), s(RFBServerSettings.KeySSHTunnelHost));
        s.setValueForKey(NNumber.numberWithInt(sshd.getPort()), s(RFBServerSettings.KeySSHTunnelPort));
        s.setValueForKey(s("tester"), s(RFBServerSettings.KeySSHTunnelUsername));
        ServerListWrapper.getServerList().storeSettings(s);
        Dispatcher.shared().uiConnectClick(uid);

        GenericDialogFragment d = waitForDialog("SSH Password");
        // Only the password field is filled, because the user name tester is already in the stored
        // settings.
        d.dialogEditText2.setText("tunnel");
        d.dialogCheckbox.setChecked(true);
        d.dialogButton3.performClick();
        d = waitForDialog("Enter VNC Password");
        d.dialogEditText1.setText("secret");
        d.dialogButton3.performClick();
        Viewer v = openViewer();

        Bitmap fb = Dispatcher.shared().jConnection().nConnectionRFB().framebuffer().bitmap().jBitmap();
        // The middle pixel must be the test server's colour with full alpha, so 0x3366CC reads
        // back as 0xFF3366CC.
        assertEquals(0xFF000000 | RfbTestServer.COLOR, fb.getPixel(RfbTestServer.WIDTH / 2, RfbTestServer.HEIGHT / 2));
        v.disconnect(null, false);
        // The SSH password was kept because the box was checked.
        assertEquals("tunnel", ServerListWrapper.getServerList().findServer(uid).sshTunnelPassword().jString());
    }
}
