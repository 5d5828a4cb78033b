/*
 * RFB handshake contract that pairs request callbacks with continue methods for security type,
 * session selection and AMT credentials, plus notices for failed and waiting session selection.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NString;

public interface MRXRemoteConnectionRFB {
    void requestSecurityTypeCB(Object sender, String aName, boolean autorelease);
    void continueWithSecurityType(int type, NString username, NString password, boolean store);
    void requestSessionSelectCB(Object sender, String aName, boolean autorelease);
    void continueSessionSelect(boolean withVirtual);
    void sessionSelectFailedCB(Object sender, String aName, boolean autorelease);
    void requestAMTAuthCB(Object sender, String aName, boolean autorelease);
    void continueWithAMTCredentials(NString username, NString password, boolean store);
    void waitingSessionSelectCB(Object sender, String aName, boolean autorelease);
}
