/*
 * Boots the application under Robolectric, takes MainActivity through setup and drains the main
 * looper. It then checks the application class, the activity's registered current instance, and
 * that the server list shows at least one row.
 */
package com.evnezo.android.remotix;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppBootTest {
    @Test
    public void appBootsAndLauncherActivityShowsTheServerList() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RemotixApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks that startup posted, so that the list adapter is filled before it is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(activity, MainActivity.currentInstance());
        RecyclerView list = activity.findViewById(R.id.serverlistRecyclerView);
        assertNotNull(list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
