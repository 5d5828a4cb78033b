package com.evnezo.NFoundation;

public class NMutableData extends NData {
    public NMutableData(NObjectNonExistent __ne) { super(__ne); }
}
