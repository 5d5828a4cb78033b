/*
 * Contract for exchanging RXClipboard content with the remote side. emptyClipboard supplies a
 * clipboard object, the send methods push data, data requests or promises, and the CB methods
 * receive the matching events.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.remotix.client.clipboard.RXClipboard;

public interface MRXClipboardOperations {
    RXClipboard emptyClipboard();

    int sendClipboardData(RXClipboard data);
    int sendClipboardDataRequest(RXClipboard data);
    int sendClipboardPromises(RXClipboard data);
    void willReceiveClipboardDataCB(Object sender, String aName, boolean autorelease);
    void didSendClipboardDataCB(Object sender, String aName, boolean autorelease);
    void didReceiveClipboardDataCB(Object sender, String aName, boolean autorelease);
    void didReceiveClipboardPromisesCB(Object sender, String aName, boolean autorelease);
    void didReceiveClipboardDataRequestCB(Object sender, String aName, boolean autorelease);
}
