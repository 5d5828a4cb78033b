/*
 * Builds the three activation dialogs, each placed on the activation dialog layer through
 * DialogTools.replaceDialogOfKind: an error dialog with a retry option, a key-entry prompt and a
 * progress dialog with no buttons. Try again in the error dialog reopens the key prompt. OK in the
 * prompt hands the typed key to KeyActivationManager, which saves it and starts a new activation
 * attempt. Every Exit button and every cancel finishes the hosting activity.
 */
package com.evnezo.android.remotix.Activation;

import android.text.Editable;
import android.text.InputType;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;

public abstract class ActivationDialogStore extends DialogStore {
    /**
     * KeyActivationManager.check calls this for invalid, already used or failed keys; Try again
     * goes back to the key prompt rather than resending the stored key.
     */
    public static void showActivationDialog(String message) {
        GenericDialogModel resultModel = new GenericDialogModel(NLocalized.localize("Error"), message, false);

        resultModel.addPositiveBTN(
                NLocalized.localize("Try again"),
                new GenericDialogFragment.ActionListener() {
                    @Override
                    public void onAction(GenericDialogFragment gdf) {
                        showAskActivationKey();
                    }
                }
        );

        resultModel.addNegativeBTN(
                NLocalized.localize("Exit"),
                new GenericDialogFragment.ActionListener() {
                    @Override
                    public void onAction(GenericDialogFragment gdf) {
                        gdf.getActivity().finish();
                    }
                }
        );

        resultModel.setOnCancelListener(
                new GenericDialogFragment.ActionListener() {
                    @Override
                    public void onAction(GenericDialogFragment gdf) {
                        gdf.getActivity().finish();
                    }
                }
        );

        // This is the same layer that KeyActivationTask clears in onPostExecute when its request
        // ends.
        DialogTools.replaceDialogOfKind(resultModel, dialogLayers.activation);
    }

    public static void showAskActivationKey() {
        GenericDialogModel gdf = new GenericDialogModel(NLocalized.localize("Activation"), null, false);

        // The field is prefilled with the last saved key, or with an empty string when no activity
        // is resumed or no key was saved.
        String suggestionText = KeyActivationManager.getUsedActivationKey();
        // The visible-password variation keeps the key readable while it is typed.
        gdf.addEditText1(suggestionText, NLocalized.localize("Enter key"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        gdf.addPositiveBTN(
                NLocalized.localize("OK"),
                new GenericDialogFragment.ActionListener() {
                    @Override
                    public void onAction(GenericDialogFragment gdf) {
                        Editable etext = gdf.dialogEditText1.getText();
                        // A null Editable becomes an empty string, so an empty key is still saved
                        // and sent; KeyActivationTask then leaves the key field out of the form.
                        String text = etext == null ? "" : etext.toString();
                        // The prompt is dismissed before the attempt starts, and the task's
                        // onPreExecute then puts the progress dialog on the same layer.
                        gdf.dismiss();

                        KeyActivationManager.updateUsedActivationKeyAndTryActivate(text);
                    }
                }
        );

        gdf.addNegativeBTN(
                NLocalized.localize("Exit"),
                new GenericDialogFragment.ActionListener() {
                    @Override
                    public void onAction(GenericDialogFragment gdf) {
                        gdf.getActivity().finish();
                    }
                }
        );

        gdf.setOnCancelListener(
                new GenericDialogFragment.ActionListener() {
                    @Override
                    public void onAction(GenericDialogFragment gdf) {
                        gdf.getActivity().finish();
                    }
                }
        );

        DialogTools.replaceDialogOfKind(gdf, dialogLayers.activation);
    }

    /**
     * KeyActivationTask.onPreExecute shows this while the request runs; with no buttons,
     * cancelling is the only way out before onPostExecute removes it, and cancelling finishes the
     * activity.
     */
    public static void showActivatingProcess() {
        GenericDialogModel resultModel = new GenericDialogModel(NLocalized.localize("Connecting to activation server..."), null, false);

        resultModel.setOnCancelListener(
                new GenericDialogFragment.ActionListener() {
                    @Override
                    public void onAction(GenericDialogFragment gdf) {
                        gdf.getActivity().finish();
                    }
                }
        );

        DialogTools.replaceDialogOfKind(resultModel, dialogLayers.activation);
    }
}
