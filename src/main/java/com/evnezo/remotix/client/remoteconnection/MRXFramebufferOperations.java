/*
 * Contract exposing an RFBFramebuffer, with callbacks for updated rectangles and changed sizes.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;

public interface MRXFramebufferOperations {
    RFBFramebuffer framebuffer();
    void didUpdateFramebufferRectCB(Object sender, String aName, boolean autorelease);
    void didChangeFramebufferSizesCB(Object sender, String aName, boolean autorelease);
}
