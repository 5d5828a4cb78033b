/*
 * Shows a remote desktop session, held by the shared Dispatcher connection, in a GL surface, and
 * turns local input into actions on that session. onCreate reads the orientation, fullscreen-type
 * and dim-type preferences, wires the views and finishes at once when there is no connection. The
 * heavy resume and pause work runs from onStart and onStop through onResumeOld and onPauseOld.
 * onResume and onPause only start and stop the toolbar dimmer. Per-session flags live in
 * ViewerBundler.preferences, and the connection reports back through the methods ending in CB.
 * disconnect raises the disconnecting flag first, and many paths check that flag before they touch
 * the connection.
 */
package com.evnezo.android.remotix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.evnezo.NFoundation.NIntPoint;
import com.evnezo.NFoundation.NPoint;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.kiosk.KioskViewer;
import com.evnezo.android.remotix.RendererGL.RendererGL;
import com.evnezo.android.remotix.RendererGL.SurfaceGL;
import com.evnezo.android.remotix.Server.ClickHelper;
import com.evnezo.android.remotix.Server.ClipboardHandler;
import com.evnezo.android.remotix.Settings.ModelUtils;
import com.evnezo.android.remotix.Settings.RXSharedPreferences;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.VuButton;
import com.evnezo.android.remotix.UI.VuButtonMouse;
import com.evnezo.android.remotix.UI.VuMouseMode;
import com.evnezo.android.remotix.UserInput.CursorProcessor;
import com.evnezo.android.remotix.UserInput.EditTextWithCB;
import com.evnezo.android.remotix.UserInput.KeyClickListener;
import com.evnezo.android.remotix.UserInput.KeyDispatcher;
import com.evnezo.android.remotix.UserInput.NRecognizer.Mouse;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.RFBThread;
import com.evnezo.remotix.client.remoteconnection.MRXClipboardOperations;
import com.evnezo.remotix.client.remoteconnection.RXRemoteConnection;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RFBSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that hosts the remote screen. It also acts as the click, drag and popup-menu listener,
 * so the layout's buttons and the menu all route back into this class.
 */
@SuppressLint("NewApi")
public class Viewer extends AppCompatActivity implements View.OnClickListener, View.OnDragListener, PopupMenu.OnMenuItemClickListener
{
  /**
   * Static, so it survives when the activity is recreated. toggleKeyboard flips it, while
   * setKeyboard and a first-time onCreate reset it to false. It records the last requested
   * soft-keyboard state rather than asking the input method.
   */
  public static boolean sLastKeyboardRequestVisible = false;

  // for orientation:
  private static final int DIM_HANDLER_DELAY_MILLIS = 5000;
  /**
   * Compared with RXSharedPreferences.viewerOrientation in onCreate. ORIENTATION_SENSOR has no
   * case there, so the activity keeps whatever orientation behaviour the manifest gives it.
   */
  public static final int ORIENTATION_SENSOR = 0;
  public static final int ORIENTATION_PORTRAIT = 1;
  public static final int ORIENTATION_LANDSCAPE = 2;
  // for fullscreen type:
  public static final int FS_TypeHideAndroidUI = 0;
  public static final int FS_TypeHideRemotixUI = 1;
  public static final int FS_TypeHideBoth = 2;
  /**
   * Holds one of the FS_Type values, read once per onCreate. invertFullscreenMode uses it to
   * choose which of hide_android_ui and hide_remotix_ui it flips.
   */
  private int mCurrentFSType;
  // for dim type:
  public static final int DIM_TypeAlways = 0;
  public static final int DIM_TypeNever = 1;
  public static final int DIM_TypeFullscreen = 2;
  /**
   * Holds one of the DIM_Type values. DIM_TypeAlways starts the dimmer on every onResume,
   * DIM_TypeFullscreen starts it only while a fullscreen flag is set, and DIM_TypeNever never
   * starts it.
   */
  private int mCurrentDimType;
  /**
   * Guards mKeepDimHandling, so a dim runnable cannot reschedule itself in the middle of
   * cancelToolbarDimmer.
   */
  private final Object mDimHandlerLock = new Object();
  /**
   * Static and shared by all instances. forceToolbarDimmer sets it to true and cancelToolbarDimmer
   * sets it to false. Once it is false, the pending dim runnable stops rescheduling.
   */
  private static boolean mKeepDimHandling = true;
  /**
   * Created in onCreate only when the connection implements MRXClipboardOperations; otherwise it
   * stays null.
   */
  public ClipboardHandler mClipboardHandler;
  //
  public View mViewerFooter;
  /**
   * GL surface that receives touch input and owns the renderer used for the active area, touchpad
   * mode and cursor position.
   */
  public SurfaceGL mRenderViewGL;
  protected KeyClickListener mKeyClickListener;
  public boolean mKioskClickSoundEnabled = false;
  //

  // Screen scale and dpi
  public static float mExactDeviceDpiX;
  public static float mExactDeviceDpiY;
  /**
   * Average of the horizontal and vertical dpi divided by the 160 dpi baseline. For example, 320
   * and 320 dpi give 2.0.
   */
  public static float mExactContentScale;
  //
  private LinearLayout mExtKeyboardLayout;
  /**
   * Mirrors the extended keyboard's visibility. A hardware BACK press hides that keyboard before
   * it counts toward disconnecting.
   */
  private boolean mIsExtKeyboardVisible = false;
  /**
   * Set to false after a lock or unlock request is sent, and back to true when
   * appleScreenLockStateChangedCB arrives. Until then the menu item stays disabled.
   */
  private boolean mIsAppleRemoteScreenButtonEnabled = true;
  //
  private KeyDispatcher mKeyDispatcher;
  /**
   * Built lazily on the first showPopup call and reused after that. Only its dynamic titles and
   * visibility are refreshed on each later show.
   */
  private PopupMenu mPopupMenu = null;
  /**
   * Filled only outside kiosk builds, by updateHostKeys. Entries may be null when the layout lacks
   * a view, which turnKeysToHost skips.
   */
  private List<View> mMacKeys;
  private List<View> mWinKeys;
  private View mSysKey;
  /**
   * Each handler is created lazily on the main thread. mHandler4ConnectionInfo also serves as the
   * on/off switch for the connection-info polling loop.
   */
  private Handler mHandler4TVMode = null;
  private Handler mHandler4DimToolbar = null;
  private Handler mHandler4BackKeyExit = null;
  private Handler mHandler4ConnectionInfo = null;
  /**
   * Three-state caches of preferences: -1 means not read yet, 0 means false and 1 means true.
   * onResumeOld resets both to -1, so values changed while the viewer was hidden are read again.
   */
  private int mIsScrollInverted = -1;
  private int mIsSoftIMEViaEditView = -1;
  /**
   * setKeyboard sets this from its argument; toggleKeyboard clears it.
   */
  public boolean mSetSizeToRDPConnection = true;
  private WifiManager.WifiLock mWifiLock;
  private VuButtonMouse mMouseButton = null;
  /**
   * True for one second after the first hardware BACK press; a second press inside that window
   * disconnects.
   */
  private boolean mBackKeyExitAllowed = false;
  /**
   * Set by updReconnecting. While it is true, showPopup does not open the menu.
   */
  private boolean mIsReconnecting = false;
  private connectionInfoRunnable mConnectionInfoRunnable = new connectionInfoRunnable();

  /**
   * Extras and result codes for the Intent that disconnect hands back to the calling activity.
   */
  static final String RESULT_MASTER_PASSWORD_EXTRA = "master_password";
  static final String RESULT_THUMB_UID_EXTRA = "uid";
  static final int RESULT_EMPTY = 555;
  public static final int RESULT_SIGNATURE_CHECK_FAILED = 314;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Logs whether this is a first creation or a recreation with saved state.
    MemLog.d("Viewer lifecycle", "onCreate enter " + (savedInstanceState == null ? "first time" : "again"));
    super.onCreate(savedInstanceState);

    // Android only accepts window features before content is added, so this call must come before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Set local settable UI controls
    switch(RXSharedPreferences.viewerOrientation(this))
    {
      // Only portrait and landscape force an orientation; any other stored value leaves the
      // request untouched.
      case ORIENTATION_PORTRAIT:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
      case ORIENTATION_LANDSCAPE:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
    }

    initDisplayMetrics();
    // Reports RESULT_CANCELED by default. disconnect later replaces this with RESULT_EMPTY and a
    // result bundle.
    setResult(Activity.RESULT_CANCELED, getIntent());
    setContentView(R.layout.viewer);
    // Must come after setContentView, because updateHostKeys looks up the key views by id.
    updateHostKeys();

    mCurrentFSType = RXSharedPreferences.getViewerFullscreenType(this);
    mCurrentDimType = RXSharedPreferences.getViewerDimType(this);

    // Initialize general views
    mRenderViewGL = (SurfaceGL) findViewById(R.id.renderView);
    // Installs the surface's own listeners before focus and IME routing are chosen below.
    mRenderViewGL.setupListeners();
    //
    mExtKeyboardLayout = (LinearLayout) findViewById(R.id.viewerExtendedKeyboard);
    //
    mKeyClickListener = new KeyClickListener(this);

    // Without a live connection there is nothing to show, so the activity closes and the rest of
    // the setup is skipped.
    if (Dispatcher.shared().jConnection() == null)
    {
      finish();
    }
    else
    {
      // Session flags are cleared on every creation. On recreation, onRestoreInstanceState later
      // puts the saved values back through ViewerBundler.
      ViewerBundler.preferences.reset();
      if (savedInstanceState == null)
      {
        sLastKeyboardRequestVisible = false;
        // The screen-lock menu state starts out matching the connection's curtain mode.
        ViewerBundler.preferences.apple_screen_locked.value = Dispatcher.shared().isCurtainMode();
        // Kiosk builds always hide the viewer UI, and decide on Android UI hiding by the kiosk's
        // own rule. The cast requires the running instance to be a KioskViewer.
        if (RemotixApp.isAnyKiosk())
        {
          ViewerBundler.preferences.hide_remotix_ui.value = true;
          ViewerBundler.preferences.hide_android_ui.value = ((KioskViewer)this).isImmersiveRequired();
        }
        else
        {
          if (RXSharedPreferences.startInFullscreen(this))
          {
            // Only flips the flags here; the window is changed later, when onWindowFocusChanged
            // calls forceFullscreenStatus.
            invertFullscreenMode();
          }
        }
      }
      turnKeysToHost();
      takeKeyEvents(true);
      mViewerFooter = findViewById(R.id.viewerFooter);
      //
      if (mViewerFooter != null)
      {
        // Whenever the footer is laid out again, the renderer recomputes its active area, so the
        // remote image is not drawn under the footer.
        mViewerFooter.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
          @Override
          public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
          {
            mRenderViewGL.mRenderer.updateActiveArea(!ViewerBundler.preferences.hide_remotix_ui.value, false);
          }
        });
      }
      //
      if (Dispatcher.shared().nConnection() != null && Dispatcher.shared().nConnection() instanceof MRXClipboardOperations)
      {
        mClipboardHandler = new ClipboardHandler();
      }
      //
      mKeyDispatcher = new KeyDispatcher(this);
      // When the preference routes the soft keyboard through an edit text, that view is shown,
      // wired to the key dispatcher and given focus. Otherwise the GL surface takes focus
      // directly.
      EditTextWithCB IMEListener = (EditTextWithCB) this.findViewById(R.id.IMEListener);

      View focusView;

      if (isSoftIMEViaEditText())
      {
        IMEListener.setVisibility(View.VISIBLE);
        IMEListener.setICListener(mKeyDispatcher);
        mKeyDispatcher.connectTextWatcher(IMEListener);
        focusView = IMEListener;
      }
      else
      {
        focusView = mRenderViewGL;
      }

      focusView.setFocusable(true);

      focusView.setFocusableInTouchMode(true);

      focusView.requestFocus();

      if (!RemotixApp.isAnyKiosk())
      {
        // Observe-only sessions show the observe message and the fixed options in place of the
        // real buttons row.
        if (isObserving())
        {
          findViewById(R.id.ObserveMessage).setVisibility(View.VISIBLE);
          findViewById(R.id.ObserveSpace).setVisibility(View.VISIBLE);
          findViewById(R.id.vwrOptionsFixed).setVisibility(View.VISIBLE);
          findViewById(R.id.RealButtonsRoot).setVisibility(View.GONE);

        } else
        {
          findViewById(R.id.ObserveMessage).setVisibility(View.GONE);
          findViewById(R.id.ObserveSpace).setVisibility(View.GONE);
          findViewById(R.id.vwrOptionsFixed).setVisibility(View.GONE);
          findViewById(R.id.RealButtonsRoot).setVisibility(View.VISIBLE);
        }
      }

      // Starts with the reconnect overlay hidden and mIsReconnecting false.
      updReconnecting(false);

      String s = NLocalized.localize("Reconnecting...");
      // A label ending in "..." gets three leading spaces; for example, "Reconnecting..." becomes
      // "   Reconnecting...".
      if (s.endsWith("..."))
      {
        s = "   " + s;
      }
      ((TextView) findViewById(R.id.viewerReconnectLabel)).setText(s);

      Button b = (Button) findViewById(R.id.viewerReconnectButton);
      b.setText(NLocalized.localize("Cancel"));
      b.setOnClickListener(new View.OnClickListener()
        {
        @Override
        public void onClick(View v)
        {
          // A null message means no toast; passwords are kept.
          disconnect(null, false);
        }
        });

      MemLog.d("Viewer lifecycle", "onCreate finish");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    MemLog.d("Viewer", "onSaveInstanceState enter");
    super.onSaveInstanceState(outState);
    // ViewerBundler writes the session flags into the bundle that onRestoreInstanceState reads
    // back.
    ViewerBundler.onSaveInstanceState(this, outState);
    MemLog.d("Viewer", "onSaveInstanceState finish");
  }

  public void onRestoreInstanceState(Bundle inState)
  {
    MemLog.d("Viewer", "onRestoreInstanceState enter");
    super.onRestoreInstanceState(inState);
    ViewerBundler.onRestoreInstanceState(this, inState);
    MemLog.d("Viewer", "onRestoreInstanceState finish");
  }

  /**
   * Runs from onStart. It reattaches clipboard, renderer, callbacks and locks to the live
   * connection, and onPauseOld undoes most of these steps.
   */
  private void onResumeOld()
  {
    MemLog.d("Viewer lifecycle", "onResumeOld enter");
    // force re-reading of the cached preferences
    mIsScrollInverted = -1;
    mIsSoftIMEViaEditView = -1;

    // If the connection thread has gone while the viewer was hidden, the activity closes; any
    // exception from finish is ignored.
    if (!Dispatcher.shared().isThereThread())
    {
      try
      {
        finish();
      }catch (Exception ee) {;}
    }
    else
    {
      if (mClipboardHandler != null)
      {
        mClipboardHandler.connectToEnvironment(this);
      }

      mRenderViewGL.onResume();
      // Pushes the current host OS to the key layout and controller, in case settings changed
      // while the viewer was not registered for callbacks.
      forceCBUpdate();

      // Registers this activity for the CB methods below; onPauseOld drops the registration unless
      // a disconnect is in progress.
      Dispatcher.shared().jConnection().connectViewerCB(this);

      if (RXSharedPreferences.isWakeLocked(this))
      {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      if (RXSharedPreferences.isWifiLocked(this))
      {
        try
        {
          // A new Wi-Fi lock is created on each start and held until onPauseOld releases it. A
          // failing Wi-Fi service is only logged.
          mWifiLock = ((WifiManager) this.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
          if (!mWifiLock.isHeld())
          {
            mWifiLock.acquire();
          }
        }
        catch (Exception e)
        {
          MemLog.d("Remotix","WIFI_SERVICE getter failed bad");
        }
      }

      RendererGL.Going2Pause = false;

      // Must run after the clipboard handler is connected, because it may send dragged text or the
      // local clipboard.
      syncClipBoardAndDraggedOnResume();

      if (RemotixApp.isLite())
      {
        // Lite builds start the TV-noise loop one second after each start; see tvModeRunnable.
        mHandler4TVMode = new Handler();
        mHandler4TVMode.postDelayed(new tvModeRunnable(), 1000);
      }

      loadTouchPadMode();

      RateAsker.viewerResume(PreferenceManager.getDefaultSharedPreferences(this));

      checkShowConnectionInfo(false);

      // The audio permission prompt appears at most once per session, and only when the active
      // settings use audio and the permission is still missing.
      if (ViewerBundler.preferences.ask_audio_permission_once.value)
      {
        if (PermissionManager.settingsWithAudio(Dispatcher.shared().nConnection().activeSettingsCopy()) &&
            PermissionManager.isNeedPermission(PermissionManager.dangerous.audioRecord))
        {
          DialogStore.ask4Permission(PermissionManager.dangerous.audioRecord);
        }

        ViewerBundler.preferences.ask_audio_permission_once.value = false;
      }
      MemLog.d("Viewer lifecycle", "onResumeOld finish");
    }
  }

  @Override
  protected void onResume()
  {
    MemLog.d("Viewer lifecycle", "onResume enter");
    super.onResume();
    // The dimmer handler is needed for both dimming types, and it is created once and reused.
    if (mCurrentDimType == DIM_TypeAlways || mCurrentDimType == DIM_TypeFullscreen)
    {
      if (mHandler4DimToolbar == null)
      {
        mHandler4DimToolbar = new Handler();
      }

      // DIM_TypeFullscreen dims only while either the Android or the viewer UI is hidden.
      if (mCurrentDimType == DIM_TypeAlways || (mCurrentDimType == DIM_TypeFullscreen && (ViewerBundler.preferences.hide_android_ui.value || ViewerBundler.preferences.hide_remotix_ui.value)))
      {
        forceToolbarDimmer();
      }
    }

    // Called with null on every resume, after the dimming setup.
    TaskManager.doNext(null);

    MemLog.d("Viewer lifecycle", "onResumeOld finish");
  }

  private void forceCBUpdate()
  {
    // Runs the same refresh that a settingsChangedCB would trigger.
    handleSettingsChanged();
  }

  /**
   * Runs from onStop, mirroring onResumeOld: it stops the info loop, pauses the renderer, drops
   * callbacks, releases the Wi-Fi lock and detaches the clipboard.
   */
  private void onPauseOld()
  {
    MemLog.d("Viewer lifecycle", "onPauseOld enter");
    // Passing true stops the polling loop without hiding the panel when the option is still on.
    checkShowConnectionInfo(true);
    RendererGL.Going2Pause = true;
    mRenderViewGL.onPause();
    // Skipped while disconnecting, because disconnect drops the whole connection itself.
    if (!ViewerBundler.preferences.disconnecting.value && Dispatcher.shared().jConnection() != null)
    {
      Dispatcher.shared().jConnection().dropViewerCB();
    }
    if (mWifiLock != null && mWifiLock.isHeld())
    {
      mWifiLock.release();
    }
    if (mClipboardHandler != null)
    {
      mClipboardHandler.disconnect();
    }
    //
    if (!ViewerBundler.preferences.disconnecting.value)
    {
      // Asks for the connection to be paused only when this stop is not part of a disconnect.
      Dispatcher.shared().tryPauseConnection();
    }
    //
    RateAsker.viewerPause(PreferenceManager.getDefaultSharedPreferences(this));

    //
    MemLog.d("Viewer lifecycle", "onPauseOld finish");
  }

  @Override
  protected void onPause()
  {
    MemLog.d("Viewer lifecycle", "onPause enter");
    MemLog.d("Viewer", String.format("onPause %s", ViewerBundler.preferences.disconnecting.value ? "disconnecting" : "not disconnecting"));
    super.onPause();
    // Cancelling also makes the system UI visible again and stops the repeating dim runnable.
    cancelToolbarDimmer();
    MemLog.d("Viewer lifecycle", "onPause finish");
  }

  @Override
  protected void onStart()
  {
    MemLog.d("Viewer lifecycle", "onStart enter");
    super.onStart();

    // The background notifier service runs only while the viewer is stopped. It is stopped on
    // start and on destroy, and started on stop.
    manageBackgroundNotifier(false);

    onResumeOld();

    MemLog.d("Viewer lifecycle", "onStart finish");
  }

  @Override
  protected void onStop()
  {
    MemLog.d("Viewer lifecycle", "onStop enter " + "(" + (isChangingConfigurations() ? "changing config" : "real stop") + ")");
    onPauseOld();
    super.onStop();

    manageBackgroundNotifier(true);

    MemLog.d("Viewer lifecycle", "onStop finish");
  }

  @Override
  protected void onDestroy(){
    MemLog.d("Viewer lifecycle", "onDestroy enter");
    super.onDestroy();

    manageBackgroundNotifier(false);

    MemLog.d("Viewer lifecycle", "onDestroy finish");
  }

  /**
   * Starts or stops the BackgroundNotifier service; true starts it and false stops it.
   */
  private void manageBackgroundNotifier(boolean start){
    Intent bn = new Intent(this, BackgroundNotifier.class );
    if (start)
    {
      startService(bn);
    }else
    {
      stopService(bn);
    }
  }

  /**
   * Dims at once, then again every DIM_HANDLER_DELAY_MILLIS (5000 ms) until cancelToolbarDimmer
   * clears mKeepDimHandling.
   */
  private void forceToolbarDimmer()
  {
    mKeepDimHandling = true;
    dimAndroidUI();
    mHandler4DimToolbar.postDelayed(new dimAndroidToolbarFromHandler(), DIM_HANDLER_DELAY_MILLIS);
  }
  /**
   * Checks the flag under the lock before each dim and reschedule, so a cancel stops the loop at
   * the next tick.
   */
  private class dimAndroidToolbarFromHandler implements Runnable
  {
    public void run()
    {
      synchronized (mDimHandlerLock)
      {
        if (mKeepDimHandling)
        {
          dimAndroidUI();
          mHandler4DimToolbar.postDelayed(new dimAndroidToolbarFromHandler(), DIM_HANDLER_DELAY_MILLIS);
        }
      }
    }
  }
  /**
   * Low-profile is set only when immersive hiding is off or unavailable. Setting it while
   * immersive would replace the immersive flags, since setSystemUiVisibility sets the whole flag
   * set.
   */
  private void dimAndroidUI()
  {
    if (!ViewerBundler.preferences.hide_android_ui.value || !RemotixApp.IS_IMMERSIVE_AVAILABLE)
    {
      mRenderViewGL.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
  }
  /**
   * Sticky immersive mode hides both status and navigation bars; it does nothing where immersive
   * mode is unavailable.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void immersiveAndroidUI()
  {
    if (RemotixApp.IS_IMMERSIVE_AVAILABLE)
    {
      mRenderViewGL.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }
  private void showAndroidUI()
  {
    mRenderViewGL.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }
  /**
   * Holds the lock so a running dim tick cannot dim again after the UI has been restored.
   */
  private void cancelToolbarDimmer()
  {
    synchronized (mDimHandlerLock)
    {
      mKeepDimHandling = false;
      showAndroidUI();
    }
  }

  /**
   * Reads the real physical dpi. For example, 400 and 420 dpi give (400 + 420) / 2 / 160 = 2.5625.
   */
  private void initDisplayMetrics()
  {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);

    mExactDeviceDpiX = dm.xdpi;
    mExactDeviceDpiY = dm.ydpi;

    mExactContentScale = (mExactDeviceDpiX + mExactDeviceDpiY) / 2.0f / 160.0f;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Returning false suppresses the system options menu; showPopup supplies the viewer menu
    // instead.
    return false;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    menuTuneDynamicPart(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  public void showPopup()
  {
    // No menu while disconnecting, while reconnecting, or when the layout has no anchor view.
    if (!ViewerBundler.preferences.disconnecting.value && !mIsReconnecting && findViewById(R.id.popupMenuAnchor) != null)
    {
      if (mPopupMenu == null)
      {
        mPopupMenu = new PopupMenu(Viewer.this, findViewById(R.id.popupMenuAnchor));
        mPopupMenu.setOnMenuItemClickListener(this);
        mPopupMenu.getMenuInflater().inflate(R.menu.viewer_menu, mPopupMenu.getMenu());

        // setup titles
        Utils.menu.setTitle(mPopupMenu.getMenu(), R.id.vmTakeScreenshot, NLocalized.localize("Take screenshot"));
        Utils.menu.setTitle(mPopupMenu.getMenu(), R.id.vmZoomAsIs, NLocalized.localize("Zoom to 1:1"));
        Utils.menu.setTitle(mPopupMenu.getMenu(), R.id.vmThreadSettings, NLocalized.localize("Settings"));
        Utils.menu.setTitle(mPopupMenu.getMenu(), R.id.vmDisconnect, NLocalized.localize("Disconnect"));
        Utils.menu.setTitle(mPopupMenu.getMenu(), R.id.vmSendCP, NLocalized.localize("Send clipboard"));
        Utils.menu.setTitle(mPopupMenu.getMenu(), R.id.vmRequestCP, NLocalized.localize("Request clipboard"));
      }

      menuTuneDynamicPart(mPopupMenu.getMenu());
      mPopupMenu.show();
    }
  }

  /**
   * Refreshes the titles and visibility that depend on the session state. It does nothing while
   * disconnecting or once the connection thread is gone.
   */
  private void menuTuneDynamicPart(Menu menu)
  {
    if (!ViewerBundler.preferences.disconnecting.value && Dispatcher.shared().isThereThread())
    {

      // "Enter Fullscreen" appears only when both hide flags are false; any hidden part makes the
      // item read "Exit Fullscreen".
      if (!ViewerBundler.preferences.hide_remotix_ui.value && !ViewerBundler.preferences.hide_android_ui.value)
      {
        Utils.menu.setTitle(menu, R.id.vmFullScreen, NLocalized.localize("Enter Fullscreen"));
      }
      else
      {
        Utils.menu.setTitle(menu, R.id.vmFullScreen, NLocalized.localize("Exit Fullscreen"));
      }

      if (ViewerBundler.preferences.show_connection_info.value)
      {
        Utils.menu.setTitle(menu, R.id.vmConnectionInfo, NLocalized.localize("Hide Connection Info"));
      }
      else
      {
        Utils.menu.setTitle(menu, R.id.vmConnectionInfo, NLocalized.localize("Show Connection Info"));
      }

      // The lock item is shown only for RFB settings that support Apple screen locking, and never
      // in observe mode.
      RFBServerSettings activeSettings = Dispatcher.shared().jConnection().settingsActiveCopy();
      if (activeSettings instanceof RFBSettings)
      {
        RFBSettings rfbSettings = (RFBSettings) activeSettings;

        if (!isObserving() && rfbSettings.isAppleScreenLockingSupported())
        {
          Utils.menu.setVisible(menu, R.id.vmLockRemoteScreen, true);
          if (ViewerBundler.preferences.apple_screen_locked.value)
          {
            Utils.menu.setTitle(menu, R.id.vmLockRemoteScreen, NLocalized.localize("Unlock Remote Screen"));
          }
          else
          {
            Utils.menu.setTitle(menu, R.id.vmLockRemoteScreen, NLocalized.localize("Lock Remote Screen"));
          }

          Utils.menu.setEnabled(menu, R.id.vmLockRemoteScreen, mIsAppleRemoteScreenButtonEnabled);
        }
        else
        {
          Utils.menu.setVisible(menu, R.id.vmLockRemoteScreen, false);
        }
      }
      else
      {
        Utils.menu.setVisible(menu, R.id.vmLockRemoteScreen, false);
      }
      // Manual send and request clipboard items are hidden when observing or when auto-sync
      // already keeps the clipboards in step.
      boolean isObserving = isObserving();
      boolean isClipboardAutoSyncEnabled = Dispatcher.shared().jConnection().settingsActiveCopy().isClipboardAutoSyncEnabled();
      boolean showSendClipboard = !isObserving && !isClipboardAutoSyncEnabled && Dispatcher.shared().jConnection().settingsActiveCopy().canUserSendClipboard();
      boolean showRequestClipboard = !isObserving && !isClipboardAutoSyncEnabled && Dispatcher.shared().jConnection().settingsActiveCopy().canUserRequestClipboard();
      Utils.menu.setVisible(menu, R.id.vmSendCP, showSendClipboard);
      Utils.menu.setVisible(menu, R.id.vmRequestCP, showRequestClipboard);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Items handled by the popup logic return true; any other item goes to the default handling.
    return onMenuItemClick(item) ? true : super.onOptionsItemSelected(item);
  }

  /**
   * Flips only the flags chosen by the fullscreen type and does not touch the window. For example,
   * FS_TypeHideBoth with both flags false sets both to true, while FS_TypeHideAndroidUI flips only
   * hide_android_ui.
   */
  private void invertFullscreenMode()
  {
    if ((mCurrentFSType == FS_TypeHideAndroidUI) || (mCurrentFSType == FS_TypeHideBoth))
    {
      ViewerBundler.preferences.hide_android_ui.value = !ViewerBundler.preferences.hide_android_ui.value;
    }
    if ((mCurrentFSType == FS_TypeHideRemotixUI) || (mCurrentFSType == FS_TypeHideBoth))
    {
      ViewerBundler.preferences.hide_remotix_ui.value = !ViewerBundler.preferences.hide_remotix_ui.value;
    }
  }

  /**
   * Applies the current flags to the window, the footer and the renderer's active area, in that
   * order.
   */
  private void forceFullscreenStatus()
  {
    makeFullScreen();
    toggleFooter(ViewerBundler.preferences.hide_remotix_ui.value);
    mRenderViewGL.mRenderer.updateActiveArea(!ViewerBundler.preferences.hide_remotix_ui.value, ViewerBundler.preferences.hide_android_ui.value);
  }
  private void swapFullscreenMode()
  {
    invertFullscreenMode();
    forceFullscreenStatus();
    // With DIM_TypeFullscreen, entering any fullscreen state starts the dimmer and leaving it
    // cancels the dimmer.
    if (mCurrentDimType == DIM_TypeFullscreen)
    {
      if (ViewerBundler.preferences.hide_android_ui.value || ViewerBundler.preferences.hide_remotix_ui.value)
      {
        forceToolbarDimmer();
      }
      else
      {
        cancelToolbarDimmer();
      }
    }
  }

  /**
   * When the option is on and the viewer is not pausing, this starts a one-second polling loop
   * once; a non-null handler means it is already running. Otherwise it stops the loop, and hides
   * the panel only when the option itself is off.
   */
  protected void checkShowConnectionInfo(boolean going2Pause)
  {
    if (ViewerBundler.preferences.show_connection_info.value && !going2Pause)
    {
      if (mHandler4ConnectionInfo == null)
      {
        mHandler4ConnectionInfo= new Handler();
        mHandler4ConnectionInfo.post(mConnectionInfoRunnable);
      }
    }
    else
    {
      if (mHandler4ConnectionInfo != null)
      {
        mHandler4ConnectionInfo.removeCallbacks(mConnectionInfoRunnable);
        mHandler4ConnectionInfo = null;
      }
      if (!ViewerBundler.preferences.show_connection_info.value && RemotixApp.sController != null)
      {
        RemotixApp.sController.renderer().hideConnectionInfoPanel();
      }
    }
  }
  /**
   * Stops once checkShowConnectionInfo nulls the handler. It also stops, without rescheduling,
   * when no controller exists.
   */
  private class connectionInfoRunnable implements Runnable
  {
    public void run()
    {
      if (mHandler4ConnectionInfo != null)
      {
        if (RemotixApp.sController != null)
        {
          RemotixApp.sController.renderer().showConnectionInfoPanel(
              Dispatcher.shared().jConnection().connectionInfo().icon(),
              Dispatcher.shared().jConnection().connectionInfo().title(),
              Dispatcher.shared().jConnection().connectionInfo().subtitle(),
              Dispatcher.shared().jConnection().connectionInfo().details());

          mHandler4ConnectionInfo.postDelayed(mConnectionInfoRunnable, 1000);
        }
      }
    }
  }
  /**
   * Runs every second in lite builds. Under 3 minutes of connection life it does nothing but
   * reschedule. From 3 to 5 minutes the noise rises linearly; for example, at 240000 ms the noise
   * is (240000 - 180000) * 2 / 120000 = 1.0. At 5 minutes or more it sets the noise to 2, shows
   * the offer once per connection, and stops.
   */
  private class tvModeRunnable implements Runnable
  {
    final long RISING_BEGIN = 3 * 60 * 1000L; // 3 min
    final long RISING_END = 5 * 60 * 1000L; // 5 min
    final float POWER_START = 0f; // start power
    final float POWER_ADD = 2f; // additional power

    public void run()
    {
      if (RemotixApp.sController != null && Dispatcher.shared().jConnection() != null)
      {
        long lifeTime = Dispatcher.shared().jConnection().getLifeTime();
        MemLog.d("tvModeRunnable", String.format("life time is %d ms", lifeTime));

        if (lifeTime >= RISING_BEGIN)
        {
          if (lifeTime >= RISING_END)
          {
            RemotixApp.sController.setOldTVMode(true);
            RemotixApp.sController.renderer().setNoiseFactor(POWER_ADD);

            if (Dispatcher.shared().jConnection().mOneOfferPerConnectionNotHappened)
            {
              DialogStore.showIfYouLikeRemotix();

              Dispatcher.shared().jConnection().mOneOfferPerConnectionNotHappened = false;
            }
            return;
          }
          else
          {
            RemotixApp.sController.setOldTVMode(true);

            float amount = POWER_START + (lifeTime - RISING_BEGIN) * POWER_ADD / (float) (RISING_END - RISING_BEGIN);
            RemotixApp.sController.renderer().setNoiseFactor(amount);
          }
        }

        // If the controller or connection is missing, this point is never reached and the loop
        // ends.
        mHandler4TVMode.postDelayed(new tvModeRunnable(), 1000);
      }
    }
  }

  /**
   *
   * @param item Entry of the menu.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
        // Toggling the flag and calling checkShowConnectionInfo starts or stops the panel loop.
        case R.id.vmConnectionInfo:
          ViewerBundler.preferences.show_connection_info.value = !ViewerBundler.preferences.show_connection_info.value;
          checkShowConnectionInfo(false);
          break;
        case R.id.vmFullScreen:
          swapFullscreenMode();
          break;
        case R.id.vmSendCP:
          // The false argument marks a manual send; auto-sync on resume passes true.
          mClipboardHandler.sendClipboard(false);
          break;
        case R.id.vmRequestCP:
          mClipboardHandler.onGetClipboard();
          break;
        case R.id.vmTakeScreenshot:
          // Without storage permission this only asks for it, so the user has to pick the item
          // again afterwards.
          if (PermissionManager.isNeedPermission(PermissionManager.dangerous.externalStorage))
          {
            DialogStore.ask4Permission(PermissionManager.dangerous.externalStorage);
          }
          else
          {
            ScreenshotSteward.saveAndPublishAsync();
          }
          break;
        case R.id.vmZoomAsIs:
          if (Dispatcher.shared().isThereThread())
          {
            // Sets the local zoom and the server scale to 1:1 together.
            RemotixApp.sController.renderer().setZoom1to1(true);
            Dispatcher.shared().nConnection().setServerScale(1.0);
          }
          break;
        case R.id.vmLockRemoteScreen:
          if (Dispatcher.shared().isThereThread() && Dispatcher.shared().nConnection() instanceof RFBThread)
          {
            ((RFBThread)Dispatcher.shared().nConnection()).appleLockScreen(!ViewerBundler.preferences.apple_screen_locked.value, NString.stringWithJString(NLocalized.localize("Screen is locked by Remotix")));
          }
          // Disabled until appleScreenLockStateChangedCB reports the new state.
          mIsAppleRemoteScreenButtonEnabled = false;
          break;

        case R.id.vmThreadSettings:
          if (!ViewerBundler.preferences.disconnecting.value && Dispatcher.shared().isThereThread())
          {
            // Edits a copy of the active settings that carries the current viewer background. The
            // result comes back in onActivityResult.
            RFBServerSettings settings = Dispatcher.shared().nConnection().activeSettingsCopy();
            NString key = NString.stringWithJString("viewerBackground");
            NString value = NString.stringWithJString(RXSharedPreferences.getViewerBackgroundName(this));
            settings.setValueForKey(value, key);
            SettingsScreenDirector.GoEdit.ServerSettings(this, settings, true, false);
          }
          break;
        case R.id.vmDisconnect:
          mPopupMenu.dismiss();
          disconnect(NLocalized.localize("Disconnecting"), false);
          break;
        default:
          // Unknown items return false, so onOptionsItemSelected falls back to the default
          // handling.
          handled = false;
    }
    return handled;
  }

  @Override
  public void onClick(View v)
  {
    // Button clicks are ignored once the connection thread has gone.
    if (Dispatcher.shared().isThereThread())
    {
      mKeyClickListener.onClick(v);
    }
  }

  /**
   * Collects the host-specific key views once, after setContentView, so turnKeysToHost can show or
   * hide them as a group.
   */
  private void updateHostKeys()
  {
    if (!RemotixApp.isAnyKiosk())
    {
      mMacKeys = new ArrayList<View>();
      mWinKeys = new ArrayList<View>();

      mMacKeys.add(findViewById(R.id.vwrDesktop));
      mMacKeys.add(findViewById(R.id.vwrSpotlight));
      mMacKeys.add(findViewById(R.id.vwrClose));
      mMacKeys.add(findViewById(R.id.vwrMissionCtrl));
      mMacKeys.add(findViewById(R.id.vwrQuit));
      mMacKeys.add(findViewById(R.id.vwrMinimize));
      mMacKeys.add(findViewById(R.id.vwrUndoMac));
      mMacKeys.add(findViewById(R.id.vwrRedoMac));

      mWinKeys.add(findViewById(R.id.vwrCtrlAltDel));
      mWinKeys.add(findViewById(R.id.vwrPrtScn));
      mWinKeys.add(findViewById(R.id.vwrScrLk));
      mWinKeys.add(findViewById(R.id.vwrInsert));
      mWinKeys.add(findViewById(R.id.vwrPrevWindow));
      mWinKeys.add(findViewById(R.id.vwrNextWindow));
      mWinKeys.add(findViewById(R.id.vwrUndoWin));
      mWinKeys.add(findViewById(R.id.vwrRedoWin));

      mSysKey = findViewById(R.id.vwrSystem);
    }
  }

  /**
   * Shows the Mac or the Windows key set, depending on the host OS, and relabels the system key as
   * cmd or win. It runs again from handleSettingsChanged when settings change.
   */
  private void turnKeysToHost()
  {
    if (!RemotixApp.isAnyKiosk())
    {
      boolean isMac = Dispatcher.shared().isMac();

      for (View key : mMacKeys)
      {
        if (key != null)
        {
          key.setVisibility(isMac ? View.VISIBLE : View.GONE);
        }
      }

      for (View key : mWinKeys)
      {
        if (key != null)
        {
          key.setVisibility(isMac ? View.GONE : View.VISIBLE);
        }
      }

      // The view behind mSysKey must be a VuButton.
      VuButton sysKey = (VuButton) mSysKey;

      if (isMac)
      {
        sysKey.setTextNormal("cmd");
        sysKey.setIconRes(R.drawable.vwr_btn_cmd_mac_selector);
      }
      else
      {
        sysKey.setTextNormal("win");
        sysKey.setIconRes(R.drawable.vwr_btn_windows_selector);
      }
    }
  }

  private void makeFullScreen()
  {
    // Hiding the Android UI also hides the extended and soft keyboards.
    if (ViewerBundler.preferences.hide_android_ui.value)
    {
      setExtKeyboard(false);
      setKeyboard(true);
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      immersiveAndroidUI();
    }

    else
    {
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

      showAndroidUI();
    }

    // Forces a fresh layout and redraw so the new window flags take effect.
    getWindow().getDecorView().requestLayout();
    getWindow().getDecorView().invalidate();
  }

  /**
   * Stores what the renderer reports after the change, not the argument itself, and does nothing
   * in kiosk or observe mode.
   */
  public void changeTouchPadMode(boolean preference)
  {
    if (!RemotixApp.isAnyKiosk() && !isObserving())
    {
      mRenderViewGL.mRenderer.setTouchpadMode(preference);
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      pref.edit().putBoolean("touchpadModePreference", mRenderViewGL.mRenderer.isTouchpadMode()).apply();
    }
  }

  /**
   * Defaults to touchpad mode when nothing is stored. Kiosk and observe sessions always use false
   * and leave the checkbox alone.
   */
  private void loadTouchPadMode()
  {
    boolean mode = false;
    if (!RemotixApp.isAnyKiosk() && !isObserving())
    {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      mode = pref.getBoolean("touchpadModePreference", true);

      Checkable c = (Checkable)findViewById(R.id.vwrTouchPadMode);
      c.setChecked(mode);
    }
    mRenderViewGL.mRenderer.setTouchpadMode(mode);
  }

  public boolean isObserving()
  {
    // Always false once a disconnect has started, whatever the connection reports.
    return !ViewerBundler.preferences.disconnecting.value && Dispatcher.shared().isObserving();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    // Reapplies the fullscreen state on every focus change, whether focus is gained or lost.
    forceFullscreenStatus();
  }

  /**
   * Text that was dragged in takes precedence; the clipboard is auto-sent only when no dragged
   * text is pending.
   */
  private void syncClipBoardAndDraggedOnResume()
  {
    if (mClipboardHandler != null)
    {
      if (mClipboardHandler.mDraggedText2Send != null)
      {
        mClipboardHandler.sendDraggedText();
      }
      else if (Dispatcher.shared().jConnection().settingsActiveCopy().isClipboardAutoSyncEnabled())
      {
        mClipboardHandler.sendClipboard(true);
      }
    }
  }

  public void disconnect(CharSequence message, boolean shouldForgetPasswords)
  {
    MemLog.d("Viewer", "disconnect enter");
    // Raised first, so the onPause and onStop paths triggered by finish skip dropping callbacks
    // and pausing the connection.
    ViewerBundler.preferences.disconnecting.value = true;
    mRenderViewGL.cleanControllerRTSync();
    if (message != null)
    {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    Intent resultIntent = new Intent();
    Bundle resultBundle = new Bundle();
    if (Dispatcher.shared().isThereThread())
    {
      // Thumbnail handling and the server uid extra happen only while the connection thread still
      // exists.
      Dispatcher.shared().jConnection().manageThumb();
      String thumbUID = Dispatcher.shared().jConnection().settingsActiveCopy().serverUid().jString();
      resultBundle.putString(RESULT_THUMB_UID_EXTRA, thumbUID);
    }
    resultBundle.putBoolean(RESULT_MASTER_PASSWORD_EXTRA, shouldForgetPasswords);

    resultIntent.putExtras(resultBundle);
    // RESULT_EMPTY replaces the RESULT_CANCELED that onCreate set.
    setResult(RESULT_EMPTY, resultIntent);
    finish();
    // The connection and its dialogs are dropped after finish has been requested.
    Dispatcher.shared().dropConnectionAndDialogs();
    MemLog.d("Viewer", "disconnect finish");
  }

  public void settingsChangedCB(RXRemoteConnection con)
  {
    MemLog.d("Viewer", "settingsChangedCB");
    // Ignored once the activity is finishing.
    if (!isFinishing())
    {
      handleSettingsChanged();
    }
  }

  private void handleSettingsChanged()
  {
    // Refreshes the host keys and the controller's host OS from the active settings.
    if (Dispatcher.shared().isThereThread())
    {
      RXRemoteConnection con = Dispatcher.shared().nConnection();
      turnKeysToHost();
      //
      if (RemotixApp.sController != null)
      {
        RemotixApp.sController.setHostOS(con.activeSettingsCopy().hostOS());
      }
    }
  }

  public void didReceiveBellCB(RXRemoteConnection con)
  {
    MemLog.d("Viewer", "didReceiveBellCB");
    if (!isFinishing())
    {
      // Plays a tone only when the dispatcher has a tone generator, then shows an auto-hiding
      // "Bell" tooltip.
      if (Dispatcher.shared().mToneGenerator != null)
      {
        Dispatcher.shared().mToneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT);
      }
      String msg = NLocalized.localize("Bell", "[droid] Bell tooltip");

      if (RemotixApp.sController != null)
      {
        RemotixApp.sController.showAutoHideTooltip(NString.stringWithJString(msg));
      }
    }
  }

  public void appleScreenLockStateChangedCB(RXRemoteConnection con, boolean isLocked)
  {
    MemLog.d("Viewer", "appleScreenLockStateChangedCB");
    if (!isFinishing())
    {
      // Re-enables the lock menu item that onMenuItemClick disabled, and records the state the
      // server reports.
      mIsAppleRemoteScreenButtonEnabled = true;
      ViewerBundler.preferences.apple_screen_locked.value = isLocked;
    }
  }

  public void didUpdateCursorStateCB(RXRemoteConnection con, boolean visible)
  {
    MemLog.d("Viewer", "appleScreenLockStateChangedCB");
    if (!isFinishing() && RemotixApp.sController != null)
    {
      RemotixApp.sController.setCursorVisible(visible);
      if (visible)
      {
        RemotixApp.sController.updateCursor(con.lastPointerBitmap(), con.lastPointerHotspot());
        NIntPoint lastIntPt = con.lastPointerPosition();
        // The cursor is placed only when both coordinates of the last pointer position are
        // non-negative; otherwise only its image and hotspot are updated.
        if (lastIntPt.x() >= 0 && lastIntPt.y() >= 0)
        {
          RemotixApp.sController.showCursor(lastIntPt);
        }
      }
      else
      {
        RemotixApp.sController.renderer().hideCursor();
      }
    }
  }

  public void appleDisplaySleepStateChangedCB(RXRemoteConnection con, boolean isSleeping)
  {
    MemLog.d("Viewer", "appleScreenLockStateChangedCB");
    if (!isFinishing())
    {
      // Passes the remote display's sleep state to the controller unless the activity is
      // finishing.
      RemotixApp.sController.setAppleDisplaySleepState(isSleeping);
    }
  }

  public void dropMouseButtonMode()
  {
    if (!RemotixApp.isAnyKiosk() && mMouseButton != null)
    {
      // Tells the mouse-mode button that a click used its mode; kiosk builds have no such button.
      mMouseButton.notifyButtonUsed();
    }
  }

  public void toggleKeyboard()
  {
    // The tracked state is flipped without asking the input method whether the keyboard is really
    // shown.
    sLastKeyboardRequestVisible = !sLastKeyboardRequestVisible;
    mSetSizeToRDPConnection = false;
    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.toggleSoftInputFromWindow(mRenderViewGL.getWindowToken(), 0, 0);
  }

  public void setKeyboard(boolean setSizeToRDPConnection)
  {
    // Always hides the soft keyboard and records the request as hidden.
    mSetSizeToRDPConnection = setSizeToRDPConnection;
    sLastKeyboardRequestVisible = false;
    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.hideSoftInputFromWindow(mRenderViewGL.getWindowToken(), 0);
  }

  public void toggleExtKeyboard()
  {
    if (!RemotixApp.isAnyKiosk())
    {
      // Flips the extended keyboard based on the layout's actual visibility.
      setExtKeyboard(mExtKeyboardLayout.getVisibility() != View.VISIBLE);
    }
  }

  /**
   * Keeps mIsExtKeyboardVisible in step with the layout; kiosk builds ignore the call.
   */
  public void setExtKeyboard(boolean visible)
  {
    if (!RemotixApp.isAnyKiosk())
    {
      mIsExtKeyboardVisible = visible;
      mExtKeyboardLayout.setVisibility(visible ? View.VISIBLE: View.GONE);
    }
  }

  @Override
  public boolean onDrag(View v, DragEvent event)
  {
    boolean result = false;

    switch (event.getAction())
    {
      // On a drop, the first clip item's non-empty text is stored for sending;
      // syncClipBoardAndDraggedOnResume sends it on the next resume. Empty or missing clip data is
      // ignored, but the drop is still accepted.
      case DragEvent.ACTION_DROP:
        if (Dispatcher.shared().isThereThread() && mClipboardHandler != null)
        {
          if (event.getClipData() != null)
          {
            ClipData data = event.getClipData();
            if (data.getItemCount() != 0)
            {
              ClipData.Item item = data.getItemAt(0);
              CharSequence text = item.getText();
              if (text != null)
              {
                String strText = text.toString();
                if (!strText.isEmpty())
                {
                  mClipboardHandler.mDraggedText2Send = strText;
                }
              }
            }
          }
        }
        else
        {
          // A drop is rejected when there is no connection thread or no clipboard handler.
          return result;
        }
        break;
    }

    // Every other drag action, and any accepted drop, returns true.
    return true;
  }

  private void toggleFooter(boolean toggle)
  {
    // true hides the footer; false shows it.
    if (mViewerFooter != null)
      mViewerFooter.setVisibility(toggle? View.GONE: View.VISIBLE);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // While disconnecting or without a connection thread, this returns false without calling
    // super. Otherwise the key dispatcher gets the event first and super handles what it leaves.
    return (!ViewerBundler.preferences.disconnecting.value && Dispatcher.shared().isThereThread()) && (mKeyDispatcher.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event));
  }

  /**
   * Set when the menu key repeats, so the key-up that ends a long press does not open the popup;
   * the next non-popup key-up clears it.
   */
  protected boolean mMenuEventRepeat;
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU
        && event.getRepeatCount() != 0) {
      mMenuEventRepeat = true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result = true;

    // A short menu press opens the popup. Every other key-up clears the repeat flag and goes on to
    // the BACK and default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU
        && !mMenuEventRepeat) {
        showPopup();
    } else {
      mMenuEventRepeat = false;
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
        // Matches sources whose class bits include SOURCE_CLASS_BUTTON. Outside fullscreen, BACK
        // first closes the extended keyboard, then counts toward the double-press disconnect; in
        // fullscreen, BACK leaves fullscreen.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_BUTTON) == InputDevice.SOURCE_CLASS_BUTTON)
        {
          if (!ViewerBundler.preferences.hide_android_ui.value && !ViewerBundler.preferences.hide_remotix_ui.value)
          {
            if (mIsExtKeyboardVisible)
            {
              toggleExtKeyboard();
            } else
            {
              accumulate2AndDisconnect();
            }
          }
          else
          {
            swapFullscreenMode();
          }
        }
        else
        {
          // back key from a non-button source is treated as a right mouse click
          Point lastViewCursor = CursorProcessor.getRemoteCursor(mRenderViewGL, Mouse.cursor);
          // Presses the right mouse button at the remote cursor position, then animates the click
          // at the same point.
          ClickHelper.hardwareMouseButtonDownEvent(
              lastViewCursor, ClickHelper.MouseButton.right, mRenderViewGL.mViewer);
          RemotixApp.sController.animateRightClick(new NPoint(lastViewCursor.x, lastViewCursor.y));
        }

      }
      else
      {
        // Only keys other than menu and BACK reach super; menu and BACK always report the event as
        // consumed.
        result = super.onKeyUp(keyCode, event);
      }
    }

    return result;
  }

  /**
   * A first press arms the exit and shows a toast; a second press within 1000 ms disconnects. For
   * example, presses at 0 and 600 ms disconnect, while presses at 0 and 1200 ms only re-arm it.
   */
  protected void accumulate2AndDisconnect()
  {
    if (mBackKeyExitAllowed)
    {
      disconnect(NLocalized.localize("Disconnecting"), false);
    }
    else
    {
      mBackKeyExitAllowed = true;

      Toast.makeText(this, NLocalized.localize("Tap twice for exit"), Toast.LENGTH_SHORT).show();

      if (mHandler4BackKeyExit == null)
      {
        mHandler4BackKeyExit = new Handler();
      }

      mHandler4BackKeyExit.postDelayed(new Runnable()
        {
        @Override
        public void run()
        {
          try
          {
            mBackKeyExitAllowed = false;
          }
          catch (Exception e)
          {
            ;
          }
        }
        }, 1000);
    }
  }

  public boolean isScrollInverted()
  {
    // Reads the preference once, then answers from the cache until onResumeOld resets it.
    if (mIsScrollInverted == -1)
    {
      mIsScrollInverted = (RXSharedPreferences.isScrollInverted(this)? 1: 0);
    }

    return mIsScrollInverted == 1;
  }

  public boolean isSoftIMEViaEditText()
  {
    if (mIsSoftIMEViaEditView == -1)
    {
      // onCreate uses this once to route the IME, so a change seen after a resume only affects
      // later callers.
      mIsSoftIMEViaEditView = (RXSharedPreferences.isSoftIMEViaEditText(this)? 1: 0);
    }

    return mIsSoftIMEViaEditView == 1;
  }

  public VuMouseMode mouseButtonMode()
  {
    // Kiosk builds have no mouse-mode button and always report rightOFF; elsewhere the button is
    // looked up once.
    if (RemotixApp.isAnyKiosk())
    {
      return VuMouseMode.rightOFF;
    }

    if (mMouseButton == null)
    {
      mMouseButton = (VuButtonMouse) findViewById(R.id.vwrMouseMode);
    }
    return mMouseButton.currentState();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    MemLog.d("Viewer",String.format("onActivityResult(%d, %d) and %s", requestCode, resultCode, ViewerBundler.preferences.disconnecting.value ? "disconnecting" : "not disconnected"));
    // Handles only a committed server-settings edit, and only when no disconnect is under way.
    if (!ViewerBundler.preferences.disconnecting.value && SettingsScreenDirector.CheckResult.CommitServer(requestCode, resultCode, data))
    {
      RFBServerSettings settings = (RFBServerSettings)SettingsScreenDirector.removeFromStaticStore();

      // When the privacy setting does not store thumbnails, existing thumbnails for this server
      // are removed.
      if (!settings.privacyStoreThumbnail())
      {
        ServerListWrapper.getServerList().removeThumbnails(settings);
      }

      Dispatcher.shared().nConnection().applyLiveSettings(settings);

      // Stores a copy of the settings as the connection actually applied them, rather than the
      // edited object.
      settings = (RFBServerSettings)Dispatcher.shared().nConnection().activeSettingsCopy().copy();
      RemotixApp.tryStoreSettings(settings);
      if (mKeyDispatcher != null)
      {
        mKeyDispatcher.checkKeyboardSettings();
      }

      // for correct update background
      String imageName = RXSharedPreferences.getViewerBackgroundName(this);
      imageName = ModelUtils.getDroidFileNameFromModelName(imageName);
      RemotixApp.sController.setBackgroundBitmap(NString.stringWithJString(imageName));
    }
  }


  /**
   * Shows or hides the reconnect overlay if the layout has one, and records the state that
   * showPopup checks.
   */
  public void updReconnecting(boolean isReconnecting)
  {
    View recRoot = findViewById(R.id.viewerReconnectRoot);
    if (recRoot != null)
        recRoot.setVisibility(isReconnecting ? View.VISIBLE : View.GONE);

    mIsReconnecting = isReconnecting;
  }
}
