/*
 * Native-backed drag session with a session ID and an RXClipboard. startDropSession or
 * startDragSession begin work, processServerDragReply takes server replies tagged with an
 * RXAppleDragReplyType int plus data, and finish ends it.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.remotix.client.clipboard.RXClipboard;

public class RXAppleDrag extends NObject {
    public RXAppleDrag(NObjectNonExistent ne){super(ne);}
    /**
     * Unlike RXNotifyIcon, this class can be created from Java: null goes to NObject, then ctor0
     * runs.
     */
    public RXAppleDrag() {
        super(null);
        ctor0();
    }
    private native void ctor0();

    public native int sessionID();
    public native RXClipboard clipboard();

    public native void finish();
    public native int processServerDragReply(/*RXAppleDragReplyType*/ int replyType, NData data);
    public native int startDropSession();
    public native int startDragSession();
}
