/*
 * Shows Firebase Cloud Messaging pushes as an in-app dialog on two paths. One is a message with a
 * notification part arriving while the service runs. The other is an activity started from an
 * intent that carries the message fields as extras. Both paths end in DialogStore.showFCMMessage
 * with a title, a body and an optional URL. Callers check an intent with testIntent before passing
 * it to processIntent.
 */
package com.evnezo.android.remotix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.crashreporter.MemLog;

import java.util.Map;

public class FCMListenerService extends FirebaseMessagingService {
    private static final String TAG = "FCMListenerService";
    private static final String KEY_FCM_FLAG = "flagFCM";
    private static final String KEY_URL = "url";
    private static final String KEY_CAPTION = "caption";
    private static final String KEY_TEXT = "text";

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        MemLog.d(TAG, "onMessageReceived");
        // onMessageReceived runs on a background thread, so the dialog work is posted to the main
        // looper; a message without a notification part shows nothing.
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            public void run() {
                MemLog.d(TAG, "onMessageReceived / ui thread");
                RemoteMessage.Notification n = message.getNotification();
                if (n != null) {
                    String url = null;
                    Map<String, String> map = message.getData();
                    if (map != null) {
                        if (map.containsKey(KEY_URL)) {
                            url = map.get(KEY_URL);
                        }
                    }
                    DialogStore.showFCMMessage(n.getTitle(),n.getBody(),url);
                }
            }
        });
    }

    public static boolean testIntent(Intent i) {
        // True only when extras exist and contain the flagFCM key; the value stored under that key
        // is never read.
        if (i.getExtras() == null) return false;
        return (i.getExtras().containsKey(KEY_FCM_FLAG));
    }

    /**
     * Expects non-null extras, which a true result from testIntent guarantees. A missing caption
     * or text becomes an empty string and a missing url stays null.
     */
    public static void processIntent(Intent i) {
        Bundle extras = i.getExtras();
        String url = null;
        if (extras.containsKey(KEY_URL)) {
            url = extras.getString(KEY_URL);
        }
        String caption = "";
        if (extras.containsKey(KEY_CAPTION)) {
            caption = extras.getString(KEY_CAPTION);
        }
        String text = "";
        if (extras.containsKey(KEY_TEXT)) {
            text = extras.getString(KEY_TEXT);
        }
        DialogStore.showFCMMessage(caption,text,url);
    }
}
