/*
 * Viewer variant for kiosk mode that takes its behaviour from "kiosk.*" settings through
 * Dispatcher: screen mode, drag style, click sounds and animation, immersive mode, toolbar
 * visibility, and Wi-Fi and wake locks. While resumed, it can poll the battery and show a
 * permanent low-battery tooltip; onResume starts the polling and onPause stops it. The back key
 * leads to a disconnect and a non-repeated menu key is swallowed. Toolbar visibility is kept in a
 * shared preference so that toggles survive recreation.
 */
package com.evnezo.android.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.Viewer;
import com.evnezo.android.remotix.ViewerBundler;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.viewer.ViewGLController;

public class KioskViewer extends Viewer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // full screen for kiosk
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initial screen mode
        mRenderViewGL.mRenderer.setScreenMode(specialScreenMode());

        // from setup
        mRenderViewGL.mRenderer.setImmediateDrag(!isLongTap4Drag());

        mKioskClickSoundEnabled = isClickSoundEnabled();

        // The toolbar preference is seeded from settings only on a fresh start; on recreation, the
        // value left by earlier toggles is kept.
        if ( null == savedInstanceState ) {
            ViewerBundler.preferences.kiosk_show_topbar.value = Dispatcher.shared().getBool("kiosk.droidShowToolbar", true);
        }
    }

    /**
     * Created in onResume only when the low-battery notifier is enabled; otherwise it stays null.
     */
    private Handler mHandler4BatteryWatcher = null;

    //create callback for battery watcher
    class batteryWatcher implements Runnable {
        private static final float CRITICAL_LEVEL = 0.05f;

        @Override
        public void run() {
            Context context = RemotixApp.getInstanceWeak();
            if(context != null && RemotixApp.sController!=null && Dispatcher.shared().isThereThread()) {
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Passing a null receiver returns the current sticky battery broadcast without
                // registering anything.
                Intent batteryStatus = context.registerReceiver(null, iFilter);

                if (null != batteryStatus) {
                    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    float batteryPct = level / (float) scale;
                    MemLog.d("batteryWatcher", String.format("tick actual (%s, %s)", (isCharging ? "charging" : "don't charging"), batteryPct));
                    // The tooltip shows when the device is not charging and the level is at or
                    // below 5%. For example, level 5 of scale 100 gives 0.05, which is not above
                    // CRITICAL_LEVEL, so the warning appears. At level 6, or while charging or
                    // full, the notifier is hidden.
                    if(!isCharging && !(batteryPct > CRITICAL_LEVEL)) RemotixApp.sController.showPermanentTooltip(NString.stringWithJString(NLocalized.localize("Low Battery")));
                    else RemotixApp.sController.renderer().hidePermanentNotifier();
                }

                mHandler4BatteryWatcher.postDelayed(new batteryWatcher(), 5000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // stop a watcher left over from a previous resume
        if(mHandler4BatteryWatcher != null) {
            // Clears any pending tick so that a second resume does not run two chains at once.
            mHandler4BatteryWatcher.removeCallbacksAndMessages(null);
        }

        // battery watcher
        if(isBatteryWatcherON()) {
            mHandler4BatteryWatcher = new Handler();
            // The first check runs 3 s after resume; batteryWatcher then repeats it every 5 s.
            mHandler4BatteryWatcher.postDelayed(new batteryWatcher(), 3000);
        }

        setupKioskBar(ViewerBundler.preferences.kiosk_show_topbar.value);
    }

    @Override
    public void onPause() {
        super.onPause();

        // the watcher starts again in onResume
        if(mHandler4BatteryWatcher != null) {
            mHandler4BatteryWatcher.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A non-repeated menu key and the back key both return true; a repeated menu key and every
        // other key go to Viewer.
        if ( keyCode == KeyEvent.KEYCODE_MENU && !mMenuEventRepeat) {
            // menu key is consumed in kiosk mode
        } else if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            accumulate2AndDisconnect();
        } else {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    private void setupKioskBar(boolean bShow) {
        // Tempus builds use their own toolbar, and each of its children also gets the key-click
        // touch listener. Other kiosk builds toggle kioskToolbar, and non-kiosk builds change
        // nothing.
        if(RemotixApp.isTempusKiosk()) {
            LinearLayout toolbar = (LinearLayout)findViewById(R.id.tempusToolbar);
            toolbar.setVisibility(bShow ? View.VISIBLE : View.GONE);
            int cnt = toolbar.getChildCount();
            for(int i = 0; i < cnt; i++) {
                toolbar.getChildAt(i).setOnTouchListener(mKeyClickListener.getTouchListener());
            }
        }
        else if(RemotixApp.isAnyKiosk()) {
            findViewById(R.id.kioskToolbar).setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isBatteryWatcherON() {
        return Dispatcher.shared().getBool("kiosk.lowBatteryNotifier", false);
    }

    protected boolean isWifiLocked() {
        return Dispatcher.shared().getBool("kiosk.keepWIFI", false);
    }

    protected boolean isWakeLocked() {
        return Dispatcher.shared().getBool("kiosk.dontDimScreen", false);
    }

    /**
     * For Tempus, lock plus fit gives locked-and-fit, lock alone gives locked, and fit alone stays
     * normal; other builds read a single combined key.
     */
    private int specialScreenMode() {
        int screenMode = ViewGLController.RXGLScreenModeNormalDroid;

        if(RemotixApp.isTempusKiosk()) {
            if (Dispatcher.shared().getBool("kiosk.fitScreen", false) && Dispatcher.shared().getBool("kiosk.lockScreen", false))
                screenMode = ViewGLController.RXGLScreenModeLockedAndFitDroid;
            else if (Dispatcher.shared().getBool("kiosk.lockScreen", false))
                screenMode = ViewGLController.RXGLScreenModeLockedDroid;
        }
        else {
            if (Dispatcher.shared().getBool("kiosk.fitAndLockScreen", false))
                screenMode = ViewGLController.RXGLScreenModeLockedAndFitDroid;
        }

        return screenMode;
    }

    private boolean isLongTap4Drag() {
        return Dispatcher.shared().getBool("kiosk.longTapForDrag", false);
    }

    /**
     * Immersive mode, click animation and click sounds default to on when unset; the other kiosk
     * flags here default to off.
     */
    public boolean isImmersiveRequired() {
        return Dispatcher.shared().getBool("kiosk.droidImmersiveMode", true);
    }

    public boolean isClicksAnimation() {
        return Dispatcher.shared().getBool("kiosk.visualizeClicks", true);
    }

    private boolean isClickSoundEnabled() {
        return Dispatcher.shared().getBool("kiosk.clickSounds", true);
    }

    public void showConnectionInfo(boolean show) {
        ViewerBundler.preferences.show_connection_info.value = show;;
        checkShowConnectionInfo(false);
    }

    /**
     * Only kioskToolbar is toggled. The new visibility is stored in the preference so that
     * setupKioskBar restores it on the next onResume.
     */
    public void toggleTopBarConnectionInfo() {
        View topbar = findViewById(R.id.kioskToolbar);
        if ( null != topbar ) {
            int currentVisibility = topbar.getVisibility();
            topbar.setVisibility(currentVisibility == View.GONE ? View.VISIBLE : View.GONE);
            ViewerBundler.preferences.kiosk_show_topbar.value = topbar.getVisibility() == View.VISIBLE;
        }
    }
}
