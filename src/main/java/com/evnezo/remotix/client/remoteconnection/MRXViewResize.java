/*
 * Contract to query whether the view can be resized, adjust a proposed size, and apply a new size.
 */
package com.evnezo.remotix.client.remoteconnection;

import com.evnezo.NFoundation.NIntSize;

public interface MRXViewResize {
    boolean isViewResizeable();
    NIntSize viewResizeHint(NIntSize currentSize, NIntSize proposedNewSize);
    void setSize(NIntSize newSize);
}
