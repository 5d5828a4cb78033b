/*
 * Bitmap canvas on NBitmapCanvas whose state is held natively. It tracks a dirty region, a
 * physical size, a logical size with a scale, a content-valid flag, and lists of displays and
 * windows. Raw pixel layout is exposed through physicalLength, internalFormat, bytesPerRow and
 * bitsPerPixel.
 */
package com.evnezo.remotix.client.framebuffer;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NIntRect;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NGraphics.NBitmapCanvas;

public class RFBFramebuffer extends NBitmapCanvas {
    public RFBFramebuffer(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    /**
     * Dirty-region cycle: add rectangles, test with isDirtyRectSet, read with dirtyRect or
     * dirtyRectLogical, then call resetDirtyRect before the next round.
     */
    public native void addDirtyRect(NIntRect rect);
    public native boolean isDirtyRectSet();
    public native void resetDirtyRect();

    public native NIntSize physicalSize();
    public native int setPhysicalSize(NIntSize size);

    /**
     * Nothing in Java calls unlock automatically, so pair each lock with an unlock, including on
     * error paths.
     */
    public native void lock();
    public native int physicalLength();
    public native int internalFormat();
    public native void setInternalFormat(int format);
    public native int bytesPerRow();
    public native int bitsPerPixel();
    public native void unlock();

    public native void setNeedPreciseRects(boolean needPreciseRects);
    public native NIntRect dirtyRect();

    public native void setLogicalSize(NIntSize logicalSize);
    public native NIntSize logicalSize();

    public native void setScale(double scale);
    public native double scale();

    public native NIntRect dirtyRectLogical();

    public native boolean isContentValid();
    public native void setContentValid(boolean contentValid);

    public native NArray displayList();
    /**
     * The display list and current display ID are set together in one call, but currentDisplayID
     * is read on its own.
     */
    public native void setDisplayList(NArray displays, int currentDisplayID);
    public native int currentDisplayID();
    public native NArray windowList();
    public native void setWindowList(NArray windows);
}
