package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLEvent extends NObject {
    public NGLEvent(NObjectNonExistent __ne) { super(__ne); }
}
