package com.evnezo.android.remotix;

import android.support.v4.app.FragmentActivity;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The full product with key activation (application id com.evnezo.android.remotix_keys, run by build/test-products.sh). */
@RunWith(RobolectricTestRunner.class)
public class ProductKeysTest {
    private static GenericDialogFragment activation(FragmentActivity activity, String title) {
        VncHarness.waitFor(() -> {
            GenericDialogFragment d = (GenericDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(DialogStore.dialogLayers.activation.tag);
            return d != null && title.equals(d.dialogHeader.getText().toString());
        });
        return (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogStore.dialogLayers.activation.tag);
    }

    @Test
    public void activationAsksForAKeyAndRefusesIt() throws Exception {
        FragmentActivity main = AppStart.launch();
        // the server, asked without a key, answers "not activated": the app asks for one
        GenericDialogFragment ask = activation(main, "Activation");
        assertEquals("Enter key", ask.dialogEditTextLayout1.getHint().toString());

        // an empty key is sent as none: asked again
        ask.dialogButton3.performClick();
        ask = activation(main, "Activation");

        ask.dialogEditText1.setText("ABCD-1234");
        ask.dialogButton3.performClick();
        assertEquals("Invalid activation key.", activation(main, "Error").dialogMessage.getText().toString());
        assertFalse(TaskManager.done());
    }
}
