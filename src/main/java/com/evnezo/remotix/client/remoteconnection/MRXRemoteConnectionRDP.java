package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NString;

public interface MRXRemoteConnectionRDP {
    /**
     * The request callbacks carry no data. Each is answered by the matching continueWith method
     * below.
     */
    void requestRDPPerformanceProfileCB(Object _sender, String _0, boolean _1); // _reserved
    void requestRDPCertificateAcceptanceCB(Object _sender, String _0, boolean _1); // _reserved
    void requestRDPAuthCB(Object _sender, String _0, boolean _1); // _reserved
    void requestRDPGatewayAuthCB(Object _sender, String _0, boolean _1); // _reserved

    void continueWithRDPPerformanceProfile(NString profile);
    void continueWithRDPCertificate();
    /**
     * Auth and gateway auth take the same fields, and store is passed to each separately.
     */
    void continueWithRDPAuth(NString username, NString password, NString domain, boolean store);
    void continueWithRDPGatewayAuth(NString username, NString password, NString domain, boolean store);

    /**
     * haveExtendedInput and the EI state callback sit beside extendedInput(), which returns the
     * touch interface.
     */
    boolean haveExtendedInput();
    void didUpdateEIStateCB(Object _sender, String _0, boolean _1); // _reserved
    MRXRDPExtendedInput extendedInput();
}
