package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLContext extends NObject {
    public NGLContext(NObjectNonExistent __ne) { super(__ne); }
}
