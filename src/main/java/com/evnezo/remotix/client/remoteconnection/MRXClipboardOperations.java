package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.remotix.client.clipboard.RXClipboard;

/**
 * emptyClipboard returns an RXClipboard, which is the type every send method takes.
 */
public interface MRXClipboardOperations {
    RXClipboard emptyClipboard();

    int sendClipboardData(RXClipboard data);
    int sendClipboardDataRequest(RXClipboard data);
    int sendClipboardPromises(RXClipboard data);
    /**
     * In each incoming callback the boolean slot is named unrequested.
     */
    void willReceiveClipboardDataCB(Object _sender, String count, boolean unrequested);
    void didSendClipboardDataCB(Object _sender, String data, boolean _reserved);
    void didReceiveClipboardDataCB(Object _sender, String data, boolean unrequested);
    void didReceiveClipboardPromisesCB(Object _sender, String data, boolean unrequested);
    void didReceiveClipboardDataRequestCB(Object _sender, String data, boolean unrequested);
}
