/*
 * Pairs a host string with an int port, built through the static endpoint factory. hash,
 * description and isEqual are overridden natively, so equality and hashing are decided by the
 * native implementation.
 */
package com.evnezo.NNetwork;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NHostEndpoint extends NObject {

    public NHostEndpoint(NObjectNonExistent obj) {
        super(obj);
    }

    public static native NHostEndpoint endpoint(NString host, int port);

    public native NString host();

    public native int port();

    @Override
    public native int hash();

    @Override
    public native NString description();

    /**
     * Accepts any NObject, so the native side must handle arguments of other types.
     */
    @Override
    public native boolean isEqual(NObject value);
}
