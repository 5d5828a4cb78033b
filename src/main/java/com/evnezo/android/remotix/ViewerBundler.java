/*
 * Saves and restores viewer toggle and display state across activity re-creation. Each preferences
 * constant holds a static boolean shared by the whole process. onSaveInstanceState reads the
 * widgets into those values outside kiosk mode, then writes every value to the Bundle under its
 * key. onRestoreInstanceState reads the known keys back and pushes them onto the widgets. The
 * mouse mode travels separately as an int under its own key.
 */
package com.evnezo.android.remotix;

import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;

import com.evnezo.android.remotix.UI.VuButtonMouse;
import com.evnezo.android.remotix.UI.VuMouseMode;
import com.evnezo.crashreporter.MemLog;

public abstract class ViewerBundler {
    private static final String TAG = "ViewerBundler";

    /**
     * value is mutable static state on each constant, so it outlives any one viewer and returns to
     * its default only through reset().
     */
    public enum preferences {
        // resume logic prop
        disconnecting("key_disconnecting"),
        // toggle buttons
        alt_checked("key_alt_checked"),
        ctrl_checked("key_ctrl_checked"),
        system_checked("key_system_checked"),
        shift_checked("key_shift_checked"),

        // ext keyboard
        show_ext_keyboard("key_show_ext_keyboard", false),

        // show ui
        hide_android_ui("key_hide_android_ui", false),
        hide_remotix_ui("key_hide_remotix_ui", false),
        apple_screen_locked("key_apple_screen_locked", false),

        show_connection_info("key_show_connection_info", false),

        kiosk_show_topbar("key_show_topbar", false),

        ask_audio_permission_once("key_ask_audio_permission_once", true),

        ;

        public final String bundleKey;
        public final boolean defaultValue;

        public boolean value;

        /**
         * Keys built with this constructor default to false.
         */
        preferences(String key){
            this.bundleKey = key;
            this.defaultValue = false;
            this.value = defaultValue;
        }

        preferences(String key, boolean defaultValue){
            this.bundleKey = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Scans every constant for a matching bundle key; returns null for unknown keys.
         */
        static preferences findByKey(String key){
            for (preferences pr : preferences.values()){
                if (key.equals(pr.bundleKey))
                    return pr;
            }
            return null;
        }

        static void reset() {
            for (preferences pr : preferences.values()){
                pr.value = pr.defaultValue;
            }
        }

    }

    /**
     * Int key for the mouse button state; it is not one of the preferences keys.
     */
    private static String mouseStateKey = "key_mouse_mode";


    static void onSaveInstanceState(Viewer currentViewer, Bundle outState) {
        // Outside kiosk mode, widget states are copied into the values first, so the loop below
        // saves what is on screen. In kiosk mode the values are saved as they stand, and no mouse
        // state is written.
        if (!RemotixApp.isAnyKiosk()) {
            // update preferences
            preferences.show_ext_keyboard.value = currentViewer.findViewById(R.id.viewerExtendedKeyboard).getVisibility() == View.VISIBLE;

            Checkable viewerSysBtn = (Checkable) currentViewer.findViewById(R.id.vwrSystem);
            preferences.system_checked.value = viewerSysBtn.isChecked();

            Checkable viewerAltBtn = (Checkable) currentViewer.findViewById(R.id.vwrAlt);
            preferences.alt_checked.value = viewerAltBtn.isChecked();

            Checkable viewerCtrlBtn = (Checkable) currentViewer.findViewById(R.id.vwrCtrl);
            preferences.ctrl_checked.value = viewerCtrlBtn.isChecked();

            Checkable viewerShiftBtn = (Checkable) currentViewer.findViewById(R.id.vwrShiftTB);
            preferences.shift_checked.value = viewerShiftBtn.isChecked();

            // save mouse mode to current button state
            VuButtonMouse mousebtn = (VuButtonMouse) currentViewer.findViewById(R.id.vwrMouseMode);
            outState.putInt(mouseStateKey, mousebtn.currentState().ID);
        }

        // save preferences
        for (preferences pref : preferences.values()){
            outState.putBoolean(pref.bundleKey, pref.value);
        }


    }

    static void onRestoreInstanceState(Viewer currentViewer, Bundle savedInstanceState) {
        // A null Bundle restores nothing, and the static values keep whatever they held.
        if (savedInstanceState != null) {
            // iterate through keys, find those we know (from pre-built dictionary)
            for (String key : savedInstanceState.keySet()){
                // The mouse-mode int key is not in the enum, so it also reaches the unexpected-key
                // log.
                preferences pref = preferences.findByKey(key);
                if (pref != null){
                    pref.value = savedInstanceState.getBoolean(key);
                } else {
                    MemLog.d(TAG, "got unexpected key " + key);
                }
            }

            // Applied in both kiosk and normal mode.
            currentViewer.setExtKeyboard(preferences.show_ext_keyboard.value);
            //restore toggle button states
            if (RemotixApp.isAnyKiosk()) {
                // In kiosk mode only the connection info button is restored, and not in the Tempus
                // kiosk.
                if (!RemotixApp.isTempusKiosk()){
                    Checkable viewerInfoButton = (Checkable) currentViewer.findViewById(R.id.vwrConnectionInfo);
                    viewerInfoButton.setChecked(preferences.show_connection_info.value);
                }
            } else {
                Checkable viewewrCtrlBtn = (Checkable) currentViewer.findViewById(R.id.vwrCtrl);
                viewewrCtrlBtn.setChecked(preferences.ctrl_checked.value);

                Checkable viewerAltBtn = (Checkable) currentViewer.findViewById(R.id.vwrAlt);
                viewerAltBtn.setChecked(preferences.alt_checked.value);

                Checkable viewerSysBtn = (Checkable) currentViewer.findViewById(R.id.vwrSystem);
                viewerSysBtn.setChecked(preferences.system_checked.value);

                Checkable viewerShiftBtn = (Checkable) currentViewer.findViewById(R.id.vwrShiftTB);
                viewerShiftBtn.setChecked(preferences.shift_checked.value);

                // Both shift buttons mirror the one saved flag, shift_checked.
                Checkable viewerShiftExtBtn = (Checkable) currentViewer.findViewById(R.id.vwrShiftExt);
                viewerShiftExtBtn.setChecked(preferences.shift_checked.value);

                /*
                 * restore mouse state across rotation
                 */
                int vuStateID = savedInstanceState.getInt(mouseStateKey, VuMouseMode.rightOFF.ID);
                // vuStateID falls back to the rightOFF ID when no mouse state was saved, as after
                // a save in kiosk mode.
                VuButtonMouse mousebtn = (VuButtonMouse) currentViewer.findViewById(R.id.vwrMouseMode);
                mousebtn.restoreStateByID(vuStateID);
            }
        }
    }
}
