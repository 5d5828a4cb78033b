package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLSprite extends NGLTexturedObject {
    public NGLSprite(NObjectNonExistent __ne) { super(__ne); }

    public native void handleHiLevelEvent(
        NGLHiLevelEvent event);

    public native void handleMouseEvent(
        NGLMouseEvent event);
}
