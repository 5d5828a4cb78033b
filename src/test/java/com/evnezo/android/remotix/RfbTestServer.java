/*
 * Runs an RFB server on a loopback port that serves one client at a time. A daemon thread accepts
 * a client and serve takes it through version, security and init. serve then reads client messages
 * until a read fails or an unknown type arrives, and the thread accepts the next client. The
 * server thread writes frames while tests call cutText and bell on the same stream, so all three
 * are synchronized on the server object. The server thread fills events and tests read it, hence
 * the copy-on-write list.
 */
package com.evnezo.android.remotix;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small RFB 3.8 server on localhost for the tests: VNC authentication (DES challenge) when it has a password,
 * None otherwise; a single-colour screen in raw encoding, with a cursor shape when asked; it records the key,
 * pointer and cut-text events it receives and sends ServerCutText and Bell on demand.
 */
class RfbTestServer {
    static final int WIDTH = 64;
    static final int HEIGHT = 48;
    static final int COLOR = 0x3366CC;

    /**
     * One entry per client message, such as "key ff0d down", "pointer 1 10,20" or "cut hello".
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    private final ServerSocket listener;
    private final String password;
    /**
     * The latest accepted socket, kept so close and dropClient can end it from the test thread.
     */
    private volatile Socket client;
    /**
     * Set only after the client finishes the init exchange, so cutText and bell need a client
     * connected that far.
     */
    private volatile DataOutputStream out;

    RfbTestServer(String password) throws IOException {
        this.password = password;
        // Port 0 with backlog 1 on loopback gives a free port chosen by the OS, which port()
        // reports.
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    // When serve ends, by dropClient or a failed read, the loop waits for the next
                    // client; closing the listener makes accept throw and ends the thread.
                    client = listener.accept();
                    try {
                        serve(client);
                    } catch (IOException e) {
                        // the client went away
                    }
                }
            } catch (IOException e) {
                // closed
            }
        });
        // Daemon, so a server left open does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    void close() throws IOException {
        // The listener closes first so the accept loop cannot take a new client after the current
        // one is closed.
        listener.close();
        if (client != null) {
            client.close();
        }
    }

    /** Drops the client's connection; the server keeps listening. */
    void dropClient() throws IOException {
        client.close();
    }

    synchronized void cutText(String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        // ServerCutText is message type 3 and three padding bytes, then the length and the Latin-1
        // bytes.
        out.write(new byte[] {3, 0, 0, 0});
        out.writeInt(b.length);
        out.write(b);
        out.flush();
    }

    synchronized void bell() throws IOException {
        // Bell is the single byte 2.
        out.writeByte(2);
        out.flush();
    }

    private void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        o.writeBytes("RFB 003.008\n");
        o.flush();
        // The client's 12-byte version string is read but not checked.
        in.readFully(new byte[12]);
        // A single security type is offered: 1 without a password, 2 with one.
        o.write(new byte[] {1, (byte) (password == null ? 1 : 2)});
        o.flush();
        // The type the client picks decides whether the DES challenge runs; a client that picks 1
        // skips it.
        if (in.readUnsignedByte() == 2) {
            byte[] challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            o.write(challenge);
            o.flush();
            byte[] response = new byte[16];
            in.readFully(response);
            // A wrong response gets SecurityResult 1 and a length-prefixed reason, then the socket
            // is closed.
            if (!Arrays.equals(response, des(challenge))) {
                byte[] reason = "Authentication failed".getBytes(StandardCharsets.US_ASCII);
                o.writeInt(1);
                o.writeInt(reason.length);
                o.write(reason);
                o.flush();
                s.close();
                return;
            }
        }
        // SecurityResult 0 accepts the client; the ClientInit byte that follows is read and
        // ignored.
        o.writeInt(0);
        o.flush();
        in.readUnsignedByte();
        o.writeShort(WIDTH);
        o.writeShort(HEIGHT);
        o.write(new byte[] {32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0});
        o.writeInt(4);
        o.writeBytes("test");
        o.flush();
        out = o;
        boolean bigEndian = false;
        boolean cursor = false;
        // Until the client sends SetPixelFormat, pixels go out little-endian with red, green and
        // blue at shifts 16, 8 and 0.
        int[] shifts = {16, 8, 0};
        while (true) {
            switch (in.readUnsignedByte()) {
                case 0:
                    // SetPixelFormat keeps only the big-endian flag and the three colour shifts.
                    // Bits per pixel and colour maxima are skipped, so pixels always go out as
                    // 32-bit words.
                    in.skipBytes(5);
                    bigEndian = in.readUnsignedByte() != 0;
                    in.skipBytes(7);
                    shifts = new int[] {in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte()};
                    in.skipBytes(3);
                    break;
                case 2:
                    in.skipBytes(1);
                    for (int n = in.readUnsignedShort(); n > 0; n--) {
                        // Listing -239 anywhere in SetEncodings turns on the cursor rectangle for
                        // every later frame of this connection; nothing turns it off again.
                        cursor |= in.readInt() == -239;
                    }
                    break;
                case 3:
                    boolean incremental = in.readUnsignedByte() != 0;
                    in.skipBytes(8);
                    // Only full update requests are answered; an incremental request gets no
                    // reply.
                    if (!incremental) {
                        frame(bigEndian, shifts, cursor);
                    }
                    break;
                case 4:
                    boolean down = in.readUnsignedByte() != 0;
                    in.skipBytes(2);
                    events.add("key " + Integer.toHexString(in.readInt()) + (down ? " down" : " up"));
                    break;
                case 5:
                    // PointerEvent carries the button mask, then x and y.
                    events.add("pointer " + in.readUnsignedByte() + " " + in.readUnsignedShort() + "," + in.readUnsignedShort());
                    break;
                case 6:
                    in.skipBytes(3);
                    byte[] text = new byte[in.readInt()];
                    in.readFully(text);
                    events.add("cut " + new String(text, StandardCharsets.ISO_8859_1));
                    break;
                default:
                    // Any other message type ends this client through the IOException caught in
                    // the accept loop.
                    throw new IOException("unknown message");
            }
        }
    }

    /** The screen, and a 2×2 cursor of the same colour with its hotspot at (1, 1) when the client asks for one. */
    private synchronized void frame(boolean bigEndian, int[] shifts, boolean cursor) throws IOException {
        // FramebufferUpdate header with one rectangle, or two when the cursor is on, followed by a
        // raw rectangle covering the whole screen from (0, 0).
        out.write(new byte[] {0, 0, 0, (byte) (cursor ? 2 : 1), 0, 0, 0, 0});
        out.writeShort(WIDTH);
        out.writeShort(HEIGHT);
        out.writeInt(0);
        // Puts each colour byte at the client's shift: shifts 16, 8, 0 keep 0x3366CC, while shifts
        // 0, 8, 16 give 0xCC6633.
        int v = (COLOR >> 16 & 0xff) << shifts[0] | (COLOR >> 8 & 0xff) << shifts[1] | (COLOR & 0xff) << shifts[2];
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            // writeInt is big-endian, so a little-endian client gets the bytes reversed: 0x3366CC
            // goes out as CC 66 33 00.
            out.writeInt(bigEndian ? v : Integer.reverseBytes(v));
        }
        if (cursor) {
            // Cursor rectangle at x 1, y 1 (the hotspot), 2 by 2 in size; its last four bytes form
            // the int -239. Four pixels follow, then the mask.
            out.write(new byte[] {0, 1, 0, 1, 0, 2, 0, 2, -1, -1, -1, 17});
            for (int i = 0; i < 4; i++) {
                out.writeInt(bigEndian ? v : Integer.reverseBytes(v));
            }
            // One mask byte per 2-pixel row; 0xc0 sets the two high bits, so all four cursor
            // pixels are opaque.
            out.write(new byte[] {(byte) 0xc0, (byte) 0xc0});
        }
        out.flush();
    }

    /** The VNC response: the challenge DES-encrypted with the password, each key byte bit-reversed. */
    private byte[] des(byte[] challenge) {
        try {
            // copyOf pads a short password with zero bytes and cuts a longer one to 8.
            byte[] key = Arrays.copyOf(password.getBytes(StandardCharsets.ISO_8859_1), 8);
            for (int i = 0; i < 8; i++) {
                // Reverses the bits within each byte, so 'a' (0x61, 01100001) becomes 0x86
                // (10000110).
                key[i] = (byte) (Integer.reverse(key[i] & 0xff) >>> 24);
            }
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            // ECB over the 16-byte challenge encrypts its two 8-byte blocks separately, with no
            // padding.
            return des.doFinal(challenge);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
