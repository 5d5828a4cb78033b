/*
 * Decides whether this app variant needs key activation. The entered key and the last server
 * status are kept in the private "remotix_prefs" preferences, and the startup step that checks
 * them runs from here. check() reads the stored status and either continues startup, runs a new
 * KeyActivationTask or shows one of the ActivationDialogStore dialogs. The task ends by calling
 * updateActivationStatusAndContinue, which saves the new status and moves startup on. Statuses are
 * stored as the integer values of KeyActivationTask.activationStatus, so those numbers decide how
 * saved values are read back later.
 */
package com.evnezo.android.remotix.Activation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.crashreporter.MemLog;

public abstract class KeyActivationManager {
    final private static String PREFERENCES_KEY_USED_ACTIVATION_KEY = "preferences_key_used_activation_key";
    final private static String PREFERENCES_KEY_ACTIVATION_STATUS = "preferences_key_activation_status";

    /**
     * Each variant accepted here needs a matching branch in getActivationURL, which returns null
     * for anything else.
     */
    public static boolean shouldUseKeyActivation() {
        return RemotixApp.isBurotechnikKiosk() || RemotixApp.isTempusKiosk() || RemotixApp.isSigmatechKiosk() || RemotixApp.isStrangeFullRemotixWithKeys();
    }

    /**
     * The first variant that matches picks the endpoint, and KeyActivationTask passes the result
     * straight to the request builder.
     */
    public static String getActivationURL() {
        String resultURL = null;

        if (RemotixApp.isBurotechnikKiosk()) {
            resultURL = "https://activation.example/activate-kiosk1";
        } else if (RemotixApp.isSigmatechKiosk()) {
            resultURL = "https://activation.example/activate-kiosk2";
        } else if (RemotixApp.isTempusKiosk()) {
            resultURL = "https://activation.example/activate-kiosk3";
        } else if (RemotixApp.isStrangeFullRemotixWithKeys()) {
            resultURL = "https://activation.example/activate-keys";
        }

        return resultURL;
    }

    /**
     * The key is read through the resumed activity, so this returns "" when no activity is in the
     * resumed state as well as when no key was saved.
     */
    public static String getUsedActivationKey() {
        String resultString = "";
        Activity currentActivity = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);

        if (currentActivity != null) {
            SharedPreferences conPrefs = currentActivity.getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE);
            resultString = conPrefs.getString(PREFERENCES_KEY_USED_ACTIVATION_KEY, "");
        }

        return resultString;
    }

    public static void updateUsedActivationKeyAndTryActivate(String activationKey) {
        Context context = RemotixApp.getInstanceWeak();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("remotix_prefs", Activity.MODE_PRIVATE);

            // apply() updates the in-memory preferences at once, so the task started on the next
            // line reads the new key even before it reaches disk.
            preferences.edit().putString(PREFERENCES_KEY_USED_ACTIVATION_KEY, activationKey).apply();
            new KeyActivationTask().execute();

        } else {
            // Without an application instance nothing is saved, no request is sent and
            // TaskManager.doNext receives null.
            TaskManager.doNext(null);
        }
    }

    /**
     * Every status is saved, failures included, so the next check() shows the dialog that matches
     * it.
     */
    public static void updateActivationStatusAndContinue(KeyActivationTask.activationStatus status) {
        Context context = RemotixApp.getInstanceWeak();

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("remotix_prefs", Activity.MODE_PRIVATE);

            preferences.edit().putInt(PREFERENCES_KEY_ACTIVATION_STATUS, status.getValue()).apply();

            // Only Activated and Reactivated show the success toast and complete the activation
            // step; any other status calls doNext(null).
            switch (status) {
                case Reactivated:
                case Activated: {
                    String resultString = NLocalized.localize("The app was successfully activated");
                    Toast.makeText(context, resultString, Toast.LENGTH_SHORT).show();
                    TaskManager.doNext(TaskManager.startupTasks.checkKeyActivation);
                } break;

                default: {
                    TaskManager.doNext(null);
                }
            }

        } else {
            TaskManager.doNext(null);
        }
    }

    /**
     * This is the activation startup step. A missing stored value falls back to Clean (10), and a
     * stored value that matches no constant also becomes Clean, which sends a fresh request with
     * the saved key, possibly an empty one.
     */
    public static void check() {
        if (!shouldUseKeyActivation()) {
            TaskManager.doNext(TaskManager.startupTasks.checkKeyActivation);

        } else {
            Context context = RemotixApp.getInstanceWeak();
            SharedPreferences preferences = context.getSharedPreferences("remotix_prefs", Activity.MODE_PRIVATE);
            int statusVal = preferences.getInt(PREFERENCES_KEY_ACTIVATION_STATUS, KeyActivationTask.activationStatus.Clean.getValue());
            // For example, a stored 2 maps to AlreadyActivated and shows the already-used message,
            // while a stored 7 matches nothing, yields null and is then treated as Clean.
            KeyActivationTask.activationStatus status = KeyActivationTask.activationStatus.findByValue(statusVal);
            if (status == null)
                status = KeyActivationTask.activationStatus.Clean;

            MemLog.d("Activation connecting and found status", status.name());
            switch (status) {
                case Clean: {
                    new KeyActivationTask().execute();
                } break;

                case NotActivated: {
                    ActivationDialogStore.showAskActivationKey();
                } break;

                case InvalidKey: {
                    String resultString = NLocalized.localize("Invalid activation key.");
                    ActivationDialogStore.showActivationDialog(resultString);
                } break;

                case AlreadyActivated: {
                    String resultString = NLocalized.localize("This key has already been activated on the other device. Please contact your vendor for another key.");
                    ActivationDialogStore.showActivationDialog(resultString);
                } break;

                case NetFail:
                // Network failures and server-reported activation failures share one message that
                // asks the user to check the connection.
                case ActivationFail: {
                    String resultString = NLocalized.localize("An error occurred while contacting activation server. Please check your internet connection");
                    ActivationDialogStore.showActivationDialog(resultString);
                } break;

                // A device with a stored successful status does not contact the server again on
                // later starts.
                case Activated:
                case Reactivated: {
                    TaskManager.doNext(TaskManager.startupTasks.checkKeyActivation);
                } break;

                default:
                    TaskManager.doNext(null);
            }
        }
    }
}
