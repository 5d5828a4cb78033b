/*
 * Launches the RDP Lite build and checks that a purchase notice comes up first, with no permission
 * requested while it shows. Closing it with its Later button must leave the main activity on
 * screen. Startup then goes on to the storage permission request with request code 1000.
 */
package com.evnezo.android.remotix;

import android.support.v4.app.FragmentActivity;

import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RDP Lite product (application id com.evnezo.android.remotix_rdp_lite, run by build/test-products.sh). */
@RunWith(RobolectricTestRunner.class)
public class ProductRdpLiteTest {
    @Test
    public void discontinuedNoticeThenTheMainScreen() throws Exception {
        FragmentActivity main = AppStart.launch();
        GenericDialogFragment notice = (GenericDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DialogStore.dialogLayers.universal.tag);
        assertEquals("Purchase Full Version", notice.dialogHeader.getText().toString());
        assertEquals("Later", notice.dialogButton1.getText().toString());
        assertNull(shadowOf(main).getLastRequestedPermission());

        // the main screen, and the startup goes on to the storage permission ask
        notice.dialogButton1.performClick();
        AppStart.settle();
        // settle lets the dismissal finish, so the notice's tag no longer finds a fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(DialogStore.dialogLayers.universal.tag));
        assertTrue(main instanceof MainActivity);
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
