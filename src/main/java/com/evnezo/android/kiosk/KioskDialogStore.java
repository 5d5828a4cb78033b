/*
 * Builds the kiosk-specific dialogs on top of the shared dialog store: a master password gate in
 * front of the settings editor, a prompt shown when no settings exist, and a trial-expired notice
 * that closes the activity. Each method fills a GenericDialogModel and passes it to DialogTools,
 * which replaces any dialog already shown on the same layer.
 */
package com.evnezo.android.kiosk;

import android.text.InputType;
import android.widget.Toast;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;

public abstract class KioskDialogStore extends DialogStore{
    /**
     * masterPassword is the stored value. The typed entry is trimmed and compared with equals, so
     * case matters but surrounding spaces are ignored. On a match, the host activity is cast to
     * KioskActivity to open the editor, so it must be one. On a mismatch a toast appears and the
     * dialog stays open.
     */
    public static void showKioskMasterPasswordPrompt(final String masterPassword) {
        GenericDialogModel model = new GenericDialogModel(NLocalized.localize("Export/Import", "[droid] dialog title"), null, true);

        model.addEditText1("", NLocalized.localize("Enter password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        model.addPositiveBTN(NLocalized.localize("OK"), new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment fragment) {
                String current = fragment.dialogEditText1.getText().toString().trim();;
                if(masterPassword.equals(current)) {
                    fragment.dismiss();
                    ((KioskActivity)fragment.getActivity()).openSettingsEditorForStoredSettings();
                }
                else{
                    Toast.makeText(RemotixApp.getInstanceWeak(), NLocalized.localize("Master password is invalid"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        model.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);
        // Uses its own masterPassword layer, while the other two dialogs share the universal
        // layer.
        DialogTools.replaceDialogOfKind(model, dialogLayers.masterPassword);
    }

    public static void showNoSettings() {
        GenericDialogModel model = new GenericDialogModel(
                NLocalized.localize("Settings are empty"),
                NLocalized.localize("Please set up the settings in order to connect"),
                true
        );
        model.addPositiveBTN(NLocalized.localize("Open settings"), new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment fragment) {
                fragment.dismiss();
                // Opens the editor with null settings, the same path the settings button takes
                // when no profile is stored.
                SettingsScreenDirector.GoEdit.ServerSettings(fragment.getActivity(), null, false, false);
            }
        });
        model.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);
        DialogTools.replaceDialogOfKind(model, dialogLayers.universal);
    }

    public static void showTrialExpired() {
        GenericDialogModel model = new GenericDialogModel(
                NLocalized.localize("Warning"),
                NLocalized.localize("The trial period expired"),
                false
        );

        GenericDialogFragment.ActionListener actionListener = new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment fragment) {
                fragment.getActivity().finish();
            }
        };

        // The Exit button and cancelling the dialog run the same listener, so either one finishes
        // the hosting activity.
        model.addPositiveBTN(NLocalized.localize("Exit"), actionListener);
        model.setOnCancelListener(actionListener);
        DialogTools.replaceDialogOfKind(model, dialogLayers.universal);
    }
}
