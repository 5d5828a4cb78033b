package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLMouseEvent extends NGLEvent {
    public NGLMouseEvent(NObjectNonExistent __ne) { super(__ne); }
}
