/*
 * Combines an address with a port into the endpoint form that NSocket connects to and reports. It
 * is built from an NSocketAddress, an int IP, an IP string, a Unix path, raw sockaddr data or a
 * URL, and converts back to its address, sockaddr bytes, port and URL. hash, isEqual, description
 * and copy are native. setPort changes the object in place, so copy an endpoint before changing
 * one that other code holds.
 */
package com.evnezo.NNetwork;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;

public class NSocketEndpoint extends NObject {

    public NSocketEndpoint(NObjectNonExistent obj) { super(obj); }

    public static native NSocketEndpoint endpointWithAddress(NSocketAddress address, int port);

    public static native NSocketEndpoint endpointWithIP(int IP, int port);

    public static native NSocketEndpoint endpointWithIPString(NString addressString, int port);

    /**
     * The Unix factory takes no port, unlike the other factories.
     */
    public static native NSocketEndpoint endpointWithUnix(NString unixPath);

    public static native NSocketEndpoint endpointWithData(NData sockaddr);

    public static native NSocketEndpoint endpointWithURL(NURL url);

    @Override
    public native int hash();

    /**
     * Gives an int ordering, while isEqual below accepts any NObject.
     */
    public native int compare(NSocketEndpoint value);

    @Override
    public native boolean isEqual(NObject value);

    public native NSocketAddress address();

    /**
     * Unlike NSocketAddress.sockAddr, this takes no port argument, because the endpoint carries
     * its own.
     */
    public native NData sockAddr();

    public native int port();

    public native void setPort(int port);

    @Override
    public native NString description();

    public native NURL url();

    @Override
    public native NObject copy();
}
