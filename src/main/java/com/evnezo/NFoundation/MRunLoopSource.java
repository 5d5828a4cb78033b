package com.evnezo.NFoundation;

public interface MRunLoopSource {
}
