// Stand-in for the native engine library "braza": RXRemoteConnection, the base of a remote connection (the
// callbacks registered by name, the active settings, the pointer position, key names and thumbnails);
// connectionForSettings makes an RFBThread for VNC settings and an RDPConnection for RDP settings, each with an
// SSH tunnel connector when the settings use one; a host name that Bonjour found resolves through the list's
// Bonjour hosts cache, which Java passes in.
package braza;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.remotix.client.RDPConnection;
import com.evnezo.remotix.client.RFBThread;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.remoteconnector.RXConnectorSSH;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@Implements(RXRemoteConnection.class)
public class ShadowRXRemoteConnection extends ShadowNObject {
    private final Map<String, Callback> callbacks = new ConcurrentHashMap<>();
    /** After cancel() no callback reaches Java any more. */
    protected volatile boolean cancelled;
    /** The active settings: a copy of the ones the connection was made for, with what was negotiated. */
    protected volatile RFBServerSettings settings;
    protected int options;
    protected volatile String extendedError;
    protected volatile NIntPoint pointer = new NIntPoint(-1, -1);
    /** The server's cursor shape and its hotspot; null before the server sends one. */
    protected volatile NBitmap cursor;
    protected volatile NIntPoint hotspot;
    /** What the connection info shows: the protocol and the remote screen size. */
    protected volatile String protocol = "";
    protected volatile int width;
    protected volatile int height;
    /** The SSH tunnel the connection goes through (ShadowRXConnectorSSH), or null. */
    protected RXConnectorSSH ssh;
    /** The list's Bonjour hosts cache: host name → address. */
    protected NDictionary hosts;

    /** Guards the worker thread's waits for the answers Java gives through the continueWith... calls. */
    final Object gate = new Object();

    /** Waits on the worker thread until Java has answered; throws once the connection is cancelled. */
    void await(BooleanSupplier answered) throws IOException {
        synchronized (gate) {
            while (!cancelled && !answered.getAsBoolean()) {
                try {
                    gate.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (cancelled) {
            throw new InterruptedIOException("cancelled");
        }
    }

    /** Records Java's answer and wakes the worker thread. */
    void answered(Runnable change) {
        synchronized (gate) {
            change.run();
            gate.notifyAll();
        }
    }

    /** The start of cancel(): no more callbacks, the tunnel closed, the worker thread woken. */
    void markCancelled() {
        cancelled = true;
        if (ssh != null) {
            ssh.cancel();
        }
        answered(() -> {});
    }

    /** Registers target.method for the callback name; a null target unregisters it. */
    protected void register(String name, Object target, String method) {
        if (target == null) {
            callbacks.remove(name);
        } else {
            callbacks.put(name, new Callback(target, method, false));
        }
    }

    /** Delivers the callback later on the main looper, unless it is unregistered or the connection cancelled by then. */
    protected void post(final String name, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Callback cb = callbacks.get(name);
                if (!cancelled && cb != null) {
                    cb.fire(args);
                }
            }
        });
    }

    // ---- what a protocol does (the RFB shadow overrides these)

    protected void keysym(int keysym, boolean down) {}

    protected void pointerEvent(int mask, int x, int y) {}

    /** The current remote screen, or null before the first frame. */
    protected BufferedImage frame() {
        return null;
    }

    // ---- natives

    @Implementation
    protected static RXRemoteConnection connectionForSettings(RFBServerSettings settings, NDictionary userInfo, int options) {
        String type = Values.jString(settings.connectionType());
        RXRemoteConnection connection;
        if (Models.VNC.equals(type)) {
            connection = new RFBThread(null);
        } else if (Models.RDP.equals(type)) {
            connection = new RDPConnection(null);
        } else {
            return null;
        }
        ShadowRXRemoteConnection s = (ShadowRXRemoteConnection) shadow(connection);
        s.settings = (RFBServerSettings) settings.copy();
        s.options = options;
        s.hosts = userInfo;
        if (settings.useSSHTunnel()) {
            s.ssh = ShadowRXConnectorSSH.connector(s);
        }
        return connection;
    }

    /** The address of a host name that Bonjour found, else the host as it is. */
    String resolve(String host) {
        NObject address = hosts == null ? null : Values.get(hosts, host);
        return address == null ? host : Values.jString(address);
    }

    /** The SSH tunnel's connector, null without a tunnel. */
    @Implementation
    protected RXConnectorSSH connectorSSH() {
        return ssh;
    }

    @Implementation
    protected RFBServerSettings activeSettingsCopy() {
        return (RFBServerSettings) settings.copy();
    }

    @Implementation
    protected NString extendedError() {
        return Values.string(extendedError);
    }

    @Implementation
    protected void errorCB(Object target, String method, boolean post) {
        register("errorCB", target, method);
    }

    @Implementation
    protected void willStartReconnectCB(Object target, String method, boolean post) {
        register("willStartReconnectCB", target, method);
    }

    @Implementation
    protected void didFinishReconnectCB(Object target, String method, boolean post) {
        register("didFinishReconnectCB", target, method);
    }

    @Implementation
    protected void didValidateFramebufferCB(Object target, String method, boolean post) {
        register("didValidateFramebufferCB", target, method);
    }

    @Implementation
    protected void authResultCB(Object target, String method, boolean post) {
        register("authResultCB", target, method);
    }

    @Implementation
    protected void settingsChangedCB(Object target, String method, boolean post) {
        register("settingsChangedCB", target, method);
    }

    @Implementation
    protected void didReceiveBellCB(Object target, String method, boolean post) {
        register("didReceiveBellCB", target, method);
    }

    @Implementation
    protected void didUpdateCursorStateCB(Object target, String method, boolean post) {
        register("didUpdateCursorStateCB", target, method);
    }

    /** Where the last pointer event went; (-1, -1) before the first. */
    @Implementation
    protected NIntPoint lastPointerPosition() {
        return pointer;
    }

    @Implementation
    protected NBitmap lastPointerBitmap() {
        return cursor;
    }

    @Implementation
    protected NIntPoint lastPointerHotspot() {
        return hotspot;
    }

    /** Callers pass the button mask first: (mask, x, y). */
    @Implementation
    protected int sendPointerEventMessage(int mask, int x, int y) {
        pointerEvent(mask, x, y);
        return 0;
    }

    @Implementation
    protected int sendPointerEventMessageOption(int mask, int x, int y, boolean allowCoordsOverLimit) {
        pointerEvent(mask, x, y);
        return 0;
    }

    /** The wheel as buttons 4 (up), 5 (down), 6 (left) and 7 (right), pressed and released at (x, y). */
    @Implementation
    protected int sendWheelEventMessage(int x, int y, float dx, float dy) {
        for (int button : new int[] {dy < 0 ? 4 : dy > 0 ? 5 : 0, dx < 0 ? 6 : dx > 0 ? 7 : 0}) {
            if (button != 0) {
                pointerEvent(1 << (button - 1), x, y);
                pointerEvent(0, x, y);
            }
        }
        return 0;
    }

    @Implementation
    protected int sendKey(NString key, NString modifier) {
        int[][] combos = KEYS.get(Values.jString(key));
        if (combos == null) {
            return NResult.NotImpl;
        }
        int[] keys = combos.length > 1 && settings.isHostOSMac() ? combos[1] : combos[0];
        for (int k : keys) {
            keysym(k, true);
        }
        for (int i = keys.length - 1; i >= 0; i--) {
            keysym(keys[i], false);
        }
        return 0;
    }

    /** Each character pressed and released; 0 when all were sent. */
    @Implementation
    protected int sendString(NString text, NString layoutCode) {
        String s = Values.jString(text);
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            int k = c == '\n' ? XK_RETURN : c == '\t' ? XK_TAB : keysymOf(c);
            keysym(k, true);
            keysym(k, false);
            i += Character.charCount(c);
        }
        return 0;
    }

    @Implementation
    protected int sendXKeysym(int keysym, NString character, boolean down, boolean isContinuous) {
        keysym(keysym, down);
        return 0;
    }

    /** Callers pass (androidKeyCode, scanCode, the key's character or "\0", down). */
    @Implementation
    protected int sendDroidKey(int keyCode, int scanCode, NString character, boolean down) {
        String s = Values.jString(character);
        int c = s == null || s.isEmpty() ? 0 : s.codePointAt(0);
        Integer k = c >= 0x20 && c != 0x7f ? Integer.valueOf(keysymOf(c)) : DROID_KEYS.get(keyCode);
        if (k == null) {
            return NResult.NotImpl;
        }
        keysym(k, down);
        return 0;
    }

    @Implementation
    protected int changeKeyModifierState(NString modifier, boolean down) {
        Integer k = MODIFIERS.get(Values.jString(modifier));
        if (k == null) {
            return NResult.NotImpl;
        }
        keysym(k, down);
        return 0;
    }

    /** The remote screen fitted into size ((0, 0): full size) as PNG. */
    @Implementation
    protected NData generateThumbnail(NIntSize size) {
        BufferedImage frame = frame();
        if (frame == null) {
            return null;
        }
        double scale = size.width() <= 0 || size.height() <= 0 ? 1
                : Math.min(1, Math.min(size.width() / (double) frame.getWidth(), size.height() / (double) frame.getHeight()));
        int w = Math.max(1, (int) (frame.getWidth() * scale));
        int h = Math.max(1, (int) (frame.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(frame, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(thumb, "png", png);
        } catch (IOException e) {
            return null;
        }
        return (NData) Values.toN(png.toByteArray());
    }

    // ---- X keysyms

    static final int XK_RETURN = 0xff0d;
    static final int XK_TAB = 0xff09;
    private static final int CTRL = 0xffe3;
    private static final int SHIFT = 0xffe1;
    private static final int ALT = 0xffe9;
    private static final int SUPER = 0xffeb;

    /** Latin-1 characters are their own keysym, the rest of Unicode is 0x01000000 + code point. */
    static int keysymOf(int c) {
        return c < 0x100 ? c : 0x01000000 | c;
    }

    /** The keys of sendKey's names, pressed in order; a second list is what a Mac host gets. */
    private static final Map<String, int[][]> KEYS = new HashMap<>();
    private static final Map<Integer, Integer> DROID_KEYS = new HashMap<>();
    private static final Map<String, Integer> MODIFIERS = new HashMap<>();

    private static void key(String name, int[] keys, int... mac) {
        KEYS.put(name, mac.length == 0 ? new int[][] {keys} : new int[][] {keys, mac});
    }

    static {
        key("enter", new int[] {XK_RETURN});
        key("tab", new int[] {XK_TAB});
        key("escape", new int[] {0xff1b});
        key("backspace", new int[] {0xff08});
        key("delete", new int[] {0xffff});
        key("XK_Home", new int[] {0xff50});
        key("XK_Left", new int[] {0xff51});
        key("XK_Up", new int[] {0xff52});
        key("XK_Right", new int[] {0xff53});
        key("XK_Down", new int[] {0xff54});
        key("XK_Page_Up", new int[] {0xff55});
        key("XK_Page_Down", new int[] {0xff56});
        key("XK_End", new int[] {0xff57});
        key("XK_Print", new int[] {0xff61});
        key("XK_Scroll_Lock", new int[] {0xff14});
        key("XK_KP_Insert", new int[] {0xff9e});
        for (int i = 1; i <= 12; i++) {
            key("F" + i, new int[] {0xffbd + i});
        }
        key("copy", new int[] {CTRL, 'c'}, SUPER, 'c');
        key("cut", new int[] {CTRL, 'x'}, SUPER, 'x');
        key("paste", new int[] {CTRL, 'v'}, SUPER, 'v');
        key("undo", new int[] {CTRL, 'z'}, SUPER, 'z');
        key("redo", new int[] {CTRL, 'y'}, SUPER, SHIFT, 'z');
        key("ctrlaltdel", new int[] {CTRL, ALT, 0xffff});
        key("prev_window", new int[] {ALT, SHIFT, XK_TAB});
        key("next_window", new int[] {ALT, XK_TAB});
        key("close_window", new int[] {ALT, 0xffc1}, SUPER, 'w');
        key("quit_app", new int[] {ALT, 0xffc1}, SUPER, 'q');
        key("minimize", new int[] {SUPER, 0xff54}, SUPER, 'm');
        key("show_desktop", new int[] {SUPER, 'd'}, 0xffc8);
        key("spotlight", new int[] {SUPER}, SUPER, ' ');
        key("all_windows", new int[] {SUPER, XK_TAB}, CTRL, 0xff52);

        DROID_KEYS.put(KeyEvent.KEYCODE_ENTER, XK_RETURN);
        DROID_KEYS.put(KeyEvent.KEYCODE_NUMPAD_ENTER, XK_RETURN);
        DROID_KEYS.put(KeyEvent.KEYCODE_TAB, XK_TAB);
        DROID_KEYS.put(KeyEvent.KEYCODE_DEL, 0xff08);
        DROID_KEYS.put(KeyEvent.KEYCODE_FORWARD_DEL, 0xffff);
        DROID_KEYS.put(KeyEvent.KEYCODE_ESCAPE, 0xff1b);
        DROID_KEYS.put(KeyEvent.KEYCODE_MOVE_HOME, 0xff50);
        DROID_KEYS.put(KeyEvent.KEYCODE_DPAD_LEFT, 0xff51);
        DROID_KEYS.put(KeyEvent.KEYCODE_DPAD_UP, 0xff52);
        DROID_KEYS.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0xff53);
        DROID_KEYS.put(KeyEvent.KEYCODE_DPAD_DOWN, 0xff54);
        DROID_KEYS.put(KeyEvent.KEYCODE_PAGE_UP, 0xff55);
        DROID_KEYS.put(KeyEvent.KEYCODE_PAGE_DOWN, 0xff56);
        DROID_KEYS.put(KeyEvent.KEYCODE_MOVE_END, 0xff57);
        DROID_KEYS.put(KeyEvent.KEYCODE_INSERT, 0xff63);
        for (int i = 0; i < 12; i++) {
            DROID_KEYS.put(KeyEvent.KEYCODE_F1 + i, 0xffbe + i);
        }

        MODIFIERS.put("modifier_ctrl", CTRL);
        MODIFIERS.put("modifier_ctrl_right", CTRL + 1);
        MODIFIERS.put("modifier_shift", SHIFT);
        MODIFIERS.put("modifier_shift_right", SHIFT + 1);
        MODIFIERS.put("modifier_alt", ALT);
        MODIFIERS.put("modifier_alt_right", ALT + 1);
        MODIFIERS.put("modifier_cmd", SUPER);
        MODIFIERS.put("modifier_cmd_right", SUPER + 1);
        MODIFIERS.put("modifier_win", SUPER);
        MODIFIERS.put("modifier_win_right", SUPER + 1);
    }
}
