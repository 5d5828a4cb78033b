// Stand-in for Google's Play licensing library (com.google.android.vending.licensing), which no package registry serves.
package com.google.android.vending.licensing;

/**
 * Decides from the server answers whether the app may run.
 */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    void processServerResponse(int response, ResponseData rawData);

    boolean allowAccess();
}
