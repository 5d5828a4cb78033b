package com.evnezo.NGraphics;

import android.graphics.Bitmap;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NBitmap extends NObject {
    public NBitmap(NObjectNonExistent __ne) { super(__ne); }

    public native Bitmap jBitmap();
}
