/*
 * Shows and removes dialogs as tagged fragments in the activity that ActivityTracker reports as
 * resumed. Each DialogStore.dialogLayers value has one tag, so each layer holds at most one
 * dialog. If no activity is resumed, or it is not an AppCompatActivity, every method does nothing
 * and isThereAnyDialog returns false. Only replaceDialogOfKind posts its work to the UI thread;
 * the other methods use the fragment manager on the calling thread. Each change is followed by
 * executePendingTransactions, so a later lookup by tag already sees it.
 */
package com.evnezo.android.remotix.UI.Dialogs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.crashreporter.MemLog;

public abstract class DialogTools {

    public static void replaceDialogOfKind(final GenericDialogModel model, final DialogStore.dialogLayers kind){
        final Activity activity = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);
        MemLog.d("DialogStore", String.format("forceDialogWithTag(%s, %s %s)", activity==null?"activity is null":"activity is not null", kind.tag, model==null?"null model":model.title));
        if (activity != null && activity instanceof AppCompatActivity) {
            // The activity is captured once here, and the runnable uses that same instance when it
            // runs later.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    AppCompatActivity acActivity = (AppCompatActivity) activity;
                    FragmentManager fragmentManager = acActivity.getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    Fragment prev = fragmentManager.findFragmentByTag(kind.tag);
                    // Removing the old fragment in the same transaction as the show keeps the
                    // layer from holding two dialogs under one tag.
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    // show adds the fragment under the layer tag and commits ft itself, so no
                    // separate commit is needed; the dialog is in place before run returns.
                    GenericDialogFragment.get(model).show(ft, kind.tag);
                    fragmentManager.executePendingTransactions();
                }
            });
        }
    }

    public static void removeEverything(){
        Activity activity = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);

        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity acActivity = (AppCompatActivity) activity;

            FragmentManager fragmentManager = acActivity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // All layers are cleared in a single transaction, which is committed even when no
            // layer had a dialog.
            for (int i = 0; i < DialogStore.dialogLayers.values().length; i++) {
                Fragment oldDial = fragmentManager.findFragmentByTag(DialogStore.dialogLayers.values()[i].tag);
                if (oldDial != null) {
                    ft.remove(oldDial);
                }
            }

            ft.commit();

            fragmentManager.executePendingTransactions();
        }
    }

    public static void removeDialogOfKind(DialogStore.dialogLayers kind){
        Activity activity = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);

        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity acActivity = (AppCompatActivity) activity;

            FragmentManager fragmentManager = acActivity.getSupportFragmentManager();
            Fragment oldDial = fragmentManager.findFragmentByTag(kind.tag);
            if (oldDial != null) {
                fragmentManager.beginTransaction().remove(oldDial).commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public static boolean isThereAnyDialog(){
        Activity activity = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);

        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity acActivity = (AppCompatActivity) activity;

            FragmentManager fragmentManager = acActivity.getSupportFragmentManager();
            // Returns true at the first layer whose tag finds a fragment, so one open dialog on
            // any layer is enough.
            for (int i = 0; i < DialogStore.dialogLayers.values().length; i++) {
                Fragment oldDial = fragmentManager.findFragmentByTag(DialogStore.dialogLayers.values()[i].tag);
                if(oldDial != null) {
                    return true;
                }
            }
        }
        return false;
    }

}
