package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;

/**
 * framebuffer() has the same signature as in MRXPRenderer, so one method satisfies both
 * interfaces.
 */
public interface MRXFramebufferOperations {
    RFBFramebuffer framebuffer();
    void didUpdateFramebufferRectCB(Object _sender, String microseconds, boolean needSyncDraw);
    void didChangeFramebufferSizesCB(Object _sender, String _0, boolean _1); // _reserved
}
