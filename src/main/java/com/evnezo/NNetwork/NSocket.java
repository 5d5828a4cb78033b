/*
 * Wraps a native socket, which static factories create for a protocol and address family, for TCP,
 * for UDP, as a UDP socket bound to a local endpoint, or as a Unix socket. Most operations return
 * an int result: connecting, polling, and tuning buffers, timeouts, multicast and keep-alive. The
 * class implements MRunLoopSource, so an instance can be given to a run loop. Byte totals are kept
 * as longs.
 */
package com.evnezo.NNetwork;

import com.evnezo.NFoundation.MRunLoopSource;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NSocket extends NObject implements MRunLoopSource {

    /**
     * Protocol codes for socket(int, int); the values 0 to 3 mean something only to the native
     * factory.
     */
    public static final int ProtoTCP  = 0;
    public static final int ProtoUDP  = 1;
    public static final int ProtoICMP = 2;
    public static final int ProtoIP   = 3;

    /**
     * The marker argument goes straight to NObject, and the static factories below also return
     * instances.
     */
    public NSocket(NObjectNonExistent obj) {
        super(obj);
    }

    /**
     * addressFamily is a bare int, and this class declares no constants for it.
     */
    public static native NSocket socket(int protocol, int addressFamily);

    public static native NSocket tcpSocket(int addressFamily);

    public static native NSocket udpSocket(int addressFamily);

    public static native NSocket udpBoundSocket(NSocketEndpoint localAddr);

    public static native NSocket unixSocket();

    public native NSocketEndpoint socketName();

    public native NSocketEndpoint peerAddress();

    /**
     * Returns the underlying handle as a plain int.
     */
    public native int nativeHandle();

    public native int setBlocking(boolean shouldBlock);

    public native int setMulticastTTL(int ttl);

    public native int setNoClose();

    public native int setTCPNoDelay();

    public native int setUDPConnreset(boolean shouldEnable);

    public native void cancel();

    public native int readBytesPending();

    public native int writeBytesPending();

    /**
     * The totals are longs, so they can exceed the int range of the pending counts above.
     */
    public native long totalBytesRead();

    public native long totalBytesWritten();

    public native int setReadBufferSize(int size);

    public native int readBufferSize();

    public native int setWriteBufferSize(int size);

    public native int writeBufferSize();

    public native int setBroadcast(boolean isAllowed);

    /**
     * Each poll takes a double timeout and returns an int result.
     */
    public native int pollReadWithTimeout(double timeout);

    public native int pollWriteWithTimeout(double timeout);

    public native void cancelConnectAsync();

    public native int pollConnectWithTimeout(double timeout);

    public native int connect(NSocketEndpoint address);

    /**
     * Takes the same endpoint as connect plus a double timeout.
     */
    public native int connectSynchronous(NSocketEndpoint address, double timeout);

    public native int setBlockingReadTimeout(double timeout);

    public native int setBlockingWriteTimeout(double timeout);

    /**
     * Multicast membership takes addresses as ints rather than NSocketAddress objects;
     * NSocketAddress.IPv4LE and IPv4BE yield such int forms.
     */
    public native int joinMulticast(int localAddress, int groupMulticastAddress);

    public native int leaveMulticast(int localAddress, int groupMulticastAddress);

    public native boolean isKeepAlive();

    public native int setKeepAlive(boolean keepAlive);

    /**
     * Keep-alive idle, interval and count each have an int getter and a setter that returns an int
     * result.
     */
    public native int keepAliveIdle();

    public native int setKeepAliveIdle(int idle);

    public native int keepAliveInterval();

    public native int setKeepAliveInterval(int interval);

    public native int keepAliveCount();

    public native int setKeepAliveCount(int count);

    @Override
    public native NString description();

    /**
     * The low watermarks have getters only; this class declares no setters for them.
     */
    public native int lowWatermarkRead();

    public native int lowWatermarkWrite();
}
