/*
 * Sets up process-wide state for the app and offers static helpers used from elsewhere. onCreate
 * installs the crash reporter and stores the instance in a weak reference. It then picks a
 * writable sandbox directory and builds the native-backed server list from files under it, before
 * queuing startup tasks. The static variant checks read the package name through that weak
 * reference, so they return false before onCreate has stored it. The server list calls back by
 * method name into the three *CB methods, which write state back to the same sandbox paths it was
 * loaded from.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.res.ResourcesCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NPropertyList;
import com.evnezo.NFoundation.NString;
import com.evnezo.NModules.AppSettings.NAppSettings;
import com.evnezo.NModules.Keychain.NKeychain;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Server.AuthType;
import com.evnezo.android.remotix.Settings.KeyLocalized;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.CrashReporter;
import com.evnezo.crashreporter.CrashReportingThreadFactory;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.viewer.ViewGLController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemotixApp extends Application {

  /* ACTIVITY_REQUEST_CODE */
  public static final int ACTIVITY_REQUESTCODE_SERVER_EDIT = 100;
  public static final int ACTIVITY_REQUESTCODE_SCANNER_EDIT = 101;
  public static final int ACTIVITY_REQUESTCODE_VIEWER = 102;

  /**
   * Appended directly to the sandbox path, which is why it carries its own leading slash.
   */
  private static final String RX_APP_SETTINGS = "/app_settings";

  /**
   * Key holding the versionCode seen on the previous launch; processLastRunBuild compares it with
   * the current build.
   */
  private static final String PREFS_LAST_RUN_BUILD = "lastRunBuild";

  public static final String PREFS_NAME = "remotix_prefs";
  /**
   * Set to true when the build number changes; nothing in this class ever clears it.
   */
  static final String PREFS_SHOULD_SHOW_WHATS_NEW = "shouldShowWhatsNew";

  public static final String RX_CRASH_REPORTER_URL = "http://www.vendor.example/epic-fail";

  private static final String RX_WHATS_NEW_URL = "http://vendor.example/remotix-droid/whatsnew";

  public static ViewGLController sController;

  public static RXSettingsModel editScreenModelWrapper;

  /**
   * Single-thread scheduler used by startMemStatLogging; its thread comes from
   * CrashReportingThreadFactory.
   */
  private static final ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(1, new CrashReportingThreadFactory());

  /**
   * Base directory chosen by goodSandboxDir and null until onCreate sets it; the bonjour,
   * scanners, keychain, app_settings and devicesettings files all live under it.
   */
  private String mSandboxPath;

  static {
    // Runs once, when the class is first initialised, before any instance method can call into
    // native code.
    System.loadLibrary("braza");
  }

  /**
   * unknown means scanners were never started, as in kiosk builds; neither try method acts in that
   * state.
   */
  private static enum scannersState {
    unknown, paused, resumed
  }

  final public static boolean IS_IMMERSIVE_AVAILABLE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
  public static boolean ANDROID_STATUS_BAR_PROBABLY_HIDDEN = false;

  @SuppressWarnings("FieldCanBeLocal")
  private static WeakReference<RemotixApp> sInstance;
  
  /**
   * Returns null until onCreate has stored the instance, or if the referent has been cleared.
   */
  public static RemotixApp getInstanceWeak() {
    if (sInstance == null) {
      return null;
    }
    return sInstance.get();
  }
  
  private static scannersState sScannersState = scannersState.unknown;

  /**
   * Only a resumed-to-paused transition reaches the server list. A second pause, or a pause before
   * scanners were started, returns false and does nothing.
   */
  static boolean tryPauseScanners() {
    if (sScannersState == scannersState.resumed) {
      sScannersState = scannersState.paused;
      ServerListWrapper.getServerList().pauseScanners();
      MemLog.d("rxAppScanners", "paused");
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Mirror of tryPauseScanners: only paused moves to resumed, so this cannot start scanners that
   * initServerList never started.
   */
  static boolean tryResumeScanners() {
    if (sScannersState == scannersState.paused) {
      sScannersState = scannersState.resumed;
      ServerListWrapper.getServerList().resumeScanners();
      MemLog.d("rxAppScanners", "resumed");
      return true;
    } else {
      return false;
    }
  }

  final static String RX_FACEBOOK_APP_URI = "fb://profile/000000000000000";
  final static String RX_FACEBOOK_APP_PACKAGE = "com.facebook.katana";

  final static String RX_FACEBOOK_URL = "https://m.facebook.com/ExampleVendor";
  final static String RX_TWITTER_URL = "https://www.twitter.com/examplevendor";

  /**
   * Checks for five substrings anywhere in the package name; a match suppresses scanner start-up
   * and shortcut publishing elsewhere in this class.
   */
  public static boolean isAnyKiosk() {
    RemotixApp app = RemotixApp.getInstanceWeak();
    if (app == null) {
      return false;
    }
    return (app.getPackageName().contains("squirrel") || app.getPackageName().contains("kiosk") || app.getPackageName().contains("tempus")
        || app.getPackageName().contains("burotechnik") || app.getPackageName().contains("sigmatech"));
  }

  /**
   * Like the other variant checks, this is a plain substring test on the package name and gives
   * false while no instance is registered.
   */
  public static boolean isTempusKiosk() {
    RemotixApp app = RemotixApp.getInstanceWeak();
    if (app == null) {
      return false;
    }
    return app.getPackageName().contains("tempus");
  }

  public static boolean isLite() {
    RemotixApp app = RemotixApp.getInstanceWeak();
    if (app == null) {
      return false;
    }
    return app.getPackageName().contains("lite");
  }

  public static boolean isAnyRDP() {
    RemotixApp app = RemotixApp.getInstanceWeak();
    if (app == null) {
      return false;
    }
    return app.getPackageName().contains("rdp");
  }

  public static boolean isBurotechnikKiosk() {
    RemotixApp app = RemotixApp.getInstanceWeak();
    if (app == null) {
      return false;
    }
    return app.getPackageName().contains("burotechnik");
  }

  public static boolean isSigmatechKiosk() {
    RemotixApp app = RemotixApp.getInstanceWeak();
    if (app == null) {
      return false;
    }
    return app.getPackageName().contains("sigmatech");
  }

  public static boolean isStrangeFullRemotixWithKeys() {
    RemotixApp app = RemotixApp.getInstanceWeak();
    if (app == null) {
      return false;
    }
    return app.getPackageName().contains("keys");
  }

  /**
   * Only a scanner of type RXNetScannerInet can report a login; any other scanner, or none, gives
   * false. Needs the server list that initServerList sets.
   */
  public static boolean isCloudLoggedIn() {
    RXNetScanner scanner = ServerListWrapper.getServerList().inetScanner();

    if (scanner!=null && scanner instanceof RXNetScannerInet) {
      RXNetScannerInet scannerInet = (RXNetScannerInet) scanner;
      return scannerInet.isLoggedIn();
    }
    return false;
  }

  /**
   * Returns 0 if the package lookup throws; processLastRunBuild would then store 0 as the last
   * build.
   */
  public int getAppBuild() {
    int version = 0;
    try {
      PackageManager pm = getPackageManager();
      PackageInfo appInfo = pm.getPackageInfo(getPackageName(), 0);
      version = appInfo.versionCode;
    } catch (Exception e) {
      MemLog.e("Remotix", "ApplicationInfo: getAppBuild()", e);
    }
    return version;
  }

  /**
   * Returns null if the lookup throws; string concatenation in buildWhatsNewLink would then insert
   * the text null.
   */
  public String getAppVersion() {
    String version = null;
    try {
      PackageManager pm = getPackageManager();
      PackageInfo appInfo = pm.getPackageInfo(getPackageName(), 0);
      version = appInfo.versionName;
    } catch (Exception e) {
      MemLog.e("Remotix", "RemotixApp: getAppVersion()", e);
    }
    return version;
  }

  /**
   * Falls back to the (Remotix) placeholder only when getApplicationInfo returns null; an
   * exception makes the result null instead.
   */
  public String getAppName() {
    String appName = null;
    try {
      PackageManager pm = getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), 0);
      CharSequence applicationName = "(Remotix)";
      if (ai != null) {
        applicationName = pm.getApplicationLabel(ai);
      }
      appName = (String) applicationName;
    } catch (Exception e) {
      MemLog.e("Remotix", "RemotixApp: getAppName", e);
    }
    return appName;
  }

  public static final String PLAY_URL_FULL = "http://play.google.com/store/apps/details?id=com.evnezo.android.remotix";
  public static final String PLAY_URL_EMPTY = "http://play.google.com/store/apps/details?id=";

  /**
   * Falls back to the literal none when ANDROID_ID is null or empty, so callers get a non-empty
   * string.
   */
  private String getAndroidId() {
    String res = "none";

    String aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    if (aid != null && aid.length() > 0) {
      res = aid;
    }
    return res;
  }

  /**
   * Builds base/version/language?deviceuid=..&product=..; for example version 5.1, language en and
   * package p give base/5.1/en?deviceuid=<id>&product=p.
   */
  String buildWhatsNewLink() {
    String url = RX_WHATS_NEW_URL;
    url += "/" + getAppVersion();
    url += "/" + Locale.getDefault().getLanguage();
    url += "?deviceuid=" + getAndroidId();
    url += "&product=" + getPackageName();
    return url;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Runs first so that exceptions on this thread during the rest of start-up reach the crash
    // reporter.
    initCrashReporter();

    MemLog.d("RemotixApp lifecycle", "onCreate enter");
    
    // Must come before initServerList, which calls isAnyKiosk through this reference; otherwise
    // kiosk builds would be treated as non-kiosk.
    RemotixApp.sInstance = new WeakReference<>(this);

    registerActivityLifecycleCallbacks(new ActivityTracker());
    
    RXManagedPolicy.appRelaunched();
    
    /* NObject bridging */
    NObject.setContext(this);

    KeyLocalized.initMap();

    // Must precede initServerList, which builds every file path from mSandboxPath.
    mSandboxPath = goodSandboxDir();

    /* find if should show whatsnew */
    processLastRunBuild();

    /* init all gettext translations for authentication types */
    AuthType.initInContext(this);

    initTouchPrefs();

    initServerList();

    IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    // On a locale change, drops the localization cache and rebuilds the key-name map so later
    // lookups use the new language.
    registerReceiver(new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        NLocalized.dropCache();
        KeyLocalized.initMap();
      }
    }, filter);

    // initialize startup tasks tasks
    TaskManager.reset();
    // The queue is reset and refilled on each process start; the RDP prompt is added only for
    // packages whose name contains rdp.
    TaskManager.add(TaskManager.startupTasks.checkGoogleLicense);
    TaskManager.add(TaskManager.startupTasks.checkKeyActivation);
    TaskManager.add(TaskManager.startupTasks.checkAndAskForRate);
    TaskManager.add(TaskManager.startupTasks.checkMasterPassword);
    if (isAnyRDP()) TaskManager.add(TaskManager.startupTasks.promptRDPDiscontinued);

    MemLog.d("Remotix", String.format("Starting %s %s (%d)", getAppName(), getAppVersion(), getAppBuild()));

    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    // getToken can return null when no token exists yet, so null is logged explicitly rather than
    // formatted.
    MemLog.d("Remotix", String.format("FCM token - %s", refreshedToken == null ? "null" : refreshedToken));

    // Shortcuts are published only for non-kiosk builds, here and again after each history update.
    if (!isAnyKiosk()) Shortcut25.publish();

    MemLog.d("RemotixApp lifecycle", "onCreate finish");
  }

  /**
   * A missing key reads as -1, so a first install also sets the what's-new flag. The current build
   * is stored afterwards, so the flag is raised once per build change; for example, stored 40 and
   * current 41 set it, and the next launch finds 41.
   */
  private void processLastRunBuild() {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    int lastRunBuild = prefs.getInt(PREFS_LAST_RUN_BUILD, -1);
    if (lastRunBuild != getAppBuild()) {
      prefs.edit().putBoolean(PREFS_SHOULD_SHOW_WHATS_NEW, true).apply();
    }
    prefs.edit().putInt(PREFS_LAST_RUN_BUILD, getAppBuild()).apply();
  }

  /**
   * Prefers /data/data/<package> when it exists and is readable and writable. Otherwise it polls
   * getFilesDir up to five times, 100 ms apart, about 0.5 s at most. If every call returns null it
   * keeps the /data/data path anyway.
   */
  private String goodSandboxDir() {

    String answer = "/data/data/" + this.getPackageName();

    File sandbox = new File(answer);
    if (!sandbox.exists() || !sandbox.canWrite() || !sandbox.canRead()) {
      final int MAX_TRY = 5;
      for (int try_count = 0; try_count < MAX_TRY; try_count++) {
        if (getFilesDir() != null) {
          answer = getFilesDir().toString();
          break;
        }
        SystemClock.sleep(100);
      }
    }

    MemLog.d("Remotix sandbox", answer);

    return answer;
  }

  /**
   * Loads the cached hosts and scanner list and points the keychain and app settings at sandbox
   * files. It then passes them to the RFBServerList constructor and publishes the list through
   * ServerListWrapper.
   */
  private void initServerList() {
    NDictionary loadedCache = Utils.loadHosts(mSandboxPath + "/bonjour");

    NKeychain.defaultKeychain().setKeychainFilePath(NString.stringWithJString(mSandboxPath + "/keychain"));

    NArray nearbyScanners = Utils.loadProperties(mSandboxPath + "/scanners");

    // указать путь для сохранения кеша
    NAppSettings.defaultSettings().setSettingsFilePath(NString.stringWithJString(mSandboxPath + RX_APP_SETTINGS));

    NString sp = NString.stringWithJString(mSandboxPath);

    NString devSettings = NString.stringWithJString(mSandboxPath + "/devicesettings");

    NString packageName = NString.stringWithJString(getPackageName());
    NString appVersion = NString.stringWithJString(String.valueOf(getAppBuild()));

    // The sandbox path fills three argument slots. The version argument is the numeric build code
    // as a string, not the version name.
    RFBServerList serverList = new RFBServerList(sp, nearbyScanners, loadedCache, sp, sp, devSettings,
        Shortcut25.getSavedHistory(), packageName, appVersion, null);

    ServerListWrapper.setServerList(serverList);

    /* Java port methods */
    ServerListWrapper.getServerList().saveBonjourHostsCB(this, "saveBonjourHostsCB", false);
    // Each string must name a public method of this object with a matching signature; the three
    // *CB methods below are those targets.
    ServerListWrapper.getServerList().saveNearbyScannersCB(this, "saveNearbyScannersCB", false);
    ServerListWrapper.getServerList().didUpdateConnectHistoryCB(this, "didUpdateConnectHistoryCB", false);

    // assign restored sort mode
    ServerListWrapper.getServerList().setSortMode(RXSharedPreferences.getServerListSortModeNative(), false);

    // Kiosk builds never start scanners, which leaves the state unknown so tryResumeScanners
    // cannot start them later.
    if (!isAnyKiosk()) {
      ServerListWrapper.getServerList().startScanners();
      sScannersState = scannersState.resumed;
    }

  }

  private void startMemStatLogging() {
    // Logs heap figures every 500 ms after an initial 500 ms delay, on the shared single-thread
    // scheduler.
    scheduler.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        MemLog.v("Remotix",
            String.format("Free %,d max %,d total %,d", 
                Runtime.getRuntime().freeMemory(),
                Runtime.getRuntime().maxMemory(),
                Runtime.getRuntime().totalMemory(),
                Debug.getNativeHeapFreeSize(),
                Debug.getNativeHeapSize(),
                Debug.getNativeHeapAllocatedSize()));
      }
    }, 500, 500, TimeUnit.MILLISECONDS);
  }

  /**
   * Zoom buttons are forced on when the device lacks multitouch and otherwise keep their saved
   * value. The result is written back synchronously with commit.
   */
  private void initTouchPrefs() {
    boolean zoomingButtons = false;
    boolean multitouch = getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
    SharedPreferences preferens = PreferenceManager.getDefaultSharedPreferences(this);
    if (!multitouch || preferens.getBoolean("prefsShowZoomControls", false)) {
      zoomingButtons = true;
    }
    SharedPreferences.Editor editor = preferens.edit();
    editor.putBoolean("prefsShowZoomControls", zoomingButtons).commit();
  }

  private void initCrashReporter() {
    // Debug logging follows the manifest's debuggable flag, which is false if the lookup fails.
    MemLog.setDebug(isAppDebuggable());

    CrashReporter.CrashReportSettings.appVersion = String.format("%s (%d)", getAppVersion(), getAppBuild());
    CrashReporter.CrashReportSettings.appPackage = getPackageName();
    CrashReporter.CrashReportSettings.deviceInfo = "System: Android " + Build.VERSION.RELEASE + ". Model: " + Build.MODEL + ". Other: " + Build.BOARD + " " + Build.BRAND + " "
        + Build.DEVICE + " " + Build.PRODUCT + ". Language: " + Locale.getDefault().getLanguage();
    CrashReporter.CrashReportSettings.deviceUid = getAndroidId();

    // Replaces only the calling thread's handler; the CrashReporter is given the previous handler
    // when it is built.
    Thread.currentThread().setUncaughtExceptionHandler(new CrashReporter(Thread.currentThread().getUncaughtExceptionHandler()));
  }

  /*
   * Java callbacks
   */
  @SuppressWarnings("UnusedDeclaration")
  public void saveBonjourHostsCB(RFBServerList serverList, NDictionary object) {
    // Writes to the same bonjour file that initServerList reads at start-up.
    NPropertyList.writePropertyListToFile(object, NString.stringWithJString(this.mSandboxPath + "/bonjour"));
  }

  @SuppressWarnings("UnusedDeclaration")
  public void saveNearbyScannersCB(RFBServerList serverList, NArray object) {
    // Writes to the scanners file that initServerList loads on the next launch.
    NPropertyList.writePropertyListToFile(object, NString.stringWithJString(this.mSandboxPath + "/scanners"));
  }

  @SuppressWarnings("UnusedDeclaration")
  public void didUpdateConnectHistoryCB(RFBServerList serverList, NArray object) {
    // Saves the new history first, so that shortcuts republished for non-kiosk builds reflect it.
    Shortcut25.saveHistory(object); 
    if (!isAnyKiosk()) Shortcut25.publish();
  }

  public boolean isAppDebuggable() {
    boolean result = false;
    try {
      PackageManager pm = getPackageManager();
      PackageInfo appInfo = pm.getPackageInfo(getPackageName(), 0);
      // Tests the FLAG_DEBUGGABLE bit; false is returned when the package lookup throws.
      result = (0 != (appInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    } catch (Exception e) {
      MemLog.e("Remotix", "RemotixApp: isAppDebuggable()", e);
    }

    return result;
  }

  public int getNetStatus() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // Returns -1 when there is no active network, otherwise a ConnectivityManager TYPE_* constant.
    return (ni == null) ? -1 : ni.getType();
  }

  public static void tryStoreSettings(RFBServerSettings settings) {
    NObject doNotSave = settings.valueForKey(NString.stringWithJString("settings.doNotSaveSettings"));
    // Saves unless settings.doNotSaveSettings holds an NNumber that is true; a missing key or any
    // non-number value means the settings are stored.
    if (doNotSave == null || !(doNotSave instanceof NNumber) || !((NNumber) doNotSave).boolValue()) {
      ServerListWrapper.getServerList().storeSettings(settings);
    }
  }

  public static void startViewActivitySafe(String url, boolean useChromeCustomTabs) {
    if (useChromeCustomTabs) {
      CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
      Resources res = RemotixApp.getInstanceWeak().getResources();

      @ColorInt int tabColor = ResourcesCompat.getColor(res, R.color.primary_color, null);
      builder.setToolbarColor(tabColor);

      CustomTabsIntent customTabsIntent = builder.build();
      // With custom tabs the URL opens only if an activity is tracked as resumed; otherwise the
      // call does nothing.
      Activity context = ActivityTracker.getUnsavedWithState(ActivityTracker.activityState.resumed);
      
      if (context != null) {
        customTabsIntent.launchUrl(context, Uri.parse(url));
      }

    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // Started from the application context, so a new task is needed to launch an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      List<ResolveInfo> resolvers = RemotixApp.getInstanceWeak().getPackageManager().queryIntentActivities(intent, 0);
      // When no activity can handle the URL, a dialog is shown instead of starting the intent.
      if (resolvers.size() > 0) {
        RemotixApp.getInstanceWeak().startActivity(intent);
      } else {
        DialogStore.showNoURLHandler(url);
      }
    }
  }
}
