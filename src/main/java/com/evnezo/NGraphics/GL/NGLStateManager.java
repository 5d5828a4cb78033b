package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLStateManager extends NObject {
    public NGLStateManager(NObjectNonExistent __ne) { super(__ne); }
}
