/*
 * Keeps a process-wide list of activities with their last lifecycle state and whether their
 * instance state has been saved, fed by the Application lifecycle callbacks. Each creation appends
 * an entry holding only a weak reference. Later callbacks find the entry by identity and overwrite
 * its state, and destruction drops it. Entries whose activity has been collected are pruned as the
 * list is scanned. Static queries let other code find an activity by state or class.
 * resumeOrNewIntent queues an activity's start intent as a task and runs the next task at once
 * when that class's entry is resumed.
 */
package com.evnezo.android.remotix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evnezo.crashreporter.MemLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  private static final String TAG = "ActivityTracker";
  
  public enum activityState {
    created, started, resumed, paused, stopped
  }

  @SuppressWarnings("WeakerAccess")
  public static class activityWithState {
    /**
     * Weak so that tracking never keeps a finished activity alive; a null get() marks the entry as
     * stale.
     */
    public WeakReference<Activity> activityWR;
    public activityState state;
    /**
     * True from onActivitySaveInstanceState until the next start or resume; pause and stop leave
     * it unchanged.
     */
    public boolean saved;

    public activityWithState(WeakReference<Activity> a, activityState state, boolean saved) {
      activityWR = a;
      this.state = state;
      this.saved = saved;
    }
  }

  static final ArrayList<activityWithState> sActivityTracker = new ArrayList<>();


  /**
   * Scans the whole list, removing stale entries through the iterator, and returns the last entry
   * whose referent is this exact object, or null if there is none.
   */
  private @Nullable
  activityWithState findActivity(Activity activity) {
    activityWithState ret = null;
    Iterator<activityWithState> i = sActivityTracker.iterator();
    while (i.hasNext()) {
      activityWithState a = i.next();
      if (a.activityWR.get() != null) {
        if (a.activityWR.get() == activity) {
          ret = a;
        }
      } else {
        i.remove();
      }
    }
    return ret;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    MemLog.d(TAG, "onActivityCreated " + activity);
    // Only this callback adds entries, so an activity created before these callbacks were
    // registered is never found by the other callbacks.
    sActivityTracker.add(new activityWithState(new WeakReference<>(activity), activityState.created, false));
  }

  @Override
  public void onActivityStarted(Activity activity) {
    MemLog.d(TAG, "onActivityStarted " + activity);
    activityWithState found = findActivity(activity);
    if (found != null) {
      found.state = activityState.started;
      found.saved = false;
    }
    // Runs whether or not the activity was found in the list.
    MasterPassword.taskRoutine.activityStarted();
  }

  @Override
  public void onActivityResumed(Activity activity) {
    MemLog.d(TAG, "onActivityResumed " + activity);
    activityWithState found = findActivity(activity);
    if (found != null) {
      found.state = activityState.resumed;
      found.saved = false;
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    MemLog.d(TAG, "onActivityPaused " + activity);
    activityWithState found = findActivity(activity);
    if (found != null) {
      found.state = activityState.paused;
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    MemLog.d(TAG, "onActivityStopped " + activity);
    activityWithState found = findActivity(activity);
    if (found != null) {
      found.state = activityState.stopped;
    }
    MasterPassword.taskRoutine.activityStopped(activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    MemLog.d(TAG, "onActivitySaveInstanceState " + activity);
    activityWithState found = findActivity(activity);
    if (found != null) {
      found.saved = true;
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    MemLog.d(TAG, "onActivityDestroyed " + activity);
    activityWithState found = findActivity(activity);
    if (found != null) {
      // activityWithState does not override equals, so this removes that exact entry.
      sActivityTracker.remove(found);
    }
  }

  public static void resumeOrNewIntent(Activity activity) {
    if (activity.getIntent() != null) {
      TaskManager.add(TaskManager.startupTasks.processStartIntent, activity.getIntent());
    }
    // Clearing the intent after queuing means a later call for the same activity finds null and
    // queues nothing again.
    activity.setIntent(null);
    activityWithState activity_state = ActivityTracker.getOfType(activity.getClass());
    // Looks up the first tracked activity of the same class, which may be a different instance
    // than activity.
    if (activity_state != null && activity_state.state == activityState.resumed) {
      TaskManager.doNext(null);
    }
  }

  @Nullable
  public static Activity getAllWithState(activityState state) {
    return getWithState(state, true);
  }

  @Nullable
  public static Activity getUnsavedWithState(activityState state) {
    return getWithState(state, false);
  }

  /**
   * Returns the last live entry in list order with the given state, skipping saved ones unless
   * allowSaved, and prunes stale entries. E.g. paused A then paused B with B saved: allowSaved
   * false gives A, true gives B.
   */
  private static @Nullable
  Activity getWithState(activityState state, boolean allowSaved) {
    Activity ret = null;
    Iterator<activityWithState> i = sActivityTracker.iterator();
    while (i.hasNext()) {
      activityWithState a = i.next();
      if (a.activityWR.get() != null) {
        if (a.state == state && (allowSaved || !a.saved)) {
          ret = a.activityWR.get();
        }
      } else {
        i.remove();
      }
    }
    return ret;
  }

  public static @Nullable
  activityWithState getOfType(Class<? extends Activity> clazz) {
    Iterator<activityWithState> i = sActivityTracker.iterator();
    while (i.hasNext()) {
      activityWithState a = i.next();
      if (a.activityWR.get() != null) {
        // Compares exact runtime classes, so a subclass of clazz does not match; stale entries are
        // skipped here but left in the list.
        if (a.activityWR.get().getClass() == clazz) {
          return a;
        }
      }
    }
    return null;
  }

  public static @Nullable <T extends Activity>
  T getActivityOfType(Class<T> clazz) {
    activityWithState a = getOfType(clazz);
    return a != null ? (T)a.activityWR.get() : null;
  }
}
