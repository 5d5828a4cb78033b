package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NString;

/**
 * Same split as RDP: callbacks carry nothing, and answers go through the continue methods.
 */
public interface MRXRemoteConnectionRFB {
    void requestSecurityTypeCB(Object _sender, String _0, boolean _1); // _reserved
    /**
     * The security type is a plain int, and store travels with the credentials.
     */
    void continueWithSecurityType(int type, NString username, NString password, boolean store);
    void requestSessionSelectCB(Object _sender, String _0, boolean _1); // _reserved
    void continueSessionSelect(boolean withVirtual);
    void sessionSelectFailedCB(Object _sender, String _0, boolean _1); // _reserved
    void requestAMTAuthCB(Object _sender, String _0, boolean _1); // _reserved
    void continueWithAMTCredentials(NString username, NString password, boolean store);
    void waitingSessionSelectCB(Object _sender, String _0, boolean _1); // _reserved
}
