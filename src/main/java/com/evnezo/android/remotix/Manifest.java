/*
 * Holds one permission name string for use across the app.
 */
package com.evnezo.android.remotix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evnezo.android.remotix_lite.permission.C2D_MESSAGE";
    }
}
