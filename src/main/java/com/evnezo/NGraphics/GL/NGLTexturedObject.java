/*
 * Declares a textured polygon scene object whose bitmap, texture and filtering mode are read and
 * written only through native methods. No Java fields hold this state. Each accessor has a plain
 * form and a Nonatomic form, and the Java code shows no difference between the two beyond the
 * name.
 */
package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NGraphics.NBitmap;

public class NGLTexturedObject extends NGLPolyObject {
    /**
     * The constructor passes the marker argument straight to NGLPolyObject and adds nothing of its
     * own.
     */
    public NGLTexturedObject(NObjectNonExistent obj) { super(obj); }

    public native NBitmap bitmap();

    public native NIntSize bitmapSize();

    public native int textureFilteringMode();

    public native void setTexture(NGLTexture texture);

    public native void setBitmap(NBitmap bitmap);

    /**
     * The filtering mode is a plain int, and this class declares no constants for its values.
     */
    public native void setTextureFilteringMode(int filteringMode);

    public native NBitmap bitmapNonatomic();

    public native NIntSize bitmapSizeNonatomic();

    public native int textureFilteringModeNonatomic();

    public native void setTextureNonatomic(NGLTexture texture);

    public native void setBitmapNonatomic(NBitmap bitmap);

    public native void setTextureFilteringModeNonatomic(int filteringMode);
}
