package com.evnezo.NGraphics;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NBitmapCanvas extends NObject {
    public NBitmapCanvas(NObjectNonExistent __ne) { super(__ne); }

    public native NBitmap bitmap();
}
