package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLTexture extends NObject {
    public NGLTexture(NObjectNonExistent __ne) { super(__ne); }
}
