/*
 * Renderer contract with a framebuffer getter and setter, a video-mode switch and an update
 * notice.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;

public interface MRXPRenderer {
    void setVideoMode(boolean enable);
    RFBFramebuffer framebuffer();
    void setFramebuffer(RFBFramebuffer framebuffer);
    void didUpdateFBRect();
}
