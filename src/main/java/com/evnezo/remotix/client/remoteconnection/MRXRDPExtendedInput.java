/*
 * Touch contract with begin, update and end calls for a numbered contact at x, y.
 */
package com.evnezo.remotix.client.remoteconnection;

public interface MRXRDPExtendedInput {
    int rdpTouchBegin(int contact, int x, int y);
    int rdpTouchUpdate(int contact, int x, int y);
    int rdpTouchEnd(int contact, int x, int y);
}
