package com.evnezo.NGraphics;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;

public class NColor extends NObject {
    public NColor(NObjectNonExistent __ne) { super(__ne); }
}
