// Stand-in for the native engine library "braza": RDPConnection as a plain stand-in (FreeRDP can't be had, so no
// RDP is spoken): it opens a TCP connection to the server (through the SSH tunnel when set), asks Java for the
// performance profile and the desktop size, asks for credentials when none are stored, logs on without checking
// them and shows a blank framebuffer of the negotiated size; keys, pointer and clipboard calls are accepted.
package braza;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.RDPConnection;
import com.evnezo.remotix.client.clipboard.RXClipboard;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

@Implements(RDPConnection.class)
public class ShadowRDPConnection extends ShadowRXRemoteConnection {
    private volatile Socket socket;
    private RFBFramebuffer framebuffer;
    private String profile;
    private NIntSize desktopSize;
    private boolean loggedOn;
    private boolean initContinued;

    // ---- life cycle

    /** Connects on a worker thread and returns at once. */
    @Implementation
    protected void run() {
        final String host = Values.jString(settings.address());
        final int port = settings.port() > 0 ? settings.port() : 3389;
        framebuffer = wrap(RFBFramebuffer.class, null);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(host, port);
            }
        }, "RDP " + host + ":" + port);
        worker.setDaemon(true);
        worker.start();
    }

    private void connect(String host, int port) {
        InetSocketAddress address = ShadowRXConnectorSSH.destination(this, host, port);
        if (address == null) {
            return;
        }
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(address, 10000);
        } catch (IOException e) {
            post("errorCB", real, e instanceof UnknownHostException ? NResult.RFBClient_AddressResolveError
                    : e instanceof SocketTimeoutException ? NResult.RFBClient_ConnectionTimeoutError
                    : NResult.RFBClient_ConnectionError);
            return;
        }
        protocol = "RDP";
        try {
            post("requestRDPPerformanceProfileCB", real);
            await(() -> profile != null);
            post("requestFullscreenDesktopSizeCB", real,
                    context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            await(() -> desktopSize != null);
            Map<String, Object> v = ((ShadowRXSettingsModel) shadow(settings)).values();
            if (v.get(Models.RDP_USERNAME) == null || v.get(Models.RDP_PASSWORD) == null) {
                post("requestRDPAuthCB", real, Values.toN(v.get(Models.RDP_USERNAME)),
                        Values.toN(v.get(Models.RDP_PASSWORD)), Values.toN(v.get(Models.RDP_DOMAIN)));
                await(() -> loggedOn);
            }
            post("authResultCB", real, 0);
            await(() -> initContinued);
            resize(desktopSize);
            post("didValidateFramebufferCB", real);
            // the server closing the link ends the session
            InputStream in = s.getInputStream();
            byte[] b = new byte[4096];
            while (in.read(b) >= 0) {
                // nothing is decoded
            }
            post("errorCB", real, NResult.EOF);
        } catch (IOException e) {
            post("errorCB", real, NResult.Socket_ConnectionResetByPeer);
        }
    }

    /** A blank (black) framebuffer of the size. */
    private void resize(NIntSize size) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size.width()), Math.max(1, size.height()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        shadow(framebuffer).value = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    protected BufferedImage frame() {
        return width == 0 ? null : new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    @Implementation
    protected void cancel() {
        markCancelled();
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Implementation
    protected void pause() {}

    @Implementation
    protected int resume() {
        return 0;
    }

    @Implementation
    protected void continueWithInit() {
        answered(() -> initContinued = true);
    }

    @Implementation
    protected RFBFramebuffer framebuffer() {
        return framebuffer;
    }

    /** The view's size changed (a rotation, the keyboard): the desktop follows. */
    @Implementation
    protected void setSize(NIntSize size) {
        if (shadow(framebuffer).value != null) {
            resize(size);
        }
    }

    @Implementation
    protected int applyLiveSettings(RFBServerSettings runtimeSettings) {
        settings = (RFBServerSettings) runtimeSettings.copy();
        post("settingsChangedCB", real);
        return 0;
    }

    // ---- the prompts, answered by Java

    @Implementation
    protected void requestRDPPerformanceProfileCB(Object target, String method, boolean post) {
        register("requestRDPPerformanceProfileCB", target, method);
    }

    @Implementation
    protected void requestFullscreenDesktopSizeCB(Object target, String method, boolean post) {
        register("requestFullscreenDesktopSizeCB", target, method);
    }

    @Implementation
    protected void requestCurrentDesktopSizeCB(Object target, String method, boolean post) {
        register("requestCurrentDesktopSizeCB", target, method);
    }

    @Implementation
    protected void requestRDPAuthCB(Object target, String method, boolean post) {
        register("requestRDPAuthCB", target, method);
    }

    @Implementation
    protected void continueWithRDPPerformanceProfile(NString p) {
        answered(() -> profile = Values.jString(p));
    }

    @Implementation
    protected void continueWithDesktopSize(NIntSize size, double scale, double viewScale) {
        answered(() -> desktopSize = size);
    }

    /** Callers pass the "Store credentials" flag last: with it the credentials go into the active settings. */
    @Implementation
    protected void continueWithRDPAuth(NString username, NString password, NString domain, boolean store) {
        if (store) {
            Map<String, Object> v = ((ShadowRXSettingsModel) shadow(settings)).values();
            v.put(Models.RDP_USERNAME, Values.jString(username));
            v.put(Models.RDP_PASSWORD, Values.jString(password));
            v.put(Models.RDP_DOMAIN, Values.jString(domain));
            settings.setNeedStoreAuth(true);
        }
        answered(() -> loggedOn = true);
    }

    // ---- input, accepted

    @Override
    protected void pointerEvent(int mask, int x, int y) {
        pointer = new NIntPoint(x, y);
    }

    @Implementation
    @Override
    protected RFBServerSettings activeSettingsCopy() {
        return super.activeSettingsCopy();
    }

    @Implementation
    @Override
    protected NString extendedError() {
        return super.extendedError();
    }

    @Implementation
    @Override
    protected int sendString(NString text, NString layoutCode) {
        return super.sendString(text, layoutCode);
    }

    @Implementation
    @Override
    protected int sendXKeysym(int keysym, NString character, boolean down, boolean isContinuous) {
        return super.sendXKeysym(keysym, character, down, isContinuous);
    }

    @Implementation
    @Override
    protected int sendPointerEventMessageOption(int mask, int x, int y, boolean up) {
        return super.sendPointerEventMessageOption(mask, x, y, up);
    }

    @Implementation
    @Override
    protected int sendWheelEventMessage(int x, int y, float dx, float dy) {
        return super.sendWheelEventMessage(x, y, dx, dy);
    }

    // ---- clipboard, accepted

    @Implementation
    protected void willReceiveClipboardDataCB(Object target, String method, boolean post) {
        register("willReceiveClipboardDataCB", target, method);
    }

    @Implementation
    protected void didReceiveClipboardDataCB(Object target, String method, boolean post) {
        register("didReceiveClipboardDataCB", target, method);
    }

    @Implementation
    protected void didSendClipboardDataCB(Object target, String method, boolean post) {
        register("didSendClipboardDataCB", target, method);
    }

    @Implementation
    protected RXClipboard emptyClipboard() {
        return new RXClipboard();
    }

    @Implementation
    protected int sendClipboardData(RXClipboard clipboard) {
        post("didSendClipboardDataCB", real, 0);
        return 0;
    }

    @Implementation
    protected int sendClipboardDataRequest(RXClipboard clipboard) {
        return 0;
    }

    @Implementation
    protected int sendClipboardPromises(RXClipboard clipboard) {
        return 0;
    }
}
