// Stand-in for Google's Play licensing library (com.google.android.vending.licensing), which no package registry serves.
package com.google.android.vending.licensing;

/**
 * Receives the outcome of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
