/*
 * Runs one activation request. onPreExecute shows the progress dialog on the UI thread.
 * doInBackground posts the saved key and the device identifiers to the variant's activation URL
 * with OkHttp and turns the reply body into an activationStatus. onPostExecute clears the
 * activation dialog and passes the status to KeyActivationManager. A reply that is unmatched,
 * unparsable or not successful, or any exception during the call, becomes NetFail.
 */
package com.evnezo.android.remotix.Activation;

import android.os.AsyncTask;

import com.evnezo.NModules.DeviceInfo.NDeviceInfo;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.crashreporter.MemLog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class KeyActivationTask extends AsyncTask<Void, Void, Void> {
    /**
     * The numbers serve both as the server's reply codes and as what KeyActivationManager stores;
     * Clean (10) is the local default when nothing is stored, and NetFail (11) is what this task
     * records when the exchange fails.
     */
    enum activationStatus {
        ActivationFail(-1), Activated(0), InvalidKey(1), AlreadyActivated(2),
        Reactivated(3), NotActivated(4), Clean(10), NetFail(11);

        private int value;

        activationStatus(int value )
        {
            this.value = value;
        }

        public int getValue()
        {
            return value ;
        }

        /**
         * This does a linear search over the constants and returns null for an unknown value; both
         * callers replace that null with a fallback.
         */
        public static activationStatus findByValue(int value)
        {
            for (activationStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * The field stays null until doInBackground sets it, and onPostExecute reports only a non-null
     * status.
     */
    private activationStatus status = null;

    @Override
    protected Void doInBackground(Void... voids) {
        String activation_key = KeyActivationManager.getUsedActivationKey();
        // Only the key length is logged, so the key itself never appears in the log.
        MemLog.d("Activation try key ", String.format("[%d chars]", activation_key.length()));

        RequestBody body;
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // When the key is empty the form carries only the two hardware fields.
        if (!activation_key.isEmpty()) {
            formBodyBuilder.add("key", activation_key);
        }

        String uid = NDeviceInfo.deviceInfo().deviceUID().jString();
        String hwInfo = NDeviceInfo.deviceInfo().deviceInfoString().jString();

        MemLog.d("Activation try key ", String.format("UID[%s] INFO[%s]", uid, hwInfo));

        formBodyBuilder.add("hardware-id", uid);
        formBodyBuilder.add("hardware-info", hwInfo);

        body = formBodyBuilder.build();

        String url = KeyActivationManager.getActivationURL();
        Request req = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        OkHttpClient httpclient = new OkHttpClient();
        try {
            Response response = httpclient.newCall(req).execute();
            if (response.isSuccessful()) {
                String responseS = response.body().string();
                // The body must be a bare integer such as "0"; a trailing newline or any other
                // text makes parseInt throw, and the catch turns that into NetFail.
                Integer respI = Integer.parseInt(responseS);

                this.status = activationStatus.findByValue(respI);
                if (this.status == null)
                    this.status = activationStatus.NetFail;

                MemLog.d("Activation got response", this.status.name());

            } else {
                // an unsuccessful HTTP response is treated as a network failure
                this.status = activationStatus.NetFail;
            }
        } catch (Exception e) {
            this.status = activationStatus.NetFail;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        ActivationDialogStore.showActivatingProcess();
    }

    @Override
    protected void onPostExecute(Void unused) {
        // This runs on the UI thread and removes the progress dialog before the status is
        // reported, so the next dialog or startup step starts with that layer empty.
        DialogTools.removeDialogOfKind(DialogStore.dialogLayers.activation);

        if (this.status != null) {
            KeyActivationManager.updateActivationStatusAndContinue(this.status);
        }
    }
}
