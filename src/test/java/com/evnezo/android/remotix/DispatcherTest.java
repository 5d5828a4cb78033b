/*
 * Each test sets up MainActivity and drains its looper first, and ends its lifecycle afterwards.
 * The dialog helper drains the looper before every lookup, so dialogs just shown or dismissed are
 * already added or removed. The tests cover picking an auth type, a dialog restored from saved
 * state being closed with Back, and settings being dropped when no connection can be created.
 */
package com.evnezo.android.remotix;

import android.os.Bundle;
import android.os.Looper;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connection start paths of the Dispatcher that need no server. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {
    /**
     * Replaced inside the restore test; tearDown destroys whichever controller is current.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private GenericDialogFragment dialog(DialogStore.dialogLayers layer) {
        shadowOf(Looper.getMainLooper()).idle();
        return (GenericDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(layer.tag);
    }

    @Test
    public void msLogonPickedFromTheAuthTypeListAsksForLoginAndPassword() {
        // Two auth type codes are offered; clicking position 1 picks the second, which must lead
        // to a login and password prompt on the same layer.
        DialogStore.showSelectAuthType(new Integer[] {2, 113});
        dialog(DialogStore.dialogLayers.connecting).dialogList.performItemClick(null, 1, 1);
        GenericDialogFragment prompt = dialog(DialogStore.dialogLayers.connecting);
        assertEquals("Enter Login & Password", prompt.dialogHeader.getText().toString());
        assertTrue(prompt.dialogEditText1.isShown() && prompt.dialogEditText2.isShown());
    }

    @Test
    public void aDialogTheSystemRestoresAfterEndingTheAppClosesOnBack() {
        DialogStore.showSelectAuthType(new Integer[] {2, 113});
        dialog(DialogStore.dialogLayers.connecting);
        Bundle state = new Bundle();
        // State is saved before destroy, so that setup(state) recreates the activity and its
        // dialog fragment as the system does on restore.
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        dialog(DialogStore.dialogLayers.connecting).getDialog().onBackPressed();
        assertNull(dialog(DialogStore.dialogLayers.connecting));
    }

    @Test
    public void aConnectionThatCannotBeCreatedLeavesNoServerSettingsBehind() {
        // Settings of the SSH type that the test expects to fail at creation; the toast and the
        // cleared stored settings are what it checks.
        RFBServerSettings settings = RFBServerSettings.settingsWithAddress(NString.stringWithJString("connectionTypeSSH"),
                NString.stringWithJString("Box"), NString.stringWithJString("127.0.0.1"));
        Dispatcher.shared().connectUsingSettings(settings);
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
        assertNull(Dispatcher.shared().getStoredSettings());
    }
}
