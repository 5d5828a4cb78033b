package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLPolyObject extends NGLSceneObject {
    public NGLPolyObject(NObjectNonExistent __ne) { super(__ne); }
}
