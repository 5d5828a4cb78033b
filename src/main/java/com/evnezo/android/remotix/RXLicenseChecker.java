package com.evnezo.android.remotix;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.SaltKeeper;
import com.evnezo.android.remotix.Activation.KeyActivationManager;
import com.evnezo.crashreporter.MemLog;

/**
 * Checks the Play license; lite builds and key activation pass at once.
 */
public abstract class RXLicenseChecker {
    /**
     * The boolean passed to retry is false for a RETRY answer from the licensing service and true
     * for an application error.
     */
    public static interface CheckListener {
        void allow();
        void deny();
        void retry(boolean shouldProgress);
    }

    public static void check(final CheckListener listener) {
        // Each call replaces the stored listener, so a callback still pending from an earlier
        // checkAccess reports to the newest listener.
        sListener = listener;

        Context context = RemotixApp.getInstanceWeak();

        if (!RemotixApp.isLite() && !KeyActivationManager.shouldUseKeyActivation()) {
            if (sLicenseChecker == null) {
                final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                final String pckg = context.getPackageName();

                // Because the key mixes in the package and device ID, the policy's cached values
                // in preferences are tied to this install's package and device.
                final AESObfuscator obfuscator = new AESObfuscator(SaltKeeper.getSalt(pckg), pckg, deviceId);

                final String rsa_public = context.getResources().getString(R.string.rsa_public);
                sLicenseChecker = new LicenseChecker(context, new RXManagedPolicy(context, obfuscator), rsa_public);
            }
            if (sLicenseCheckerCallback == null) {
                sLicenseCheckerCallback = new LicenseCheckerCallback() {
                    @Override
                    public void allow(final int reason) {
                        // The flags are set before the listener runs, so a listener that queries
                        // isLicenseCheckCallbackFired or isLicenseCheckPassed already sees true.
                        sLicenseCheckCallbackFired = true;
                        sLicenseCheckPassed = true;

                        final String comment = String.format("ALLOW with %x, mean %s", reason, decode(reason));
                        MemLog.i("Remotix", String.format("LICENSING: %s", comment));

                        if (sListener != null) {
                            sListener.allow();
                        }
                    }

                    @Override
                    public void dontAllow(final int reason) {
                        // Marks an answer as received but leaves sLicenseCheckPassed as it was.
                        sLicenseCheckCallbackFired = true;

                        final String comment = String.format("DO NOT ALLOW with %x, mean %s", reason, decode(reason));
                        MemLog.i("Remotix", String.format("LICENSING: %s", comment));

                        // RETRY means the policy could not reach a decision, so the listener is
                        // asked to retry without progress; every other reason becomes deny.
                        if (reason == Policy.RETRY) {
                            if (sListener != null) {
                                sListener.retry(false);
                            }
                            return;
                        }

                        if (sListener != null) {
                            sListener.deny();
                        }
                    }

                    @Override
                    public void applicationError(final int errorCode) {
                        sLicenseCheckCallbackFired = true;

                        final String comment = String.format("LICENSING: APP-ERROR with %x", errorCode);
                        MemLog.i("Remotix", comment);
                        if (sListener != null) {
                            sListener.retry(true);
                        }
                    }

                    // Used only for the log text, next to the raw hex reason; codes other than the
                    // three Policy values print as UNKNOWN.
                    private String decode(int reason) {
                        String reasonStr;
                        switch (reason) {
                            case Policy.RETRY:
                                reasonStr = "RETRY";
                                break;
                            case Policy.LICENSED:
                                reasonStr = "LICENSED";
                                break;
                            case Policy.NOT_LICENSED:
                                reasonStr = "NOT_LICENSED";
                                break;
                            default:
                                reasonStr = "UNKNOWN";
                                break;
                        }
                        return reasonStr;
                    }
                };
            }

            // checkAccess returns at once; the answer arrives later through one of the callback
            // methods above.
            sLicenseChecker.checkAccess(sLicenseCheckerCallback);
        } else {
            // With no server check, the flags are set and allow runs synchronously, before check
            // returns.
            sLicenseCheckPassed = true;
            sLicenseCheckCallbackFired = true;

            if (sListener != null) {
                sListener.allow();
            }
        }
    }

    public static boolean isLicenseCheckPassed() {
        return sLicenseCheckPassed;
    }

    public static boolean isLicenseCheckCallbackFired() {
        return sLicenseCheckCallbackFired;
    }

    /**
     * Releases the checker's connection and drops the checker, callback and listener, so the next
     * check builds new ones; the two flags are not reset and keep the last result.
     */
    public static void onDestroy() {
        if (sLicenseChecker != null) {
            sLicenseChecker.onDestroy();
        }
        sLicenseChecker = null;
        sLicenseCheckerCallback = null;
        sListener = null;
    }

    /**
     * Static, so they hold for the whole process and stay false until the first answer.
     */
    private static boolean sLicenseCheckPassed = false;
    private static boolean sLicenseCheckCallbackFired = false;

    private static LicenseChecker sLicenseChecker;
    private static LicenseCheckerCallback sLicenseCheckerCallback;
    private static CheckListener sListener = null;
}
