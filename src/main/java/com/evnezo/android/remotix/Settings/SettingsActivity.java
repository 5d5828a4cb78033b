/*
 * Presents the edit-screen settings model held in RemotixApp.editScreenModelWrapper as a list and
 * edits it in place. Each row click is dispatched on the item's setting type to a text dialog, a
 * single- or multi-choice list, a switch toggle, an external view launch or a file picker. File
 * picks return through onActivityResult, which stores the file bytes into the item at the position
 * remembered in a static field before launch. Every edit path ends in updateUI, which has the
 * adapter rebuild from the model. Leaving through Up or Back runs saved(), and the activity
 * finishes only when the model validates.
 */
package com.evnezo.android.remotix.Settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.PermissionManager;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.Shortcut25;
import com.evnezo.android.remotix.TaskManager;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;
import com.evnezo.android.remotix.UI.FileDialog;
import com.evnezo.android.remotix.Utils;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SettingsActivity
        extends AppCompatActivity
{
    private static final String TAG = "SettingsActivity";

    protected static final int REQUEST_FILE_PATH = 1;
    /**
     * Request code for the file picker launched from a "filecontent" row; onActivityResult acts
     * only on this code with RESULT_OK.
     */
    protected static final int REQUEST_FILE_CONTENT = 2;
    
    /**
     * List position of the "filecontent" row that opened the picker. It is static, so it is shared
     * by every instance in the process. It is written just before startActivityForResult and read
     * back in onActivityResult to find the model item that receives the bytes.
     */
    static int MODEL_ITEM_FILE_CONTENT = 0;

    /**
     * Pick intent for the ES file manager; currentFileBrowser uses it only if the package manager
     * resolves an activity for it.
     */
    private static final Intent INTENT_RUN_ES_FILE_MANAGER = new Intent().setAction("com.estrongs.action.PICK_FILE");
    /**
     * Storage Access Framework intent, built only on KitKat or later and null otherwise; it asks
     * for openable, local-only content of any MIME type. A null value makes currentFileBrowser
     * skip this option.
     */
    private static final Intent INTENT_RUN_SAF44 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_LOCAL_ONLY, true): null;

    /**
     * Cached file-browser choice shared by all instances; it stays notSelected until the first
     * call to currentFileBrowser fixes it.
     */
    private static Utils.fileBrowser sSelectedBrowser = Utils.fileBrowser.notSelected;

    private SettingsAdapter mAdapter;
    private boolean mLiveModel;
    private boolean mNewModel;
    private boolean mConnectAfter;
    private int mModelKind;
    private String mTitle;

    /**
     * Looks up the adapter through tryGetAdapterSafe rather than mAdapter, so a click is handled
     * against whichever SettingsActivity is currently tracked, or ignored when there is none.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Hackish method of getting non-static update mechanism
            SettingsAdapter adapter = tryGetAdapterSafe();
            if(adapter != null)
            {
                final RXSettingsModel m = RemotixApp.editScreenModelWrapper;
                // The click position indexes the adapter's jModel array directly, so rows and
                // array entries must stay aligned.
                final Object i = adapter.jModel()[position];
                final String t = ModelUtils.item.getRXSettingType(m,i);
                // SectionHeader
                if(t.equalsIgnoreCase("sectionHeader"))
                    return;

                final String c  = ModelUtils.item.getCaption(m,i);
                final String v  = ModelUtils.item.getStringValue(m,i,false);

                if("string".equalsIgnoreCase(t) ||
                   "int"   .equalsIgnoreCase(t) ||
                   "password".equalsIgnoreCase(t) ||
                   "ipaddress".equalsIgnoreCase(t)) //Generic Text Entry

                {
                    final String hint = ModelUtils.item.getHint(m,i);
                    // The keyboard edit type is derived from the setting type string alone, so
                    // "int" and "password" rows get different input modes from the same dialog.
                    final int  editType = ModelUtils.item.getEditType(t);
                    SettingsDialogStore.showEditLine(c,v,hint,editType, new GenericDialogFragment.ActionListener() {
                        @Override
                        public void onAction(GenericDialogFragment genericDialogFragment) {

                            // Input is trimmed, so leading or trailing spaces never reach the
                            // model for these types.
                            String newVal = genericDialogFragment.dialogEditText1.getText().toString().trim();
                            boolean ok = false;
                            if("int".equalsIgnoreCase(t))
                            {
                                try
                                {
                                    // An empty entry for an int returns without setting ok, so the
                                    // dialog stays open and the model keeps its old value.
                                    if(newVal.length() == 0)
                                        return;
                                    // Integer.valueOf rejects non-digits and values beyond int
                                    // range. For example, "70000000000" throws, a toast appears,
                                    // ok stays false and the dialog remains open for correction.
                                    NNumber num = NNumber.numberWithInt(Integer.valueOf(newVal));
                                    ModelUtils.item.setValue(RemotixApp.editScreenModelWrapper, i, num);
                                    ok = true;
                                } catch (NumberFormatException e)
                                {
                                    Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized.localize("Invalid port specified"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else // type string
                            {
                                // String, password and IP address values are stored as typed,
                                // after trimming, with no check, so ok is always true on this
                                // path.
                                NString nstr = NString.stringWithJString(newVal);
                                ModelUtils.item.setValue(RemotixApp.editScreenModelWrapper, i, nstr);
                                ok = true; // Add code to validate user input here
                            }

                            // The dialog is dismissed only after the model has accepted a value.
                            if(ok) {
                                updateUI();
                                genericDialogFragment.dismiss();
                            }
                        }});
                }
                else if("select".equalsIgnoreCase(t) ||
                        "serverListCategory".equalsIgnoreCase(t)) // Single choice list
                {
                    // set kind of list:
                    int selPos = ModelUtils.item.list.getPosition(RemotixApp.editScreenModelWrapper, i);
                    // The row labels and the index of the current value build the entries with
                    // that index preselected; singleChoiceOKBTN writes the chosen index back.
                    String[] vals = ModelUtils.item.list.getStrings(RemotixApp.editScreenModelWrapper, i);
                    ListEntry[] entries = ListEntry.genArray(vals, selPos);
                    SettingsDialogStore.showList(c, entries, GenericDialogModel.choiceType.singleChoice, new singleChoiceOKBTN(i));
                }
                else if("bool".equalsIgnoreCase(t)) // Checkbox
                {
                    // Reads the switch in the clicked row and stores the inverse of its current
                    // state. The switch widget itself is not flipped here; the updateUI at the end
                    // of this handler redraws it from the model.
                    ModelUtils.item.setBool(RemotixApp.editScreenModelWrapper, i, !((SwitchCompat)view.findViewById((R.id.settingSwitch))).isChecked());
                }
                else if("imageSelect".equalsIgnoreCase(t))
                {
                    // TODO: this code cast once on app may be combined with select-cast above
                    int selPos = ModelUtils.item.list.getPosition(RemotixApp.editScreenModelWrapper, i);
                    // Image choices use their own entry builder, with the current selection passed
                    // in so it is marked checked.
                    ListEntry[] entries = ModelUtils.item.list.getImageSelectEntries(RemotixApp.editScreenModelWrapper, i, selPos);
                    SettingsDialogStore.showList(c, entries, GenericDialogModel.choiceType.singleChoice, new singleChoiceOKBTN(i));
                }
                else if("multiselect".equalsIgnoreCase(t))
                {
                    // todo: move the retrieval logic from here
                    // todo: do directly from engine?
                    String vals[] = ModelUtils.item.list.getMultiStrings(RemotixApp.editScreenModelWrapper, i);
                    // Labels and checked flags come back as parallel arrays; genArray pairs them
                    // by index.
                    boolean[] bools = ModelUtils.item.list.getMultiBooleans(RemotixApp.editScreenModelWrapper, i);
                    ListEntry[] entries = ListEntry.genArray(vals, bools);
                    SettingsDialogStore.showList(c, entries, GenericDialogModel.choiceType.multiChoice, new GenericDialogFragment.ActionListener() {
                        @Override
                        public void onAction(GenericDialogFragment gdf) {
                            // The whole set of checked positions is handed to the model in one
                            // call, so unchecking is applied as well as checking.
                            SparseBooleanArray checkArr = gdf.dialogList.getCheckedItemPositions();
                            ModelUtils.item.list.setMultiChecked(RemotixApp.editScreenModelWrapper, i, checkArr);
                            updateUI();
                            gdf.dismiss();
                        }
                    });
                }
                else if("keyTypeUrl".equalsIgnoreCase(t)) // Launch external apps
                {
                    // The row's value string is the target handed to the view-activity launcher.
                    RemotixApp.startViewActivitySafe(v, true);
                }
                else if("masterPassword".equalsIgnoreCase(t))
                {
                    SettingsDialogStore.showEditMasterPassword(new GenericDialogFragment.ActionListener() {
                        @Override
                        public void onAction(GenericDialogFragment gdf) {
                            // Unlike the text types above, the master password is stored untrimmed
                            // and with no empty check.
                            String newVal = gdf.dialogEditText1.getText().toString();
                            NString newMasterPass = NString.stringWithJString(newVal);
                            ModelUtils.item.setValue(RemotixApp.editScreenModelWrapper, i, newMasterPass);
                            updateUI();
                            gdf.dismiss();
                        }
                    });
                }
                else if("filecontent".equalsIgnoreCase(t))
                {
                    // When storage permission is still needed, only the permission request is
                    // shown and no picker starts, so the user must tap the row again after
                    // granting.
                    if(PermissionManager.isNeedPermission(PermissionManager.dangerous.externalStorage))
                    {
                        DialogStore.ask4Permission(PermissionManager.dangerous.externalStorage);
                    }
                    else
                    {
                        // The position must be saved before leaving the activity because
                        // onActivityResult gets no reference to the row.
                        MODEL_ITEM_FILE_CONTENT = position;
                        Intent   inner_intent = null;
                        switch (currentFileBrowser())
                        {
                            case remotixBuiltIn:
                                inner_intent = new Intent(RemotixApp.getInstanceWeak(), FileDialog.class);

                                // The built-in dialog opens at the external storage root in
                                // open-file mode, and takes its title from the item's
                                // "promptValue" info entry when present.
                                inner_intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());

                                inner_intent.putExtra("SELECTION_MODE", FileDialog.MODE_OPEN_FILE);

                                NDictionary       settingsInfo = ModelUtils.item.getInfo(m, i);
                                NObject           promptValue  = settingsInfo.objectForKey(NString.stringWithJString("promptValue"));
                                if(promptValue != null)
                                    inner_intent.putExtra("DIALOG_TITLE", KeyLocalized.localize(promptValue));
                                break;

                            case androidStorageFramework:
                                // The SAF intent carries no title extra.
                                inner_intent = INTENT_RUN_SAF44;
                                break;

                            case esFileManager:
                                // Extras are put on the shared static intent, so a title set here
                                // stays on it for later launches until another promptValue
                                // overwrites it.
                                inner_intent = INTENT_RUN_ES_FILE_MANAGER;
                                NDictionary  settingsInfoes=  ModelUtils.item.getInfo(m, i);
                                NObject           promptValues  = settingsInfoes.objectForKey(NString.stringWithJString("promptValue"));
                                if(promptValues != null)
                                    inner_intent.putExtra("com.estrongs.intent.extra.TITLE",KeyLocalized.localize(promptValues));
                                break;
                        }
                        // The result, including which browser produced it, is decoded in
                        // onActivityResult using the same cached browser choice.
                        startActivityForResult(inner_intent, REQUEST_FILE_CONTENT);
                    }
                }

                // Runs after every non-header branch, including the ones that only open a dialog,
                // whose confirm handlers refresh again once the value changes.
                updateUI();
            }
        }
    };



    /**
     * Obtain adapter without throwing exceptions when `this` moved out or already dead
     */
    private SettingsAdapter tryGetAdapterSafe()
    {
        SettingsAdapter out = null;
        SettingsActivity alive = ActivityTracker.getActivityOfType(SettingsActivity.class);
        if(alive != null)
            out = alive.mAdapter;
        return out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        MemLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        MemLog.d(TAG, "onCreate passed super");

        setContentView(R.layout.settings_activity);

        // Without a model there is nothing to edit, so the activity closes at once.
        if(RemotixApp.editScreenModelWrapper == null)
        {
            finish();
        }
        else
        {
            Intent i = getIntent();
            if(i != null)
            {
                Bundle b = i.getExtras();
                if(b != null)
                {
                    // State comes only from the intent extras. savedInstanceState is not read
                    // here, and a recreated activity gets the same extras again from its intent. A
                    // missing intent or extras bundle finishes the activity.
                    mLiveModel = b.getBoolean("live_model", false);
                    mNewModel = b.getBoolean("new_model", false);
                    mConnectAfter = b.getBoolean("connect_after", false);
                    mModelKind = b.getInt("model_kind", 0);
                    mTitle  = b.getString("model_title", "Remotix");
                }
                else
                {
                    finish();
                    return;
                }
            }
            else
            {
                finish();
                return;
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.settingsToolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mTitle);

            ListView settingsList =(ListView) findViewById(R.id.settingsList);
            settingsList.setOnItemClickListener(mItemClickListener);
            // The adapter is built from the same kind and new/live flags that updateUI passes
            // again on every refresh.
            mAdapter = new SettingsAdapter(mModelKind,mNewModel,mLiveModel);
            settingsList.setAdapter( mAdapter);
            MemLog.d(TAG, String.format("onCreateView; s-adapter just set by %s", SettingsActivity.this.toString()));
            MemLog.d(TAG, "onCreate finish");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In kiosk mode the system UI is hidden around the list each time the activity returns to
        // the foreground.
        if(RemotixApp.isAnyKiosk())
        {
            View hideView = findViewById(R.id.settingsList);
            Utils.hideDroidUI(hideView);
        }

        TaskManager.doNext(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MemLog.d(TAG, String.format("onDestroy; this == %s", SettingsActivity.this.toString()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The save/discard app bar menu is inflated only for server and scanner models. Returning
        // true still lets other kinds show an empty menu.
        switch (mModelKind)
        {
            case SettingsScreenDirector.MODEL_KIND_SERVER:
            case SettingsScreenDirector.MODEL_KIND_SCANNER:
                getMenuInflater().inflate(R.menu.settings_appbar, menu);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean    preventDefault = true;
        switch (item.getItemId())
        {
            case android.R.id.home: //respond to the action bar's Up/Home button
            {
                // The isFinishing check keeps a repeated Up press from validating and finishing
                // twice.
                if(!isFinishing())
                {
                    if (saved())
                        finish();
                }
            } break;
            // Discard finishes without validating and without setting a result here.
            case R.id.itemDiscard:
            {
                finish();
            } break;
            default:
            {
                preventDefault = super.onOptionsItemSelected(item);
            } break;
        }
        return preventDefault;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back is consumed on key-up even when validation fails, so the user stays on the screen
        // and sees the error toast.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(!isFinishing())
            {
                if (saved())
                    finish();
            }
            return true;
        }
        else
        {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * The choice is fixed once per process in this order: SAF when its intent resolves, else ES
     * File Explorer when installed, else the built-in dialog. Because the fallback is cached
     * before the checks, later calls return the stored value without querying again.
     */
    private Utils.fileBrowser currentFileBrowser()
    {
        if(sSelectedBrowser == Utils.fileBrowser.notSelected)
        {
            sSelectedBrowser = Utils.fileBrowser.remotixBuiltIn;
            // Android SAF
            if(INTENT_RUN_SAF44 != null)
            {
                if( getPackageManager().queryIntentActivities(INTENT_RUN_SAF44, 0).size() > 0)
                {
                    sSelectedBrowser = Utils.fileBrowser.androidStorageFramework;
                    return sSelectedBrowser;
                }
            }

            //ES File Browser
            if(getPackageManager().queryIntentActivities(INTENT_RUN_ES_FILE_MANAGER, 0).size() > 0)
            {
                sSelectedBrowser = Utils.fileBrowser.esFileManager;
                return sSelectedBrowser;
            }

        }
        return sSelectedBrowser;
    }


    @Override
    public void onSaveInstanceState(Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
        outstate.putInt("model_kind", mModelKind);
        outstate.putBoolean("new_model", mNewModel);
        outstate.putBoolean("live_model", mLiveModel);
        outstate.putBoolean("connect_after", mConnectAfter);
        outstate.putString("model_title", mTitle);
    }

    /**
     * settingsValidate returns null when the model is valid, otherwise error text that is
     * localized and shown as a toast. On success the original intent is returned as an RESULT_OK
     * result, a live model also saves its viewerBackground name to shared preferences, and
     * shortcuts are republished outside kiosk mode.
     */
    private boolean saved()
    {
        boolean    ok = true;
        NString   errors = RemotixApp.editScreenModelWrapper.settingsValidate();
        if(errors != null)
        {
            Toast.makeText(RemotixApp.getInstanceWeak(), KeyLocalized.localize(errors), Toast.LENGTH_LONG).show();
            ok = false;
        }
        else
        {
            setResult(RESULT_OK, getIntent());
            if(mLiveModel)
            {
                String name = ModelUtils.item.getStringValue(RemotixApp.editScreenModelWrapper, "viewerBackground", false);
                if(name != null && !name.isEmpty())
                    RXSharedPreferences.setViewerBackgroundName(this ,name);
            }

            // No publish needed if we are in kiosk
            if(!RemotixApp.getInstanceWeak().isAnyKiosk())
                Shortcut25.publish();

        }
        return ok;
    }

    protected void updateUI() {
        MemLog.d(TAG, "updateUI");
        // The adapter receives the current kind and flags so it can rebuild its rows from the
        // model.
        mAdapter.notifyDataSetChanged(mModelKind, mNewModel, mLiveModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        byte[]   result = null;
        String   path = null;
        // Only a successful file-content pick is handled; cancellations and other request codes
        // leave the model untouched.
        if(requestCode == REQUEST_FILE_CONTENT && resultCode == RESULT_OK)
        {
            switch (currentFileBrowser())
            {
                case remotixBuiltIn:
                    // The built-in dialog returns a filesystem path, read into bytes below.
                    path = data.getStringExtra("RESULT_PATH");
                    break;

                case androidStorageFramework:
                    // SAF returns a content URI, which is read fully into memory in 16 KiB chunks.
                    // Any exception is printed and leaves result null, so nothing is stored.
                    try (InputStream instream = getContentResolver().openInputStream(data.getData()))
                    {
                        if(instream!= null)
                        {
                            ByteArrayOutputStream buf = new ByteArrayOutputStream();
                            int nReadedBuffer = 16384;
                            byte[] buffer = new byte[nReadedBuffer];
                            int nRead = 0;
                            while((nRead = instream.read(buffer, 0, buffer.length)) != -1) {
                                buf.write(buffer, 0, nRead);
                            }
                            buf.flush();
                            result =  buf.toByteArray();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;

                case esFileManager:
                    // ES File Explorer returns a file URI whose path is read into bytes below,
                    // like the built-in case.
                    path = data.getData().getPath();
                    break;
            }

            if(path != null)
            {
                try (RandomAccessFile f = new RandomAccessFile(path, "r"))
                {
                    // The buffer is sized from the file length cast to int, and the file is read
                    // in a single call.
                    result = new byte[(int) f.length()];
                    f.read(result);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // A null result, from a failed read or a null stream, leaves the model unchanged and
            // skips the refresh.
            if(result != null)
            {

                // The remembered position selects the item in this instance's adapter, which
                // assumes the row order has not changed since the picker was launched.
                Object  item_o = mAdapter.jModel()[MODEL_ITEM_FILE_CONTENT];
                ModelUtils.item.setValue(RemotixApp.editScreenModelWrapper, item_o, NData.dataWithByteArray(result));

                updateUI();
            }
        }
    }
    private class singleChoiceOKBTN implements GenericDialogFragment.ActionListener
    {
        /**
         * The model item whose selection this confirm button writes.
         */
        final Object i;
        public singleChoiceOKBTN(Object i)
        {
            super();
            this.i = i;
        }
        @Override
        public void onAction(GenericDialogFragment gdf)
        {
            int checkpos = gdf.dialogList.getCheckedItemPosition();
            // When nothing is checked, ListView reports INVALID_POSITION. The model is then left
            // alone, but the list still refreshes and the dialog still closes.
            if(checkpos != ListView.INVALID_POSITION)
                ModelUtils.item.list.setSingleSelected(RemotixApp.editScreenModelWrapper, i, checkpos);
            updateUI();
            gdf.dismiss();
        }
    }
}
