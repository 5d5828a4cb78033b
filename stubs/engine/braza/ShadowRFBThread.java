// Stand-in for the native engine library "braza": RFBThread, a VNC connection. The RFB protocol is handed to
// com.shinyhut:vernacular; the stand-in reads the security types the server offers itself, holds the handshake
// until Java has chosen a type and until continueWithInit, reports a lost link, and drops update requests while
// paused. Keys and pointer events go out through vernacular, the frames land in an android.graphics.Bitmap, the
// server's cursor shape goes to the viewer.
package braza;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.RFBThread;
import com.evnezo.remotix.client.clipboard.RXClipboard;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;
import com.shinyhut.vernacular.client.VernacularClient;
import com.shinyhut.vernacular.client.VernacularConfig;
import com.shinyhut.vernacular.client.exceptions.AuthenticationFailedException;
import com.shinyhut.vernacular.client.exceptions.HandshakingFailedException;
import com.shinyhut.vernacular.client.exceptions.UnsupportedProtocolVersionException;
import com.shinyhut.vernacular.client.exceptions.VncException;
import com.shinyhut.vernacular.client.rendering.ColorDepth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(RFBThread.class)
public class ShadowRFBThread extends ShadowRXRemoteConnection {
    private String host;
    private int port;
    private volatile VernacularClient client;
    private volatile Wire wire;
    private volatile Thread worker;
    private RFBFramebuffer framebuffer;
    private volatile BufferedImage frame;
    /** The security type and credentials of continueWithSecurityType, used again on a reconnect. */
    private int chosenType;
    private String login;
    private String password;
    private boolean initContinued;
    private volatile boolean paused;
    private volatile boolean validated;
    private volatile boolean reconnecting;
    private int buttons;
    private volatile String serverCutText;

    // ---- life cycle

    /** Connects on a worker thread and returns at once. */
    @Implementation
    protected void run() {
        host = Values.jString(settings.address());
        port = settings.port() > 0 ? settings.port() : 5900;
        framebuffer = wrap(RFBFramebuffer.class, null);
        start(false);
    }

    private void start(final boolean reconnect) {
        final VernacularClient old = client;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (old != null) {
                    old.stop();
                }
                connect(reconnect);
            }
        }, "RFB " + host + ":" + port);
        worker.setDaemon(true);
        worker.start();
    }

    private void connect(boolean reconnect) {
        InetSocketAddress address = ShadowRXConnectorSSH.destination(this, host, port);
        if (address == null) {
            return;
        }
        Socket socket = null;
        for (int attempt = 0; socket == null; attempt++) {
            try {
                socket = new Socket();
                socket.connect(address, 10000);
            } catch (IOException e) {
                socket = null;
                if (!reconnect || attempt == 4 || cancelled) {
                    post("errorCB", real, reconnect ? NResult.RFBClient_ReconnectFailed
                            : e instanceof UnknownHostException ? NResult.RFBClient_AddressResolveError
                            : e instanceof SocketTimeoutException ? NResult.RFBClient_ConnectionTimeoutError
                            : NResult.RFBClient_ConnectionError);
                    return;
                }
                sleep(1000);
            }
        }
        VernacularConfig config = new VernacularConfig();
        config.setColorDepth(ColorDepth.BPP_24_TRUE);
        config.setPasswordSupplier(() -> password);
        config.setUsernameSupplier(() -> login);
        config.setErrorListener(this::failed);
        config.setScreenUpdateListener(this::updated);
        config.setBellListener(v -> post("didReceiveBellCB", real));
        config.setUseLocalMousePointer(true);
        config.setMousePointerUpdateListener(this::cursorChanged);
        config.setRemoteClipboardListener(text -> {
            serverCutText = text;
            received(text);
        });
        VernacularClient c = new VernacularClient(config);
        client = c;
        try {
            wire = new Wire(socket, reconnect);
        } catch (IOException e) {
            failed(null);
            return;
        }
        if (!cancelled) {
            c.start(wire);
        }
    }

    @Implementation
    protected void cancel() {
        markCancelled();
        Wire w = wire;
        if (w != null) {
            w.close();
        }
        VernacularClient c = client;
        if (c != null) {
            c.stop();
        }
    }

    /** vernacular's errors, and a lost link (null) that it leaves unreported. */
    private void failed(VncException e) {
        if (cancelled) {
            return;
        }
        if (e instanceof AuthenticationFailedException && !reconnecting) {
            extendedError = ((AuthenticationFailedException) e).getServerMessage();
            post("authResultCB", real, NResult.RFBClient_AuthFailed);
        } else if (validated && !reconnecting && (options & RXRemoteConnection.OptionAutoReconnect) != 0) {
            reconnecting = true;
            validated = false;
            post("willStartReconnectCB", real);
            start(true);
        } else {
            if (e instanceof HandshakingFailedException) {
                extendedError = e.getMessage();
            }
            post("errorCB", real, reconnecting ? NResult.RFBClient_ReconnectFailed
                    : e == null ? NResult.EOF
                    : e instanceof UnsupportedProtocolVersionException ? NResult.RFBClient_ProtocolVersionUnsupported
                    : e instanceof HandshakingFailedException ? NResult.RFBClient_ExtendedSecurityError
                    : e.getCause() instanceof EOFException ? NResult.EOF
                    : e.getCause() instanceof IOException ? NResult.Socket_ConnectionResetByPeer
                    : NResult.RFBClient_InvalidServerData);
        }
    }

    /** A frame: copied into the framebuffer's bitmap; the first one validates the framebuffer. */
    private void updated(Image image) {
        BufferedImage img = (BufferedImage) image;
        int w = img.getWidth();
        int h = img.getHeight();
        Bitmap bitmap = (Bitmap) valueOf(framebuffer);
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            shadow(framebuffer).value = bitmap;
        }
        bitmap.setPixels(img.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        width = w;
        height = h;
        frame = img;
        if (!validated) {
            validated = true;
            post(reconnecting ? "didFinishReconnectCB" : "didValidateFramebufferCB", real);
            reconnecting = false;
        }
    }

    /** The server's cursor shape: the viewer shows it with its hotspot at the last pointer position. */
    private void cursorChanged(Image image, Point spot) {
        BufferedImage img = (BufferedImage) image;
        int w = img.getWidth();
        int h = img.getHeight();
        cursor = wrap(NBitmap.class, Bitmap.createBitmap(img.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
        hotspot = new NIntPoint(spot.x, spot.y);
        post("didUpdateCursorStateCB", real, true);
    }

    @Override
    protected BufferedImage frame() {
        return frame;
    }

    @Implementation
    protected RFBFramebuffer framebuffer() {
        return framebuffer;
    }

    @Implementation
    protected void pause() {
        paused = true;
    }

    /** Updates go on; an update request dropped while paused is sent now. */
    @Implementation
    protected int resume() {
        paused = false;
        Wire w = wire;
        if (w != null) {
            w.resumeUpdates();
        }
        return 0;
    }

    /** Called again once the viewer's renderer is made: it gets the cursor shape the server has sent so far. */
    @Implementation
    protected void continueWithInit() {
        answered(() -> initContinued = true);
        if (cursor != null) {
            post("didUpdateCursorStateCB", real, true);
        }
    }

    @Implementation
    protected int applyLiveSettings(RFBServerSettings runtimeSettings) {
        settings = (RFBServerSettings) runtimeSettings.copy();
        post("settingsChangedCB", real);
        return 0;
    }

    // ---- natives RFBThread declares again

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
    protected int sendPointerEventMessageOption(int mask, int x, int y, boolean allowCoordsOverLimit) {
        return super.sendPointerEventMessageOption(mask, x, y, allowCoordsOverLimit);
    }

    @Implementation
    @Override
    protected int sendWheelEventMessage(int x, int y, float dx, float dy) {
        return super.sendWheelEventMessage(x, y, dx, dy);
    }

    // ---- security

    @Implementation
    protected void requestSecurityTypeCB(Object target, String method, boolean post) {
        register("requestSecurityTypeCB", target, method);
    }

    /** Callers pass the store flag last: with it the type and credentials go into the active settings. */
    @Implementation
    protected void continueWithSecurityType(int type, NString username, NString pwd, boolean store) {
        RFBSettings s = (RFBSettings) settings;
        s.setSecurityType(type);
        if (store && type == 2) {
            s.setVncPassword(pwd);
        }
        s.setNeedStoreAuth(store);
        answered(() -> {
            login = Values.jString(username);
            password = Values.jString(pwd);
            chosenType = type;
        });
    }

    // ---- input

    @Override
    protected void keysym(int keysym, boolean down) {
        VernacularClient c = client;
        if (c != null) {
            c.updateKey(keysym, down);
        }
    }

    /** vernacular sends a move, then one event per button that changed. */
    @Override
    protected synchronized void pointerEvent(int mask, int x, int y) {
        VernacularClient c = client;
        if (c == null) {
            return;
        }
        x = Math.max(0, x);
        y = Math.max(0, y);
        if (x != pointer.x() || y != pointer.y() || mask == buttons) {
            c.moveMouse(x, y);
        }
        for (int b = 0; b < 8; b++) {
            if (((mask ^ buttons) & 1 << b) != 0) {
                c.updateMouseButton(b + 1, (mask & 1 << b) != 0);
            }
        }
        buttons = mask;
        pointer = new NIntPoint(x, y);
    }

    // ---- clipboard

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

    /** ClientCutText. */
    @Implementation
    protected int sendClipboardData(RXClipboard clipboard) {
        VernacularClient c = client;
        if (c == null) {
            return NResult.RFBClient_ConnectionError;
        }
        NString text = clipboard.string();
        c.copyText(text == null ? "" : Values.jString(text));
        post("didSendClipboardDataCB", real, 0);
        return 0;
    }

    /** RFB has no request: the answer is the last text the server sent. */
    @Implementation
    protected int sendClipboardDataRequest(RXClipboard clipboard) {
        String text = serverCutText;
        if (text == null) {
            return NResult.NotImpl;
        }
        received(text);
        return 0;
    }

    private void received(String text) {
        RXClipboard cb = new RXClipboard();
        cb.setString(Values.string(text));
        post("willReceiveClipboardDataCB", real);
        post("didReceiveClipboardDataCB", real, cb);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The socket vernacular talks through. The server's version passes; the security types are read here,
     * offered to Java, and vernacular gets only the chosen one. Its first write after the handshake is
     * ClientInit, which waits for continueWithInit. A lost link is reported. While paused, the 10-byte update
     * requests of vernacular's own thread are dropped.
     */
    private final class Wire extends Socket {
        private final Socket socket;
        private final boolean reconnect;
        private final InputStream rawIn;
        private final OutputStream rawOut;
        private final byte[] version = new byte[12];
        private int versionRead;
        private int minor;
        private int type;
        private byte[] types;
        private int typesRead;
        private long written;
        private boolean initDone;
        private int requestBytes;
        private boolean dropping;
        private boolean dropped;

        Wire(Socket socket, boolean reconnect) throws IOException {
            this.socket = socket;
            this.reconnect = reconnect;
            rawIn = socket.getInputStream();
            rawOut = socket.getOutputStream();
        }

        private final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (versionRead < 12) {
                    int n = rawIn.read(b, off, Math.min(len, 12 - versionRead));
                    if (n > 0) {
                        System.arraycopy(b, off, version, versionRead, n);
                        versionRead += n;
                    }
                    return n;
                }
                if (types == null) {
                    types = securityTypes();
                }
                if (typesRead < types.length) {
                    int n = Math.min(len, types.length - typesRead);
                    System.arraycopy(types, typesRead, b, off, n);
                    typesRead += n;
                    return n;
                }
                int n = rawIn.read(b, off, len);
                if (n < 0 && initDone) {
                    failed(null);
                }
                return n;
            }

            @Override
            public void close() {
                Wire.this.close();
            }
        };

        private final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (!initDone) {
                    if (written >= 12 + (minor == 3 ? 0 : 1) + (type == 2 ? 16 : 0)) {
                        // vernacular only writes ClientInit once the server accepted the authentication
                        if (!reconnect) {
                            post("authResultCB", real, 0);
                        }
                        await(() -> initContinued);
                        initDone = true;
                    }
                    written += len;
                } else if (Thread.currentThread() != worker && Looper.myLooper() != Looper.getMainLooper()
                        && request(len)) {
                    return;
                }
                rawOut.write(b, off, len);
            }

            @Override
            public void close() {
                Wire.this.close();
            }
        };

        /** True when these bytes of an update request are dropped because the connection is paused. */
        private synchronized boolean request(int len) {
            if (requestBytes == 0) {
                dropping = paused;
                dropped |= dropping;
            }
            requestBytes = (requestBytes + len) % 10;
            return dropping;
        }

        synchronized void resumeUpdates() {
            if (dropped) {
                dropped = false;
                try {
                    rawOut.write(ByteBuffer.allocate(10).put((byte) 3).put((byte) 1).putShort((short) 0)
                            .putShort((short) 0).putShort((short) width).putShort((short) height).array());
                } catch (IOException e) {
                    // the reader thread reports the lost link
                }
            }
        }

        /** Reads the offered types, hands them to Java and waits for its choice; returns what vernacular reads. */
        private byte[] securityTypes() throws IOException {
            minor = Math.min(8, Integer.parseInt(new String(version, 8, 3, "US-ASCII")));
            DataInputStream d = new DataInputStream(rawIn);
            final List<Integer> offered = new ArrayList<>();
            byte[] original;
            if (minor == 3) {
                original = new byte[4];
                d.readFully(original);
                offered.add(ByteBuffer.wrap(original).getInt());
            } else {
                int n = d.readUnsignedByte();
                original = new byte[n + 1];
                original[0] = (byte) n;
                d.readFully(original, 1, n);
                for (int i = 1; i <= n; i++) {
                    offered.add(original[i] & 0xff);
                }
            }
            if (offered.contains(0) || offered.isEmpty()) {
                return original;  // a failure whose reason vernacular reads
            }
            offered.retainAll(Arrays.asList(1, 2));
            if (!reconnect) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            ((RFBSettings) settings).setSupportedSecurityTypes((NArray) Values.toN(offered));
                        }
                    }
                });
                post("requestSecurityTypeCB", real, Values.toN(offered));
                await(() -> chosenType != 0);
            }
            type = chosenType;
            protocol = "RFB 3." + minor;
            return minor == 3 ? original : new byte[] {1, (byte) type};
        }

        @Override
        public InputStream getInputStream() {
            return in;
        }

        @Override
        public OutputStream getOutputStream() {
            return out;
        }

        @Override
        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
