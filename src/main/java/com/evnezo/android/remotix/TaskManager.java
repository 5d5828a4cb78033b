/*
 * Runs a fixed set of startup steps one at a time in priority order, and routes intents that open
 * the app to a connection, a viewer resume or a server import. Callers queue steps with add(),
 * then call doNext(null) to start. doNext sorts the queue, makes the highest-priority step current
 * and dispatches it. A step either finishes at once by calling doNext with itself, or opens a
 * dialog or check, and the queue waits until doNext is called with that step. All state is static
 * and shared: the queue, the ignore list, the current step and the copied start intent.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableString;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;
import com.evnezo.android.NLocalized;
import com.evnezo.android.kiosk.KioskActivity;
import com.evnezo.android.kiosk.KioskDialogStore;
import com.evnezo.android.remotix.Activation.KeyActivationManager;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TaskManager {
    private static final String TAG = "TaskManager";

    /**
     * Copy of the intent passed to add(). It is read when processStartIntent runs and cleared only
     * by reset(). It is replaced only when add() queues a step that was not already queued.
     */
    static Intent intent2process = null;

    //*** tasks manager
    public enum startupTasks {
        checkGoogleLicense(50),
        checkKeyActivation(50),
        checkMasterPassword(20),
        promptRDPDiscontinued(15),
        kioskCheckTrial(10),
        ask4Permissions(9),
        kioskConnectAtStartup(7),
        checkAndAskForRate(5),
        processStartIntent(0);

        private int priority;

        startupTasks(int priority) {
            this.priority = priority;
        }
    }

    /**
     * True once the queue is empty, even while the current step is still waiting on its dialog,
     * since only the queue is checked.
     */
    public static boolean done(){
        return sTasks.isEmpty();
    }

    /**
     * Drops the queue, the ignore list and the copied intent; sCurrentTask is left as it is.
     */
    public static void reset(){
        sTasks.clear();
        sIgnoreTasks.clear();
        intent2process = null;
    }

    /**
     * The step is skipped when doNext next fetches it. If doNext(null) repeats it while it is
     * current, the ignore entry is discarded and the step still runs. The same step may be listed
     * more than once, and all copies are removed together.
     */
    public static void ignore(startupTasks ignoreThis){
        sIgnoreTasks.add(ignoreThis);
    }

    /**
     * Sorts in descending priority: comparing checkMasterPassword (20) with ask4Permissions (9)
     * gives 9 - 20 = -11, so checkMasterPassword comes first. The priorities are small, so the
     * subtraction cannot overflow.
     */
    private static Comparator<startupTasks> tasksComparator = new Comparator<startupTasks>() {
        @Override
        public int compare(startupTasks lhs, startupTasks rhs) {
            return rhs.priority - lhs.priority;
        }
    };

    /**
     * Queues the step once; adding a step that is already queued is ignored, along with its
     * intent. When an intent is given, its action, data and extras are copied into intent2process.
     * Action and data are then cleared on the caller's object, so passing that same object to
     * processIntent later returns at once because its action is null.
     */
    public static void add(startupTasks this_task, Intent eventTriggeredIntent){
        if (!sTasks.contains(this_task)){
            sTasks.add(this_task);
            if (eventTriggeredIntent != null){
                // create new!
                intent2process = new Intent(eventTriggeredIntent.getAction());
                intent2process.setData(eventTriggeredIntent.getData());
                if (eventTriggeredIntent.getExtras() != null){
                    intent2process.putExtras(eventTriggeredIntent.getExtras());
                }
                //and remove used
                eventTriggeredIntent.setAction(null);
                eventTriggeredIntent.setData(null);
            }
        }
    }

    public static void add(startupTasks who){
        add(who, null);
    }

    /**
     * List.remove(Object) removes only the first match, so this loops until no copy is left.
     */
    private static void removeAll(List list, Object what){
        while (list.contains(what)){
            list.remove(what);
        }
    }


    /**
     * Pass null to start or to rerun the current step, or pass the step that has just finished to
     * move on. With an empty queue it only clears the current step.
     */
    public static void doNext(startupTasks finishThis){


        MemLog.d(TAG, String.format("did(%s) finish(%s) queue(%d)",
                sCurrentTask == null ? "NULL" : sCurrentTask,
                finishThis == null ? "NULL" : finishThis,
                sTasks.size()));


        if (sTasks.isEmpty()){
            // no more tasks
            sCurrentTask = null;
        } else {
            // we even ready to perform some action

            // at first - check if there are any collisions:
            // if result of the prev state not match prev expected state - something wrong
            boolean taskInconsistency = finishThis != null && sCurrentTask != null && finishThis != sCurrentTask; // inconsistency!!!
            if (taskInconsistency){
                // error
                MemLog.d(TAG, String.format("task inconsistency error! trying finishing %s while doing %s",
                        finishThis, sCurrentTask));
                // will try to ignore errors and continue
            } else {
                // no collisions found, all consistent, continue
                // check also if no cmd entered but currentTask yet set - meaning repeat
                boolean continueDoingSmth = finishThis == null && sCurrentTask != null; // wow, repeating current task! okay...
                if (continueDoingSmth){
                    MemLog.d(TAG, "repeat action for " +sCurrentTask);
                    // remove current command from tasklist and continue
                    removeAll(sTasks, sCurrentTask);
                    removeAll(sIgnoreTasks, sCurrentTask);
                } else {
                    // fetch next action!
                    Collections.sort(sTasks, tasksComparator);
                    sCurrentTask = sTasks.remove(0);
                    // delete all same tasks (probably reentrance)
                    removeAll(sTasks, sCurrentTask);
                    // check if we want call this task!
                    if (sIgnoreTasks.contains(sCurrentTask)){
                        // remove from ignore list and call this method as is if task finished
                        removeAll(sIgnoreTasks, sCurrentTask);
                        MemLog.d(TAG, "ignoring " +sCurrentTask);
                        sCurrentTask = null;
                        doNext(null);
                        return;
                    }
                }
            }

            MemLog.d(TAG, String.format("execute task is %s, %d remains", sCurrentTask, sTasks.size()));

            // Every enum value has a case. Cases that open a dialog or start a check do not call
            // doNext here, so the queue waits. Cases with nothing to do call doNext(sCurrentTask)
            // themselves, which goes straight on to the next step.
            switch (sCurrentTask){
                case checkAndAskForRate:
                    if (RateAsker.shouldShowDialog()){
                        DialogStore.showRateMePlease();
                    } else {
                        doNext(sCurrentTask);
                    }
                    break;
                case checkKeyActivation:
                    com.evnezo.android.remotix.Activation.KeyActivationManager.check();
                    break;
                // declareLastState empties the queue first, so lower-priority steps still queued
                // are dropped. With kioskConnectAtStartup, checkAndAskForRate and
                // processStartIntent queued, only the connect runs.
                case kioskConnectAtStartup:
                    declareLastState();
                    Activity activity = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);
                    if (activity instanceof KioskActivity) {
                        ((KioskActivity)activity).doConnect();
                    }
                    break;
                // Also ends the queue; processIntent runs only if add() was given an intent.
                case processStartIntent:
                    declareLastState();
                    if (intent2process != null){
                        processIntent(intent2process);
                    }
                    break;
                case promptRDPDiscontinued:
                    KioskDialogStore.showRDPDiscontinue();
                    break;
                case kioskCheckTrial:
                    if (KioskActivity.isExpired()){
                        KioskDialogStore.showTrialExpired();
                    } else {
                        doNext(sCurrentTask);
                    }
                    break;
                case checkGoogleLicense:
                    forceLVL();
                    break;
                case ask4Permissions:
                    if (PermissionManager.needAny()){
                        PermissionManager.makeInitialRequest();
                    } else {
                        doNext(sCurrentTask);
                    }
                    break;
                case checkMasterPassword:
                    // wait until finish
                    if (!MasterPassword.tryLock()) {
                        doNext(sCurrentTask);
                    }
                    break;
                // Only a constant added without a case lands here, and since no doNext follows,
                // the queue stalls on it.
                default:
                    // UNKNOWN!
                    MemLog.d(TAG, "Unknown task!");
                    break;
            }

        }

    }

    /**
     * Clears all queue state, making the step now being dispatched the last one.
     */
    private static void declareLastState(){
        sCurrentTask = null;
        sTasks.clear();
        sIgnoreTasks.clear();
    }

    /**
     * Only allow() advances the queue, by finishing checkGoogleLicense. retry() and deny() show a
     * dialog on the resumed activity's UI thread and leave the step current; with no resumed
     * activity, nothing is shown.
     */
    public static void forceLVL(){
        RXLicenseChecker.check(new RXLicenseChecker.CheckListener() {
            @Override
            public void allow() {
                doNext(startupTasks.checkGoogleLicense);
            }

            @Override
            public void retry(final boolean wasException) {
                Activity activity = ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed);
                if (activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogStore.showLVLRetry(wasException);
                        }
                    });
                }
            }

            @Override
            public void deny() {
                Activity activity = ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed);
                if (activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogStore.showLVLFailed4Sure();
                        }
                    });
                }

            }
        });
    }


    /**
     * Step now being run; null when none is running or after declareLastState.
     */
    private static startupTasks sCurrentTask = null;
    /**
     * Pending steps in insertion order; add() keeps each step at most once, and doNext sorts the
     * list before taking the head.
     */
    private static ArrayList<startupTasks> sTasks = new ArrayList<>();
    /**
     * Steps to skip; may hold duplicates, since ignore() does not check for them.
     */
    private static ArrayList<startupTasks> sIgnoreTasks = new ArrayList<>();

    /**
     * Routes an intent in three stages. FCM intents are handed to FCMListenerService and still
     * routed further. Then an open authenticated session is resumed or dropped. Then the URI
     * scheme picks a shortcut connection, a URL-built connection or a file import. Intents with a
     * null action are ignored.
     */
    public static void processIntent(Intent givenIntent){
        MemLog.d(TAG, "processIntent() just enter");
        MemLog.d(TAG, (givenIntent == null) ? "null intent" : givenIntent.toString());
        if (givenIntent == null || givenIntent.getAction() == null){
            return;
        }
        MemLog.d(TAG, "processingIntent() with action " + givenIntent.getAction());

        if (FCMListenerService.testIntent(givenIntent)){
            FCMListenerService.processIntent(givenIntent);
        }
        Uri uri = givenIntent.getData();
        // Uri.EMPTY spares null checks below; the ACTION_VIEW branch compares against this exact
        // instance to tell that no data came.
        if (uri == null)
            uri = Uri.EMPTY;

        String scheme = (uri.getScheme() == null) ? "" : uri.getScheme();

        // With a live session, a launcher start (ACTION_MAIN) or a shortcut for the server already
        // connected resumes the viewer and stops. Any other intent drops the session and carries
        // on to open the new target.
        if (Dispatcher.shared().isThereAuthenticatedThread()){
            // we have some server - if shortcut icon (that we not ignored)
            // or app with no data - also OK
            // otherwise - drop streams and go to server list
            boolean sameShortcut = false;
            if (scheme.equals("rxshortcut")){
                // check that server is same as on streams
                String working_uid = Dispatcher.shared().nConnection().activeSettingsCopy().serverUid().jString();
                // For a shortcut URI whose last path segment is "abc", this is true only when the
                // active server's uid is "abc". A URI with no path compares against an empty
                // string.
                sameShortcut = working_uid.equals(uri.getPath() == null ? "" : uri.getLastPathSegment());
            }

            // user with intent Action_MAIN <- started from launcer
            // go back to OPENED stream!

            if ((Intent.ACTION_MAIN.equals(givenIntent.getAction())) || sameShortcut){
                MemLog.d(TAG, "detect co-launch from icon => try resume viewer");
                startViewerWithoutPasswordCheck();
                return;
            } else {
                // in other case - drop the current connection
                Dispatcher.shared().dropConnectionAndDialogs();
            }
        }

        //*****process streams
        if (scheme.equals("rxshortcut")){
            // The last path segment is taken as a stored server uid; if no server has it, nothing
            // is opened and no error is shown.
            MemLog.d(TAG, "detect usual shortcut usage");
            // short circuit
            NString uid = NString.stringWithJString(uri.getLastPathSegment());
            RFBServerSettings server = ServerListWrapper.getServerList().findServer(uid);
            if (server != null)
                Dispatcher.shared().connectUsingSettings((RFBServerSettings)server.copy());
        } else if (scheme.equalsIgnoreCase("remotix") || scheme.equalsIgnoreCase("vnc") || scheme.equalsIgnoreCase("rdp")) {
            MemLog.d(TAG, "detect public api usage");
            String urlString = uri.toString();
            String host =  (uri.getHost() == null) ? "" : uri.getHost().toLowerCase();

            // detect case STORED SERVER or NEW
            NURL url = NURL.URLWithString(NString.stringWithJString(urlString));
            RFBServerSettings settings;
            // isConnecting starts true and is cleared on every failure path; errorString holds the
            // message to show, if any.
            boolean isConnecting = true;
            String errorString = null;

            // if starts from stored - it is stored, else - create new server
            if (host.equals("stored")) {
                // find connection by name then
                NDictionary params = url.parameters();
                NString nameOfTarget = null;
                if (params != null) {
                    nameOfTarget = (NString) params.objectForKey(NString.stringWithJString("byName"));
                }

                // search for this server
                settings = null;
                if (nameOfTarget != null) {
                    settings = ServerListWrapper.getServerList().storedServerWithName(nameOfTarget);
                } else {
                    // no stored name specified error
                    errorString = NLocalized.localize("You have to specify 'byName' parameter", "URL error string");
                }

                // if found,
                if (settings != null) {
                    // The URL parameters are applied to the stored settings before connecting.
                    settings.fillParamsFromURLProperties(url.parameters());
                    Dispatcher.shared().connectUsingSettings(settings);
                } else {
                    // A missing name keeps the earlier byName message; otherwise the not-found
                    // message is used.
                    if (nameOfTarget != null) {
                        errorString = String.format(NLocalized.localize("The server '%s' not found", "server not found"), nameOfTarget);
                    }
                    isConnecting = false;
                }
            } else {
                // just generate settings without adding
                NMutableString errStr = NMutableString.mutableString();
                settings = ServerListWrapper.getServerList().generateSettingsWithURLDroid(url, errStr);
                // if created
                if (settings != null) {
                    // it might be connection just for 1 time - so explicitly note it not saved:
                    settings.setValueForKey(NNumber.numberWithBool(true), NString.stringWithJString("settings.doNotSaveSettings"));
                    Dispatcher.shared().connectUsingSettings(settings);
                } else {
                    // there are some error while generating settings from URL
                    isConnecting = false;
                    errorString = errStr.jString();
                }
            }

            // check if connected, otherwise error
            if (!isConnecting) {
                // Fallback when no specific message was set.
                if (errorString == null) {
                    errorString = String.format(NLocalized.localize("Url %s cannot be opened"), urlString);
                }
                DialogStore.showCommonAlert(NLocalized.localize("Error"), errorString);
            }
        } else if (Intent.ACTION_VIEW.equals(givenIntent.getAction())) {
            if (Dispatcher.shared().isThereAuthenticatedThread()){
                Dispatcher.shared().dropConnectionAndDialogs();
            }
            // try to import rxserver here -
            if (uri != Uri.EMPTY) {
                byte[] rxserver = null;
                // Reads the whole stream into memory in 16 KiB chunks, and try-with-resources
                // closes it. Any exception, including a failed open, leaves rxserver null, which
                // leads to the failure toast.
                try (InputStream importInputStream = RemotixApp.getInstanceWeak().getContentResolver().openInputStream(uri)) {
                    // now read file from uri
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[16384];

                    while ((nRead = importInputStream.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    buffer.flush();
                    rxserver = buffer.toByteArray();
                } catch (Exception x) {
                    x.printStackTrace();
                }
                
                if (rxserver != null) {
                    // check success of the importing
					NData imported = NData.dataWithByteArray(rxserver);
					int result = ServerListWrapper.getServerList().importRemotixServer(imported);
					MemLog.d("Done with VIEW intent", String.format("importRemotixServer %d", result));
					// A result of 0 counts as imported; any other value gets the failure toast.
					if (result == 0) {
						// ok server imported
						Toast.makeText(RemotixApp.getInstanceWeak(),
								NLocalized.localize("Server is imported"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RemotixApp.getInstanceWeak(),
								NLocalized.localize("Server import failed"), Toast.LENGTH_SHORT).show();
					}
                } else {
                    Toast.makeText(RemotixApp.getInstanceWeak(),
                            NLocalized.localize("Server import failed"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Marks checkMasterPassword as ignored, then asks the resumed activity, or else the
     * MainActivity instance, to open the viewer by the action named in R.string.openViewer. With
     * neither available, nothing starts but the ignore entry stays.
     */
    public static void startViewerWithoutPasswordCheck(){
        TaskManager.ignore(TaskManager.startupTasks.checkMasterPassword); // ignore checking password
        Activity activity = ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed);
        if (activity == null){
            activity = ActivityTracker.getActivityOfType(MainActivity.class);
        }
        if (activity != null){
            Intent showViewer = new Intent(activity.getString(R.string.openViewer));
            activity.startActivityForResult(showViewer, RemotixApp.ACTIVITY_REQUESTCODE_VIEWER);
        }
    }

}
