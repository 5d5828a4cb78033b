package com.evnezo.NFoundation;

public class NStream extends NObject {
    public NStream(NObjectNonExistent __ne) { super(__ne); }
}
