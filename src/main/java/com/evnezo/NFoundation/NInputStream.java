package com.evnezo.NFoundation;

public class NInputStream extends NStream {
    public NInputStream(NObjectNonExistent __ne) { super(__ne); }
}
