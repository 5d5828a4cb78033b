package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLHiLevelEvent extends NGLEvent {
    public NGLHiLevelEvent(NObjectNonExistent __ne) { super(__ne); }
}
