package com.evnezo.NFoundation;

public class NSelector extends NObject {
    public NSelector(NObjectNonExistent __ne) { super(__ne); }
}
