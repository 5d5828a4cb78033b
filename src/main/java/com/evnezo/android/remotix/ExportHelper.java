/*
 * Lets the user import, export and share stored server definitions as .rxserver files. A directory
 * chooser is picked once per process by currentFileBrowser and cached in sSelectedBrowser.
 * onLoadServers and onSaveServers launch that chooser with a request code, and the hosting
 * activity must forward its result to onActivityResult. That method reads the chosen folder and
 * either hands a path to the server list or, for a Storage Access Framework tree, writes or reads
 * each file through the ContentResolver. Sharing does not use the chooser: makeExportURIs exports
 * into a private folder and wraps each file in a FileProvider URI for a multi-file send chooser.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NDictionaryEnumerator;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.UI.FileDialog;
import com.evnezo.crashreporter.MemLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract and holding only static members, so it is used as a namespace and is not
 * instantiated directly.
 */
public abstract class ExportHelper {
    private static final String TAG = "ExportHelper";
    /**
     * Subfolder of the app's internal files directory that makeExportURIs empties and refills
     * before each share; FileProvider.getUriForFile throws if the provider's configured paths do
     * not cover it.
     */
    private static final String SHARE_PATH_INTERNAL = "exportservers/";
    private static final String SERVER_FILE_EXTENSION = ".rxserver";

    /**
     * Request codes passed to startActivityForResult; onActivityResult returns false for any other
     * code, so the caller can route that code elsewhere.
     */
    private static final int REQUEST_FOLDER_PATH_LOAD = 1;
    private static final int REQUEST_FOLDER_PATH_SAVE = 2;

    /**
     * Pick-directory action of a third-party file manager; the same instance is reused for every
     * launch, and getIntent sets the title extra on it each time.
     */
    private static final Intent INTENT_ES_FILE_MANAGER_PICK_DIR = new Intent().setAction("com.estrongs.action.PICK_DIRECTORY");
    private static final Intent INTENT_SAF;
    static {
        Intent saf1 = null;
        // ACTION_OPEN_DOCUMENT_TREE exists only from API 21, so on older systems INTENT_SAF stays
        // null and currentFileBrowser skips it; EXTRA_LOCAL_ONLY limits the picker to on-device
        // storage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            saf1 = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    .putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        INTENT_SAF = saf1;
    }
    /**
     * Stays notSelected until the first call to currentFileBrowser, then keeps that choice for the
     * life of the process, so onActivityResult reads the result in the same form that getIntent's
     * chooser produced it.
     */
    private static Utils.fileBrowser sSelectedBrowser
            = Utils.fileBrowser.notSelected;

    // Picks the directory chooser once and caches it: Storage Access Framework first,
    // then ES File Manager, otherwise the built-in dialog.
    private static Utils.fileBrowser currentFileBrowser() {
        if (sSelectedBrowser != Utils.fileBrowser.notSelected) {
            return sSelectedBrowser;
        } else {
            // The built-in dialog is set first so that it remains the choice when neither external
            // picker resolves to an installed activity.
            sSelectedBrowser = Utils.fileBrowser.remotixBuiltIn;
            if (INTENT_SAF != null && RemotixApp.getInstanceWeak()
                    .getPackageManager().queryIntentActivities(INTENT_SAF, 0).size()
                    > 0) {
                sSelectedBrowser = Utils.fileBrowser.androidStorageFramework;
            } else if (RemotixApp.getInstanceWeak()
                    .getPackageManager().queryIntentActivities(INTENT_ES_FILE_MANAGER_PICK_DIR, 0).size()
                    > 0) {
                sSelectedBrowser = Utils.fileBrowser.esFileManager;
            }
        }
        return sSelectedBrowser;
    }

    /**
     * The chosen folder arrives later in the activity's onActivityResult under
     * REQUEST_FOLDER_PATH_LOAD and is imported only if that call is forwarded to
     * ExportHelper.onActivityResult.
     */
    public static void onLoadServers(android.app.Activity activity) {
        Intent intent = getIntent();
        activity.startActivityForResult(intent, REQUEST_FOLDER_PATH_LOAD);
    }

    public static void onSaveServers(android.app.Activity activity) {
        Intent intent = getIntent();
        activity.startActivityForResult(intent, REQUEST_FOLDER_PATH_SAVE);
    }

    public static void onShareServers(android.app.Activity activity) {
        ArrayList<Uri> exportURIs = ExportHelper.makeExportURIs();
        // A null or empty list means nothing was exported, and then no chooser is shown and no
        // message is given.
        if (exportURIs != null && exportURIs.size() > 0) {
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("application/octet-stream");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, exportURIs);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser target is not known in advance, so read access to every exported URI is
            // also granted to each package that can handle the send intent.
            List<ResolveInfo> resInfoList = RemotixApp.getInstanceWeak().getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (Uri uri : exportURIs) {
                    RemotixApp.getInstanceWeak().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            activity.startActivity(Intent.createChooser(sendIntent, NLocalized.localize("Share Remotix servers...")));
        }
    }

    public static boolean isThereServersAvailable() {
        // The null check keeps count() from being called on a missing collection; the method is
        // true only with at least one stored server.
        return (ServerListWrapper.getServerList().allStoredServers() != null
                && ServerListWrapper.getServerList().allStoredServers().count() > 0);
    }

    /**
     * Clears files left from an earlier share, exports every stored server into the share folder,
     * and returns one content URI per file then in that folder. Returns null when the export
     * reports zero servers processed.
     */
    private static ArrayList<Uri> makeExportURIs() {
        ArrayList<Uri> result = null;
        final String exportTo = RemotixApp.getInstanceWeak().getFilesDir().getAbsolutePath() + "/" + SHARE_PATH_INTERNAL;
        File exportFolder = new File(exportTo);
        // Only top-level entries are deleted, and a failed delete is only logged, so a leftover
        // file would be shared again.
        if (exportFolder.exists()) {
            for (File file : exportFolder.listFiles()) {
                MemLog.d("clearing export folder", file.getAbsolutePath() + (file.delete() ? " OK" : " FAILED"));
            }
        }
        MemLog.d("Ready to make sending intent for path", exportTo);
        int processed = ServerListWrapper.getServerList().exportRemotixServers(NString.stringWithJString(exportTo), null);
        MemLog.d("Ready to make sending intent", String.format("%d servers processed", processed));
        if (processed > 0) {
            result = new ArrayList<>();
            // The folder is listed again after the export because the export writes into the same
            // path that exportFolder names.
            for (File file : exportFolder.listFiles()) {
                // The authority is the package name plus ".fileprovider" and has to match the
                // provider declared in the manifest, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(
                        RemotixApp.getInstanceWeak(),
                        RemotixApp.getInstanceWeak().getPackageName() + ".fileprovider",
                        file);
                result.add(uri);
                MemLog.d("exported and packed to uri", file.getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Builds the launch intent for the browser chosen by currentFileBrowser. The built-in dialog
     * starts at the external storage root in folder-selection mode, with a title naming the
     * .rxserver extension.
     */
    private static Intent getIntent() {
        Intent intent = null;
        switch (currentFileBrowser()) {
            case remotixBuiltIn:
                intent = new Intent(RemotixApp.getInstanceWeak(), FileDialog.class);
                intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
                intent.putExtra("SELECTION_MODE", FileDialog.MODE_SELECT_FOLDER);
                intent.putExtra("DIALOG_TITLE", NLocalized.localize("Select folder with Remotix (*" + SERVER_FILE_EXTENSION + ") files"));
                break;
            case androidStorageFramework:
                intent = INTENT_SAF;
                break;
            case esFileManager:
                intent = INTENT_ES_FILE_MANAGER_PICK_DIR;
                intent.putExtra("com.estrongs.intent.extra.TITLE",NLocalized.localize("Select folder with Remotix (*" + SERVER_FILE_EXTENSION + ") files"));
                break;
        }
        return intent;
    }

    /**
     * Returns true when the request code belongs to this helper and the chooser returned
     * RESULT_OK. A cancelled chooser gives false after a toast, and any other request code gives
     * false with nothing done. Every handled code ends in a toast, either the processed count or
     * "No folder selected".
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result;
        switch (requestCode) {
            case REQUEST_FOLDER_PATH_LOAD:
            case REQUEST_FOLDER_PATH_SAVE:
                result = true;
                if (resultCode == Activity.RESULT_OK) {
                    String path = null;
                    DocumentFile dir_SAF = null;
                    // Each browser reports the folder differently: the built-in dialog uses the
                    // RESULT_PATH extra, the Storage Access Framework returns a tree URI wrapped
                    // here as a DocumentFile, and the third-party picker returns a URI whose path
                    // is used.
                    switch (currentFileBrowser()) {
                        case remotixBuiltIn:
                            path = data.getStringExtra("RESULT_PATH");
                            break;
                        case androidStorageFramework:
                            dir_SAF = DocumentFile.fromTreeUri(RemotixApp.getInstanceWeak(), data.getData());
                            MemLog.d("ExportHelper", "Got SAF dir " + dir_SAF.getUri().getPath());
                            break;
                        case esFileManager:
                            path = data.getData().getPath();
                            break;
                    }
                    // Work goes ahead only with a non-empty path or a document tree. For example,
                    // an empty RESULT_PATH shows "No folder selected" while the method still
                    // returns true.
                    if ((path != null && !path.isEmpty()) || dir_SAF != null) {
                        int processed = 0;
                        if (requestCode == REQUEST_FOLDER_PATH_SAVE) {
                            switch (currentFileBrowser()) {
                                case remotixBuiltIn:
                                case esFileManager:
                                    MemLog.d("ExportFragment", "Path for export " + path);
                                    processed = ServerListWrapper.getServerList().exportRemotixServers(NString.stringWithJString(path), null);
                                    break;
                                case androidStorageFramework:
                                    // A document tree has no file path, so servers are exported
                                    // into a dictionary of name keys to serialized bytes, and each
                                    // entry is written as the name plus ".rxserver".
                                    final NDictionary serverMAP = ServerListWrapper.getServerList().exportRemotixServersToDict(null);
                                    NDictionaryEnumerator keyEnumerator = serverMAP.keyEnumerator();
                                    // The first key is fetched before the loop, and each pass
                                    // fetches the next one at its end; a null key ends the loop.
                                    NObject key = keyEnumerator.nextObject();
                                    if (dir_SAF.canWrite()) {
                                        ContentResolver resolver = RemotixApp.getInstanceWeak().getContentResolver();
                                        while (key != null) {
                                            // Keys that are not NString are skipped and not
                                            // counted.
                                            if (key instanceof NString) {
                                                final String serverName = ((NString) key).jString() + SERVER_FILE_EXTENSION;
                                                final NData serverNData = (NData) serverMAP.objectForKey(key);
                                                final byte[] serverBytes = serverNData.jByteArray();
                                                try {
                                                    // An existing file with the same name is removed
                                                    // first, because createFile on a document tree may
                                                    // otherwise add a renamed copy instead of replacing
                                                    // the file.
                                                    DocumentFile existed = dir_SAF.findFile(serverName);
                                                    if (existed != null) {
                                                        existed.delete();
                                                    }
                                                    DocumentFile to = dir_SAF.createFile("application/octet-stream", serverName);
                                                    if (to != null && to.canWrite()) {
                                                        try (OutputStream outputStream = resolver.openOutputStream(to.getUri())) {
                                                            outputStream.write(serverBytes);
                                                            outputStream.flush();
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                // Counted once for each name key, whether or not the
                                                // write above succeeded.
                                                processed++;
                                            }
                                            key = keyEnumerator.nextObject();
                                        }
                                    } else {
                                        Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized.localize("No write access", "[droid] file selector"), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        } else {
                            if (requestCode == REQUEST_FOLDER_PATH_LOAD) {
                                switch (currentFileBrowser()) {
                                    case remotixBuiltIn:
                                    case esFileManager:
                                        MemLog.d("ExportFragment", "Path for import " + path);
                                        processed = ServerListWrapper.getServerList().importRemotixServers(NString.stringWithJString(path));
                                        break;
                                    case androidStorageFramework:
                                        if (dir_SAF.canRead()) {
                                            ContentResolver resolver = RemotixApp.getInstanceWeak().getContentResolver();
                                            // Only readable files whose names end in ".rxserver"
                                            // are imported, each read whole into memory and passed
                                            // to importRemotixServer on its own.
                                            for (DocumentFile file : dir_SAF.listFiles()) {
                                                if (file.canRead() && file.getName().endsWith(SERVER_FILE_EXTENSION)) {
                                                    try (InputStream inputStream = resolver.openInputStream(file.getUri())) {
                                                        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                                                        byte[] tmpArray = new byte[1024];
                                                        int tmpArrayUsed = 0;
                                                        // read returns -1 at end of stream and otherwise the
                                                        // number of valid bytes in tmpArray; a 2500-byte
                                                        // file arrives as chunks of 1024, 1024 and 452.
                                                        while ((tmpArrayUsed = inputStream.read(tmpArray, 0, tmpArray.length)) != -1) {
                                                            arrayOutputStream.write(tmpArray, 0, tmpArrayUsed);
                                                        }
                                                        arrayOutputStream.flush();
                                                        byte[] byteArray = arrayOutputStream.toByteArray();
                                                        NData server = NData.dataWithByteArray(byteArray);
                                                        int nResult = ServerListWrapper.getServerList().importRemotixServer(server);
                                                        // Only a result of 0 counts as a successful import.
                                                        if (nResult == 0) {
                                                            processed++;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized.localize("No read access", "[droid] file selector"), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        }
                        // The localized format gets the count, giving text such as "3 servers
                        // processed"; this toast also shows when nothing could be written or read.
                        Toast.makeText(RemotixApp.getInstanceWeak(), String.format(NLocalized.localize("%d servers processed"), processed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized.localize("No folder selected", "[droid] file selector"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized.localize("No folder selected", "[droid] file selector"), Toast.LENGTH_SHORT).show();
                    result = false;
                }
                break;
            default:
                result = false;
        }
        return result;
    }

}
