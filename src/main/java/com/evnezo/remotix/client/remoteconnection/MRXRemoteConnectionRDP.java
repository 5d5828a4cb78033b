/*
 * RDP contract built on request-and-continue pairs: each request callback, for performance
 * profile, certificate, auth or gateway auth, has a continueWith method that supplies the answer.
 * haveExtendedInput is the query beside extendedInput, and didUpdateEIStateCB reports changes.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NString;

public interface MRXRemoteConnectionRDP {
    void requestRDPPerformanceProfileCB(Object sender, String aName, boolean autorelease);
    void requestRDPCertificateAcceptanceCB(Object sender, String aName, boolean autorelease);
    void requestRDPAuthCB(Object sender, String aName, boolean autorelease);
    void requestRDPGatewayAuthCB(Object sender, String aName, boolean autorelease);

    void continueWithRDPPerformanceProfile(NString profile);
    void continueWithRDPCertificate();
    void continueWithRDPAuth(NString username, NString password, NString domain, boolean store);
    void continueWithRDPGatewayAuth(NString username, NString password, NString domain, boolean store);

    boolean haveExtendedInput();
    void didUpdateEIStateCB(Object sender, String aName, boolean autorelease);
    MRXRDPExtendedInput extendedInput();
}
