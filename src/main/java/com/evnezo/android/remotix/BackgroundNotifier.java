/*
 * A service that, when started with an intent, moves itself into the foreground with an ongoing
 * "on pause" notification whose tap opens a viewer activity. When started with a null intent it
 * instead leaves the foreground and stops. The notification's target activity and title are chosen
 * from substrings of the package name.
 */
package com.evnezo.android.remotix;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.evnezo.android.NLocalized;
import com.evnezo.android.kiosk.KioskViewer;

public class BackgroundNotifier extends Service {
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    int ret = 0;
    if (intent == null) {
      stopForeground(true);
      stopSelf();
    } else {
      goForeground();
      ret = super.onStartCommand(intent, flags, startId);
    }
    return ret;
  }

  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  /**
   * Fixed id for the foreground notification, so repeated starts replace the same notification
   * rather than adding one.
   */
  private final int MY_N_ID = 38239;

  private void goForeground() {
    Context application = RemotixApp.getInstanceWeak();
    String packageName = null;
    if (application != null)
      packageName = application.getPackageName();
    // The fallback contains the first-checked substring, so an unknown package opens Viewer and
    // gets that title.
    if (packageName == null || packageName.isEmpty())
      packageName = "remotix";

    Intent startIntent;
    if (packageName.contains("remotix")) {
      startIntent = new Intent(this, Viewer.class);
    } else {
      startIntent = new Intent(this, KioskViewer.class);
    }

    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, startIntent, 0);

    String msg = NLocalized.localize("App is on pause");
    // The checks are ordered, so a name matching both the first substring and "kiosk" gets the
    // first title, and one matching none keeps the generic title.
    if (packageName.contains("remotix")) {
      msg = NLocalized.localize("Remotix is on pause");
    } else if (packageName.contains("kiosk") || packageName.contains("tempus")) {
      msg = NLocalized.localize("Kiosk is on pause");
    }

    String submsg = NLocalized.localize("Tap here to resume");

    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_notification_pause)
                    .setContentTitle(msg)
                    .setContentText(submsg);
    mBuilder.setContentIntent(contentIntent);
    mBuilder.setShowWhen(false);
    mBuilder.setOngoing(true);
    mBuilder.setAutoCancel(true);
    mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    startForeground(MY_N_ID, mBuilder.build());
  }
}
