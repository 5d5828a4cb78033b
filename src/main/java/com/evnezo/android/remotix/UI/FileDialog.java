/*
 * Lets the user browse the device's folders and return one absolute path to the activity that
 * started it. onCreate reads the mode, title and start folder from the intent, then wires a list
 * and a button to one shared list of labels. showDir refills that list for a folder and records
 * the folder in mCurrentDir. Both click handlers resolve what was tapped against mCurrentDir, so
 * they rely on showDir having run at least once. finishWith puts the path in the result and ends
 * the activity.
 */
package com.evnezo.android.remotix.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Built-in file and folder browser, used when neither the storage framework nor a file manager
 * app can pick. Returns RESULT_OK with the chosen absolute path in RESULT_PATH; leaving with Back
 * returns RESULT_CANCELED.
 */
public class FileDialog extends Activity {

    /**
     * Extra keys: onCreate reads the first three from the starting intent, and finishWith writes
     * RESULT_PATH into the result intent.
     */
    public static final String START_PATH = "START_PATH";
    public static final String SELECTION_MODE = "SELECTION_MODE";
    public static final String DIALOG_TITLE = "DIALOG_TITLE";
    public static final String RESULT_PATH = "RESULT_PATH";

    /**
     * Only these two values change behaviour: files are listed only in MODE_OPEN_FILE, and the
     * Select button shows only in MODE_SELECT_FOLDER. Any other value lists folders and shows no
     * button.
     */
    public static final int MODE_OPEN_FILE = 2;
    public static final int MODE_SELECT_FOLDER = 3;

    /**
     * Label of the parent row; the click handler maps it to getParentFile() rather than to a child
     * named "..".
     */
    private static final String PARENT = "..";

    private int mMode;
    private File mCurrentDir;
    /**
     * The adapter's backing list. showDir refills it in place, so a click position indexes it
     * directly.
     */
    private final ArrayList<String> mEntries = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private TextView mPathView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog);

        Intent intent = getIntent();
        // Without the extra, the dialog picks a file.
        mMode = intent.getIntExtra(SELECTION_MODE, MODE_OPEN_FILE);
        String title = intent.getStringExtra(DIALOG_TITLE);
        if (title != null)
            setTitle(title);
        // May be null; the first showDir call then starts at "/".
        String startPath = intent.getStringExtra(START_PATH);

        mPathView = (TextView)findViewById(R.id.fileDialogPath);

        ListView list = (ListView)findViewById(R.id.fileDialogList);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mEntries);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mEntries.get(position);
                // A folder label keeps its trailing "/", and File's path normalisation drops it,
                // so "docs/" under /sdcard resolves to /sdcard/docs. ".." never has a null parent
                // here, because showDir adds it only when the parent exists.
                File chosen = PARENT.equals(name) ? mCurrentDir.getParentFile() : new File(mCurrentDir, name);
                // A folder is listed in place; anything else ends the activity with that entry's
                // path.
                if (chosen.isDirectory())
                    showDir(chosen);
                else
                    finishWith(chosen);
            }
        });

        // Only a folder is picked with the button; a file is picked by tapping it.
        Button select = (Button)findViewById(R.id.fileDialogSelect);
        select.setText(NLocalized.localize("Select"));
        select.setVisibility(mMode == MODE_SELECT_FOLDER ? View.VISIBLE : View.GONE);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the folder showDir last displayed.
                finishWith(mCurrentDir);
            }
        });

        // A relative start path is kept as given; finishWith later reports it as an absolute path.
        showDir(new File(startPath == null ? "/" : startPath));
    }

    /**
     * Lists ".." (except at the root), then the folders, then, when picking a file, the files,
     * each group sorted by name. Folders end with "/". An unreadable folder lists nothing.
     */
    private void showDir(File dir) {
        // Set first, because the click handlers resolve labels against it.
        mCurrentDir = dir;
        mPathView.setText(dir.getAbsolutePath());

        ArrayList<String> dirs = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();
        // listFiles gives null for a folder that cannot be read, which leaves only ".." in the
        // list.
        File[] content = dir.listFiles();
        if (content != null) {
            for (File f : content) {
                if (f.isDirectory())
                    dirs.add(f.getName() + "/");
                else if (mMode == MODE_OPEN_FILE)
                    files.add(f.getName());
            }
        }
        // Case is ignored, so "b/" and "A/" sort as "A/", "b/".
        Collections.sort(dirs, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);

        mEntries.clear();
        // The root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null)
            mEntries.add(PARENT);
        mEntries.addAll(dirs);
        mEntries.addAll(files);
        // The adapter only redraws after this, because mEntries was changed behind its back.
        mAdapter.notifyDataSetChanged();
    }

    private void finishWith(File chosen) {
        Intent result = new Intent();
        result.putExtra(RESULT_PATH, chosen.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
