package com.evnezo.android.remotix;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.PreferenceObfuscator;
import com.google.android.vending.licensing.ResponseData;
import com.evnezo.crashreporter.MemLog;

/*
 * A LICENSED response is cached for a long period.
 * Any other response is treated as invalid and requires a new check.
 */
class RXManagedPolicy implements Policy {

    private static final boolean DEBUG_MODE = BuildConfig.DEBUG && false;
    private static final String PREF_LAST_RESPONSE = "lastResponse";
    private static final String PREF_VALIDITY_TIMESTAMP = "validityTimestamp";
    private static final String DEFAULT_VALIDITY_TIMESTAMP = "0";

    /**
     * 24 h = 86,400,000 ms, which fits in an int. 183 days = 15,811,200,000 ms, which needs the L
     * suffix or the product would overflow.
     */
    private static final long REFUND_DELAY = 24 * 60 * 60 * 1000; // 24 hours
    private static final long LONG_DELAY = 183 * 24 * 60 * 60 * 1000L; // 183 days

    private static final long MILLIS_PER_MINUTE = 60 * 1000L;

    private static final String TAG = "RXManagedPolicy";

    private static class currentTimeMillis {
        private static int getCounter() {
            return 0;
        }

        public static void appRelaunched() {
        }

        private final static long[] offsets = new long[] {
                0L,
                25 * 60 * MILLIS_PER_MINUTE, // 25 hours
                150 * 24 * 60 * MILLIS_PER_MINUTE, // 150 days
                300 * 24 * 60 * MILLIS_PER_MINUTE, // 300 days
                450 * 24 * 60 * MILLIS_PER_MINUTE, // 450 days
                600 * 24 * 60 * MILLIS_PER_MINUTE, // 600 days
                750 * 24 * 60 * MILLIS_PER_MINUTE, // 750 days
                900 * 24 * 60 * MILLIS_PER_MINUTE  // 900 days
        };

        private final static String DEBUG_LAUNCH_COUNTER = "debug_launch_counter_01";

        /**
         * Every time read in this policy goes through get(), which returns the system wall clock.
         */
        static long get() {
            return System.currentTimeMillis();
        }
    }

    private PreferenceObfuscator mPreferences;
    private long mValidityTimestamp;

    /**
     * @param context          The context to use to obtain access to the shared preferences.
     * @param aesObfuscator    An obfuscator to be used with preferences.
     */
    RXManagedPolicy(Context context, Obfuscator aesObfuscator) {
        SharedPreferences sp = context.getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE);
        mPreferences = new PreferenceObfuscator(sp, aesObfuscator);

        // When nothing is stored, the default dt comes back, and equality with dt means the value
        // was absent. It is then saved, so a fresh install gets 24 hours before a server check is
        // needed. For example, now = 1,000,000 stores 87,400,000.
        String dt = Long.toString(currentTimeMillis.get() + REFUND_DELAY);
        mValidityTimestamp = Long.parseLong(mPreferences.getString(PREF_VALIDITY_TIMESTAMP, dt));
        if (mValidityTimestamp == Long.parseLong(dt)) {
            mPreferences.putString(PREF_VALIDITY_TIMESTAMP, dt);
            mPreferences.commit();
        }

        // Hours left for logging. For example, 30 hours logs as 1 day 6 hours. The value is
        // negative once expired.
        final long hoursToCheck = (mValidityTimestamp - currentTimeMillis.get()) / 1000 / 60 / 60;
        MemLog.d(TAG,
                String.format("ctr and mValidityTimestamp is in %d days %d hours",
                        hoursToCheck / 24,
                        hoursToCheck % 24));
    }

    /**
     * @see com.google.android.vending.licensing.Policy#processServerResponse(int,
     * com.google.android.vending.licensing.ResponseData)
     */
    @Override
    public void processServerResponse(int response, ResponseData rawData) {
        // Only LICENSED extends validity, to now + 183 days. Every other response stores "0", so
        // the next allowAccess fails and forces a new check.
        mPreferences.putString(PREF_LAST_RESPONSE, Integer.toString(response));
        if (response == Policy.LICENSED) {
            setValidityTimestamp(Long.toString(currentTimeMillis.get() + LONG_DELAY));
        }
        else {
            // Any other response requires a new check.
            setValidityTimestamp(DEFAULT_VALIDITY_TIMESTAMP);
        }

        // A single commit writes the response and the timestamp together.
        mPreferences.commit();
    }

    /**
     * Stores the time until which the cached response stays valid,
     * both in the preferences and in the field used by the policy.
     */
    private void setValidityTimestamp(String timestamp) {
        mValidityTimestamp = Long.parseLong(timestamp);
        mPreferences.putString(PREF_VALIDITY_TIMESTAMP, timestamp);

        final long timestampParsed = mValidityTimestamp - currentTimeMillis.get();
        final long hoursToCheck = timestampParsed / 1000 / 60 / 60;
        MemLog.d(TAG,
                String.format("setValidityTimestamp in %d days %d hours",
                        hoursToCheck / 24,
                        hoursToCheck % 24));
    }

    /**
     * @see com.google.android.vending.licensing.Policy#allowAccess()
     */
    @Override
    public boolean allowAccess() {
        long ts = currentTimeMillis.get();
        // With no stored response the default is LICENSED. Access is then decided by the timestamp
        // alone, such as the 24-hour window set by the constructor.
        int response = Integer.parseInt(mPreferences.getString(PREF_LAST_RESPONSE, Integer.toString(Policy.LICENSED)));
        if (response == Policy.LICENSED) {
            // Check if the LICENSED response occurred within the validity timeout.
            if (ts <= mValidityTimestamp) {
                // Cached response is valid.
                MemLog.d(TAG, "Cached LICENSED response is still valid");
                return true;
            }
        }

        MemLog.d(TAG, "Cached LICENSED become invalid!");
        return false;
    }

    public static void appRelaunched() {
        currentTimeMillis.appRelaunched();
    }
}
