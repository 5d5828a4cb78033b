/*
 * Declares two argument-free void callbacks that set pointer state.
 */
package com.evnezo.freerdp;

public interface MRDPPointerCallbacks {

	void pointerSetDefault();

	void pointerSetNull();
}
