package com.evnezo.NGraphics.GL;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NGLSceneObject extends NObject {
    public NGLSceneObject(NObjectNonExistent __ne) { super(__ne); }
}
