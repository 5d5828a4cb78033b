/*
 * Captures the current remote screen to a PNG file and announces it. saveAndPublishAsync starts an
 * AsyncTask whose background step checks for a connection thread, resolves the output folder with
 * findFolder, copies the framebuffer bitmap under its lock and writes it with compressAndSave,
 * then hands the path and file name to publish. publish posts a notification with a preview and
 * open, share and delete actions, and shows a toast over a tracked Viewer. The output folder is
 * cached in a static field shared by every capture, and hideNotification removes the notification
 * by the same fixed id.
 */
package com.evnezo.android.remotix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NIntSize;
import com.evnezo.NGraphics.NBitmap;
import com.evnezo.android.NLocalized;
import com.evnezo.remotix.client.framebuffer.RFBFramebuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

abstract class ScreenshotSteward {

    /**
     * Folder name placed under the public Pictures directory, or under the external storage root
     * as a fallback.
     */
    final private static String sRXPicturesFolderName = "RXScreenshots";
    /**
     * Cached output folder: null until findFolder first succeeds, and reset by findFolder when the
     * directory no longer exists.
     */
    private static File sRXPicturesFolder = null;

    /**
     * Runs on the AsyncTask worker thread and does nothing if the app instance can no longer be
     * reached. Every post uses NOTIFICATION_ID, so a new screenshot replaces the previous
     * notification instead of adding another one.
     */
    private static void publish(String filePath, String fileName) {
        final Context context = RemotixApp.getInstanceWeak();
        if (context == null) return;

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon_notification_screenshot)
                        .setContentTitle(NLocalized.localize("Screenshot captured", "[droid] screenshot notification"))
                        .setContentText(fileName);

        // The request codes tell the open, share and delete actions apart inside
        // ScreenshotSteward's reactor activity.
        final PendingIntent showPendingIntent = ScreenshotSteward.getPendingIntent(context, ScreenshotReactor.CODE_OPEN, filePath, fileName);
        mBuilder.setContentIntent(showPendingIntent);

        mBuilder.setWhen(Calendar.getInstance().getTimeInMillis());
        mBuilder.setShowWhen(true);
        mBuilder.setOngoing(false);
        // With auto-cancel off, tapping the notification or one of its actions leaves it shown;
        // hideNotification is what removes it.
        mBuilder.setAutoCancel(false);

        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The preview is decoded back from the saved file, so it shows exactly what was written to
        // disk.
        Bitmap screenshotBitmap = BitmapFactory.decodeFile(filePath);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(screenshotBitmap);
        bigPictureStyle.setSummaryText(fileName);
        mBuilder.setStyle(bigPictureStyle);

        // Share action
        mBuilder.addAction(
                android.R.drawable.ic_menu_share,
                NLocalized.localize("Share", "[droid] screenshot notification"),
                ScreenshotSteward.getPendingIntent(context, ScreenshotReactor.CODE_SHARE, filePath, fileName));

        // Delete action
        mBuilder.addAction(
                android.R.drawable.ic_menu_delete,
                NLocalized.localize("Delete", "[droid] screenshot notification"),
                ScreenshotSteward.getPendingIntent(context, ScreenshotReactor.CODE_DELETE, filePath, fileName));

        final NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());

        // Make toast
        final Viewer viewer = ActivityTracker.getActivityOfType(Viewer.class);
        if (viewer != null) {
            // publish runs off the main thread, so the toast is posted to the viewer's UI thread;
            // when no Viewer is tracked, only the notification appears.
            viewer.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(viewer, NLocalized.localize("Screenshot captured", "[droid] screenshot toast"), Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    /**
     * All three PendingIntents use request code 0, and PendingIntent matching ignores extras, so
     * the action string (file name followed by the code) is what keeps open, share and delete from
     * resolving to one shared intent with the first one's extras. The reactor reads extra_code to
     * pick the action and extra_path to find the file.
     */
    private static PendingIntent getPendingIntent(Context context, int code, String path, String name) {
        Intent intent = new Intent(context, ScreenshotReactor.class);
        intent.putExtra("extra_path", path);
        intent.putExtra("extra_code", code);
        intent.setAction(String.format("%s%d", name, code));
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private static class background extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Without a dispatcher thread the task ends here, with no file and no notification.
            if (!Dispatcher.shared().isThereThread()) return null;

            // A false result means neither storage location could be found or created.
            if (!findFolder()) return null;

            String[] thisScreenshot = null;

            // Compress the framebuffer bitmap in Java; the other branch compresses natively
            boolean compress_in_java = true;
            if (compress_in_java) {

                RFBFramebuffer framebuffer = null;
                // The RFB connection is used if present, otherwise RDP; with neither, jBitmap
                // stays null and compressAndSave returns null.
                if (Dispatcher.shared().jConnection().nConnectionRFB() != null)
                    framebuffer = Dispatcher.shared().jConnection().nConnectionRFB().framebuffer();
                else if (Dispatcher.shared().jConnection().nConnectionRDP() != null)
                    framebuffer = Dispatcher.shared().jConnection().nConnectionRDP().framebuffer();

                Bitmap jBitmap = null;
                if (framebuffer != null) {
                    // Only a copy of the bitmap is taken under the lock; compression happens after
                    // unlock.
                    framebuffer.lock();

                    final NBitmap nBitmap = framebuffer.bitmap();
                    jBitmap = nBitmap.jBitmap();
                    if (jBitmap != null)
                        jBitmap = jBitmap.copy(Bitmap.Config.ARGB_8888, false);

                    framebuffer.unlock();
                }

                thisScreenshot = compressAndSave(jBitmap);
            }
            else {
                // Native path: generateThumbnail is called with a 0 by 0 size, and a null or empty
                // result aborts the capture.
                final NData screenshot = Dispatcher.shared().nConnection().generateThumbnail(new NIntSize(0,0));
                if (screenshot == null || screenshot.length() == 0)
                    return null;

                thisScreenshot = save(screenshot);
            }

            if (thisScreenshot != null) {
                // Index 0 holds the full path and index 1 the bare file name, as both save helpers
                // return them.
                publish(thisScreenshot[0], thisScreenshot[1]);
            }

            return null;
        }

    }

    static void saveAndPublishAsync () {
        new background().execute((Void[])null);
    }

    /**
     * Writes already encoded bytes under a fresh name in the cached folder. It reads
     * sRXPicturesFolder, so findFolder must have succeeded first. Returns {path, name}, or null on
     * an IO error.
     */
    private static String[] save(NData screenshot) {
        final String thisScreenshotName = genFileName();
        final String thisScreenshotPath;
        try {
            thisScreenshotPath = sRXPicturesFolder.getAbsolutePath() + File.separator + thisScreenshotName;
            final FileOutputStream stream = new FileOutputStream(thisScreenshotPath);
            byte[] fileContent = screenshot.jByteArray();
            stream.write(fileContent);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new String[]{thisScreenshotPath, thisScreenshotName};
    }

    /**
     * A null bitmap gives null without touching the disk; otherwise the result is {path, name}, or
     * null on an IO error.
     */
    private static String[] compressAndSave(Bitmap bitmap) {
        String thisScreenshotPath = null;
        String thisScreenshotName = null;

        if (bitmap != null) {
            thisScreenshotName = genFileName();
            try {
                thisScreenshotPath = sRXPicturesFolder.getAbsolutePath() + File.separator + thisScreenshotName;

                File file = new File(thisScreenshotPath);
                FileOutputStream out = new FileOutputStream(file);

                // PNG is lossless, so the encoder ignores the quality argument 0.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                out.flush();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return thisScreenshotPath != null ? new String[]{thisScreenshotPath, thisScreenshotName} : null;
    }

    /**
     * Returns true once sRXPicturesFolder names an existing directory. A cached folder that was
     * deleted is dropped and looked up again. If both mkdir attempts fail, the field still holds
     * the missing fallback folder, so the next call resets it and starts again from the Pictures
     * location.
     */
    private static boolean findFolder() {

        if (sRXPicturesFolder != null && !sRXPicturesFolder.exists()) {
            sRXPicturesFolder = null;
        }

        if (sRXPicturesFolder == null) {

            // Try to save to "/external storage/pictures/"
            File secondaryFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String secondaryScreenshotFolderPath = secondaryFolder.getAbsolutePath() + File.separator + sRXPicturesFolderName;
            sRXPicturesFolder = new File(secondaryScreenshotFolderPath);

            if (!sRXPicturesFolder.exists()) {

                // mkdir creates only the last path part, so this fails when the parent is missing
                // or cannot be written.
                if(!sRXPicturesFolder.mkdir()) {

                    // Try to save to "/external storage/"
                    secondaryFolder = Environment.getExternalStorageDirectory();
                    secondaryScreenshotFolderPath = secondaryFolder.getAbsolutePath() + File.separator + sRXPicturesFolderName;
                    sRXPicturesFolder = new File(secondaryScreenshotFolderPath);

                    if (!sRXPicturesFolder.exists() && !sRXPicturesFolder.mkdir()) {
                        // Finally we could not save screen shot
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Names have one-second resolution: two-digit year, month and day, an underscore, then hour,
     * minute and second, and .png. Two captures in the same second get the same name, and
     * FileOutputStream truncates, so the later capture overwrites the earlier file.
     */
    private static String genFileName() {
        Calendar cal = Calendar.getInstance();
        return String.format("rx_%02d%02d%02d_%02d%02d%02d",
                cal.get(Calendar.YEAR) % 100, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)) + ".png";
    }

    /**
     * Cancels the capture notification by its fixed id, and does nothing when the app instance is
     * gone.
     */
    static void hideNotification() {

        final Context context = RemotixApp.getInstanceWeak();
        if (context == null) return;

        final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(NOTIFICATION_ID);
    }

    private static final int NOTIFICATION_ID = 38240;

}
