/*
 * Maintains launcher app shortcuts for recently used servers on API level 25 and later.
 * saveHistory stores up to five server UIDs as a string set in the remotix_prefs preferences, and
 * getSavedHistory reads them back. publish turns each saved UID into a dynamic shortcut whose
 * intent comes from ShortcutsPicker.shortcutIntent. Below API 25 the methods do nothing, and
 * getSavedHistory returns null.
 */
package com.evnezo.android.remotix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.ArraySet;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public abstract class Shortcut25 {

    /**
     * N_MR1 is API level 25, the first release with ShortcutManager.
     */
    public static final boolean NEED = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1);

    private static final String ARRAY_KEY = "shortcuts";

    /**
     * Returns null when shortcuts are unsupported or nothing was saved. A stored set keeps no
     * order, so the returned order need not match the order given to saveHistory.
     */
    @SuppressLint("NewApi")
    static public NArray getSavedHistory() {

        NMutableArray array = null;
        if (NEED) {
            final SharedPreferences settings = RemotixApp.getInstanceWeak().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE);
            final Set<String> set = settings.getStringSet(ARRAY_KEY, null);
            if (set != null) {
                array = NMutableArray.mutableArray();
                for (String uid : set) {
                    array.addObject(NString.objectWithJObject(uid));
                }
            }
        }

        return array;
    }

    /**
     * Replaces the saved set with the first five array positions. Non-string entries are skipped
     * but still use up a position: seven UIDs save indices 0 to 4, and a non-string at index 2
     * leaves four. Duplicate UIDs collapse into one entry.
     */
    @SuppressLint("NewApi")
    static public void saveHistory(NArray server_uids) {
        if (server_uids == null) return;

        if (NEED) {

            final SharedPreferences settings = RemotixApp.getInstanceWeak().getSharedPreferences("remotix_prefs", Context.MODE_PRIVATE);

            Set<String> set = new ArraySet<String>();

            final int n = server_uids.count();
            for (int i = 0; i < n && i != 5; i++) {
                NObject nobject = server_uids.objectAtIndex(i);
                if (nobject instanceof NString) {
                    NString nuid = (NString)nobject;
                    String string = nuid.jString();
                    set.add(string);
                }
            }

            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            settings.edit().putStringSet(ARRAY_KEY, set).apply();
        }
    }

    @SuppressLint("NewApi")
    static public void publish() {

        if (NEED) {

            final NArray shortCuts = getSavedHistory();
            // When nothing was ever saved, the existing shortcuts are left untouched; a saved
            // empty set instead clears them through setDynamicShortcuts below.
            if (shortCuts == null) return;

            final RemotixApp app = RemotixApp.getInstanceWeak();

            ShortcutManager shortcutManager = app.getSystemService(ShortcutManager.class);

            List<ShortcutInfo> shortcutInfoList = new ArrayList<ShortcutInfo>();

            final int n = shortCuts.count();
            for (int i = 0; i < n && i != 5; i++) {

                NObject nobject = shortCuts.objectAtIndex(i);
                if (nobject instanceof NString) {

                    NString nuid = (NString)nobject;
                    String uid = nuid.jString();
                    // The UID serves both as the shortcut id and as the key for looking up the
                    // server.
                    RFBServerSettings server = ServerListWrapper.getServerList().findServer(nuid);

                    String name = server.name().jString();

                    int icID = 0;
                    // The icon follows the host OS heuristic string; any value other than the
                    // three listed gets the generic icon.
                    String hostOs = server.hostOSHeuristics().jString();
                    if (hostOs.equals("macosx"))
                        icID = R.drawable.shortcut_apple;
                    else if (hostOs.equals("windows"))
                        icID = R.drawable.shortcut_win;
                    else if (hostOs.equals("linux"))
                        icID = R.drawable.shortcut_linux;
                    else
                        icID = R.drawable.shortcut_none;

                    ShortcutInfo shortcut = new ShortcutInfo.Builder(app, uid)
                            .setShortLabel(name)
                            .setLongLabel(String.format(NLocalized.localize("New connection to %s", "[droid] shortcut long label"), name))
                            .setIcon(Icon.createWithResource(app, icID))
                            .setIntent(ShortcutsPicker.shortcutIntent(app, uid))
                            .build();

                    shortcutInfoList.add(shortcut);
                }
            }

            // setDynamicShortcuts replaces the whole set of dynamic shortcuts, so servers missing
            // from the history lose theirs.
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }
    }

}
