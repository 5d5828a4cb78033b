package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.remotix.client.settings.RFBServerSettings;

public class ShortcutsPicker extends Activity {

    public static final String SHORTCUT_SCHEME = "rxshortcut";
    public static final String SHORTCUT_HOST = "remotix";
    public static final String SHORTCUT_PATH = "/";
    public static final String SHORTCUT_FULL = SHORTCUT_SCHEME + "://" + SHORTCUT_HOST + SHORTCUT_PATH;

    /**
     * mNames and mIds are parallel arrays indexed by list position.
     */
    private String[] mNames;
    private NString[] mIds;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Intent intent = getIntent();

        final String action = intent.getAction();
        // Any other launch finishes at once, without setting a result.
        if (!Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            finish();
            return;
        }

        NArray items = ServerListWrapper.getServerList().allStoredServers();
        mNames = new String[items.count()];
        mIds = new NString[items.count()];

        for (int i = 0; i < items.count(); i++) {
            mNames[i] = ((RFBServerSettings)items.objectAtIndex(i)).name().jString();
            mIds[i] = ((RFBServerSettings)items.objectAtIndex(i)).serverUid();
        }

        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.shortcuts_picker);
        setTitle(String.format(NLocalized.localize("%s servers"), getString(R.string.appName)));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_menu_generic);

        final ListView list = (ListView)findViewById(R.id.shortcutsList);
        final ListAdapter selectAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, android.R.id.text1, mNames);
        list.setAdapter(selectAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes both parallel arrays. The shortcut goes back as the
                // activity result, and the picker then closes.
                Intent shortcut = addShortcut(ShortcutsPicker.this, mNames[position], mIds[position].jString());
                setResult(RESULT_OK, shortcut);
                finish();
            }
        });
    }

    /**
     * Builds the result a launcher expects from a create-shortcut request: the launch intent, the
     * label and the app icon resource.
     */
    static public Intent addShortcut (Context context, String name, String server_uid) {

        final Intent shortcut = new Intent();
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent(context, server_uid));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        return shortcut;
    }

    /**
     * Passes the same name and launch intent that addShortcut puts in a shortcut, so the broadcast
     * describes that shortcut.
     */
    static public void removeShortcut (Context context, String name, String server_uid) {

        // remove
        final Intent removeIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent(context, server_uid));
        context.sendBroadcast(removeIntent);
    }

    static public Intent shortcutIntent (Context context, String server_uid) {
        final Intent shortcutIntent = new Intent(context.getString(R.string.launchFromShotrcut));
        shortcutIntent.setData(Uri.parse(SHORTCUT_FULL + server_uid));
        return shortcutIntent;
    }

}
