// Stand-in for Google's Play licensing library (com.google.android.vending.licensing), which no package registry serves.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Asks the policy first: a still-valid cached answer allows at once, on the calling thread.
 * Otherwise the server is asked, and its answer, processed through the policy, reaches the
 * callback on the checker's background thread. This stand-in's server always answers
 * NOT_LICENSED.
 */
public class LicenseChecker {
    private final Policy mPolicy;
    private final Handler mHandler;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mPolicy = policy;
        HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        if (mPolicy.allowAccess()) {
            callback.allow(Policy.LICENSED);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int response = Policy.NOT_LICENSED;
                mPolicy.processServerResponse(response, null);
                if (mPolicy.allowAccess())
                    callback.allow(response);
                else
                    callback.dontAllow(response);
            }
        });
    }

    public synchronized void onDestroy() {
        mHandler.getLooper().quit();
    }
}
