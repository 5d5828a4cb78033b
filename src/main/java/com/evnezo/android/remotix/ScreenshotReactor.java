/*
 * Activity with no UI that performs one action on a screenshot file named in its launching intent,
 * then hides the screenshot notification and finishes. The path and action code arrive as extras.
 * Open and share hand a FileProvider content URI with read permission to another app, while delete
 * removes the file and confirms with a toast. If either extra is missing, it only hides the
 * notification and closes.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.evnezo.android.NLocalized;

import java.io.File;

public class ScreenshotReactor extends Activity {
    final static String EXTRA_PATH = "extra_path";
    final static String EXTRA_CODE = "extra_code";

    final static int CODE_OPEN = 100;
    final static int CODE_SHARE = 101;
    final static int CODE_DELETE = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent fromIntent = getIntent();
        if (fromIntent != null && fromIntent.hasExtra(EXTRA_PATH) && fromIntent.hasExtra(EXTRA_CODE)) {
            String path = fromIntent.getStringExtra(EXTRA_PATH);
            // Both extras were checked above, so the CODE_OPEN default is not used here; unknown
            // codes reach the default case and do nothing.
            Integer code = fromIntent.getIntExtra(EXTRA_CODE, CODE_OPEN);

            // The authority is the package name plus .fileprovider and has to match the app's
            // provider declaration. The URI is built for every code, including delete.
            Uri contentUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", new File(path));

            switch (code) {
                case CODE_OPEN: {
                    Intent opener = new Intent();
                    opener.setAction(Intent.ACTION_VIEW);
                    opener.setDataAndType(contentUri, "image/*");
                    opener.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(opener);
                    break;
                }
                case CODE_SHARE: {
                    File toExport = new File(path);
                    // Sharing is skipped without notice if the file no longer exists; opening has
                    // no such check.
                    if (toExport.exists()) {
                        Intent sharer = new Intent();
                        sharer.setAction(Intent.ACTION_SEND);
                        sharer.setType("image/*");
                        sharer.putExtra(Intent.EXTRA_STREAM, contentUri);
                        sharer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(sharer, NLocalized.localize("Share screenshot...")));
                    }
                    break;
                }
                case CODE_DELETE:
                    File toDelete = new File(path);
                    if (toDelete.exists()) {
                        // The toast appears only when deletion actually succeeds.
                        if (toDelete.delete()) {
                            Toast.makeText(this, NLocalized.localize("Screenshot deleted"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs on every path, including missing extras, before the activity closes.
        ScreenshotSteward.hideNotification();
        finish();
    }
}
