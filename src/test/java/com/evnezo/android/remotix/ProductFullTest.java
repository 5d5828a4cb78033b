/*
 * Robolectric test for the full product build. With one stored server, launching through AppStart
 * shows a licensing refusal. Tapping the server's screenshot after that leaves the same refusal in
 * place and opens no connecting dialog.
 */
package com.evnezo.android.remotix;

import android.support.v4.app.FragmentActivity;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The full product (application id com.evnezo.android.remotix, run by build/test-products.sh). */
@RunWith(RobolectricTestRunner.class)
public class ProductFullTest {
    /**
     * Finds a dialog by its layer tag; the result is null when that layer is empty.
     */
    private static GenericDialogFragment dialog(FragmentActivity activity, DialogStore.dialogLayers layer) {
        return (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(layer.tag);
    }

    @Test
    public void playLicenceIsRefusedAndAStoredServerDoesNotConnect() throws Exception {
        // The server is stored before launch, so the main list has its screenshot to tap.
        ServerListWrapper.getServerList().storeSettings(RFBServerSettings.settingsWithAddress(
                NString.stringWithJString("connectionTypeVNC"), NString.stringWithJString("Office"), NString.stringWithJString("127.0.0.1")));
        FragmentActivity main = AppStart.launch();
        String refused = "Application is not licensed. Please purchase it on Google Play";
        assertEquals(refused, dialog(main, DialogStore.dialogLayers.licensing).dialogMessage.getText().toString());

        main.findViewById(R.id.serverScreenshot).performClick();
        // Lets the tap's posted work run before the dialogs are checked.
        AppStart.settle();
        assertEquals(refused, dialog(main, DialogStore.dialogLayers.licensing).dialogMessage.getText().toString());
        // No connecting dialog means the refused licence blocked the connection.
        assertNull(dialog(main, DialogStore.dialogLayers.connecting));
    }
}
