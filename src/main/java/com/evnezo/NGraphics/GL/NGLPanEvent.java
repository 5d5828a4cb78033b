package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLPanEvent extends NGLEvent {
    public NGLPanEvent(NObjectNonExistent __ne) { super(__ne); }
}
