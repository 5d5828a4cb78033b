/*
 * Checks and requests Android runtime permissions, grouping platform permission names under enum
 * entries that each carry their own request code, and runs a one-time startup request. The startup
 * path runs in order: addTaskMaybe queues the ask4Permissions task while a stored flag in
 * "remotix_prefs" is still true; makeInitialRequest asks from the main activity with code 1000;
 * and doneWithRequest, given that code back, clears the flag and lets the task manager move on.
 */
package com.evnezo.android.remotix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public abstract class PermissionManager {
    /**
     * True from Android 6.0 (API 23) on, where permissions are granted at run time; below that,
     * the calls guarded by it report nothing needed and request nothing.
     */
    private static final boolean NEED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * Each constant bundles the permission names asked for together with the code passed to
     * requestPermissions, so a result can be told apart by its code (2000 or 2001).
     */
    public enum dangerous {
        externalStorage(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 2000),
        audioRecord(new String[] { Manifest.permission.RECORD_AUDIO }, 2001);

        String[] sdkNames;
        public int requestCode;

        dangerous(String [] sdkNames, int requestCode) {
            this.sdkNames = sdkNames;
            this.requestCode = requestCode;
        }
    }

    /**
     * True when any single name is denied, so externalStorage with write granted but read denied
     * still returns true; below API 23 it is always false.
     */
    public static boolean isNeedPermission(dangerous permission) {
        boolean result = false;
        if (NEED) {
            for (String name:permission.sdkNames) {
                result = result
                    || RemotixApp.getInstanceWeak().checkSelfPermission(name) == PackageManager.PERMISSION_DENIED;
            }
        }
        return result;
    }

    /**
     * The answer comes back to the activity's onRequestPermissionsResult with
     * permission.requestCode.
     */
    public static void request(Activity activity, dangerous permission) {
        if (NEED) {
            activity.requestPermissions(permission.sdkNames, permission.requestCode);
        }
    }

    // =====================================================================
    // Initial permission request, asked once as a startup task.

    private static final int INITIAL_ASK_CODE = 1000;
    private static final String INITIAL_ASK = "initialAsk";

    /**
     * The flag defaults to true, so a fresh install queues the task; once doneWithRequest stores
     * false, it is not queued again.
     */
    static void addTaskMaybe() {
        if (NEED
            && RemotixApp.getInstanceWeak().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE).getBoolean(INITIAL_ASK, true))
        {
            TaskManager.add(TaskManager.startupTasks.ask4Permissions);
        }
    }

    /**
     * Reacts only to INITIAL_ASK_CODE; the codes 2000 and 2001 sent by request() pass through
     * untouched. The flag is written before doNext, so a later addTaskMaybe skips the task.
     */
    public static void doneWithRequest(int requestCode) {
        if (requestCode == INITIAL_ASK_CODE) {
            SharedPreferences preferences = RemotixApp.getInstanceWeak().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE);
            preferences.edit().putBoolean(INITIAL_ASK, false).apply();
            TaskManager.doNext(TaskManager.startupTasks.ask4Permissions);
        }
    }

    public static boolean needAny() {
        boolean result = false;
        for (dangerous p:dangerous.values()) {
            // The short-circuiting || stops querying the system once one entry needs a permission.
            result = result || isNeedPermission(p);
        }
        return result;
    }

    public static void makeInitialRequest() {
        if (NEED) {
            MainActivity activity = ActivityTracker.getActivityOfType(MainActivity.class);
            // Only the externalStorage names are copied, and they are sent under INITIAL_ASK_CODE
            // so that doneWithRequest can recognise the result.
            String [] allNames = new String[dangerous.externalStorage.sdkNames.length];
            int i=0;
            for (String name : dangerous.externalStorage.sdkNames) {
                allNames[i] = name;
                i++;
            }
            activity.requestPermissions(allNames, INITIAL_ASK_CODE);
        }
    }

    /**
     * True when no name in the group wants a rationale. Android returns false for that both after
     * "don't ask again" and before the first request, so both cases give true here; a null
     * activity gives false.
     */
    public static boolean isNeverAskHimAgain(Activity activity, dangerous permission) {
        boolean result = false;
        if (activity != null) {
            boolean shouldShow4OneAtleast = false;
            for (String name:permission.sdkNames) {
                shouldShow4OneAtleast = shouldShow4OneAtleast || activity.shouldShowRequestPermissionRationale(name);
            }
            result = !shouldShow4OneAtleast;
        }
        return result;
    }

    /**
     * Reads "rdp.redirectSoundRecording" from the server settings; a missing or non-number value,
     * or an API level below 23, yields false.
     */
    public static boolean settingsWithAudio(RFBServerSettings settings) {
        if (NEED) {
            NString key = NString.stringWithJString("rdp.redirectSoundRecording");
            NObject value = settings.valueForKey(key);
            if (value != null && value instanceof NNumber) {
                NNumber num = (NNumber) value;
                return num.boolValue();
            }
        }
        return false;
    }
}
