/*
 * Represents a network address without a port. It is built from an int IP, an IP string or a Unix
 * path, or taken as the IPv4 or IPv6 any-address. It converts to sockaddr bytes, a string, and
 * little- or big-endian IPv4 ints. It can test whether it is local host, private, zero or
 * multicast, and hashing, equality and ordering are native.
 */
package com.evnezo.NNetwork;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NSocketAddress extends NObject {

    public NSocketAddress(NObjectNonExistent obj) { super(obj); }

    public static native NSocketAddress addressWithIP(int IP);

    public static native NSocketAddress addressWithIPString(NString address);

    public static native NSocketAddress addressWithUnix(NString unixPath);

    /**
     * The caller must supply the port already in network byte order, as the parameter name
     * requires.
     */
    public native NData sockAddr(int portInNetworkByteOrder);

    public native NString addressString();

    public native int family();

    public native int IPv4LE();

    public native int IPv4BE();

    public native NString unixPath();

    @Override
    public native int hash();

    @Override
    public native NString description();

    @Override
    public native boolean isEqual(NObject value);

    public native boolean isLocalHost();

    public static native NSocketAddress anyIPv4();

    public static native NSocketAddress anyIPv6();

    /**
     * Because this is static and takes a raw int, it can test an address before any object exists;
     * the int pairs with the IPv4BE form.
     */
    public static native boolean isMulticastIPv4BE(int addr);

    public native boolean isPrivateNetworkAddress();

    public native boolean isZeroAddress();

    /**
     * Returns an int ordering against another address, separate from isEqual.
     */
    public native int compare(NSocketAddress value);
}
