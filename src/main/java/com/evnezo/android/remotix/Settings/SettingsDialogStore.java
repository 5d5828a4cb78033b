/*
 * Builds the dialogs used to edit a single setting. Each method creates a GenericDialogModel with
 * a caption and one input, either a text field or a list. It adds an OK button wired to the
 * caller's listener and a Cancel button that only closes the dialog. It then hands the model to
 * DialogTools.replaceDialogOfKind on the setting_editor layer.
 */
package com.evnezo.android.remotix.Settings;

import android.text.InputType;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.MasterPassword;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;

public class SettingsDialogStore extends DialogStore {


    /**
     * editType is a set of android.text.InputType flags passed to the text field; text prefills
     * the field, and hint is shown while it is empty.
     */
    public static void showEditLine(String title, String text, String hint, int editType, GenericDialogFragment.ActionListener okClickListener) {
        GenericDialogModel model = new GenericDialogModel(title, null, true);
        model.addEditText1(text, hint, editType);

        model.addPositiveBTN(NLocalized.localize("OK"), okClickListener);
        model.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(model, DialogStore.dialogLayers.setting_editor);
    }

    /**
     * Prefills the field with the current MasterPassword.get() value. The password input variation
     * makes the field mask the typed text.
     */
    public static void showEditMasterPassword(GenericDialogFragment.ActionListener okClickListener) {
        GenericDialogModel model = new GenericDialogModel(NLocalized.localize("Enter master password"), null, true);
        String masterPassword = MasterPassword.get();
        model.addEditText1(masterPassword, NLocalized.localize("Password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        model.addPositiveBTN(NLocalized.localize("OK"), okClickListener);
        model.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(model, DialogStore.dialogLayers.setting_editor);
    }


    /**
     * selector sets how entries in the list can be chosen; reading the choice is left to
     * okClickListener.
     */
    public static void showList(String caption, ListEntry[] list, GenericDialogModel.choiceType selector, GenericDialogFragment.ActionListener okClickListener) {
        GenericDialogModel model = new GenericDialogModel(caption, null, true);
        model.setList(list, selector, null);

        model.addPositiveBTN(NLocalized.localize("OK"), okClickListener);
        model.addNegativeBTN(NLocalized.localize("Cancel"), mJustCloseDialog);

        DialogTools.replaceDialogOfKind(model, DialogStore.dialogLayers.setting_editor);
    }

}
