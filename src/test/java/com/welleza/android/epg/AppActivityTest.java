package com.welleza.android.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
    @After
    public void clear()
    {
        App.channels.clear();
        App.programs.clear();
    }

    @Test
    public void startLoadsAtOnceAndReportsServerError() throws Exception
    {
        try (ServerSocket closed = new ServerSocket(0))
        {
            System.setProperty("epg.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        final PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        final SwipeRefreshLayout pullToRefresh = activity.findViewById(R.id.main_pull_to_refresh);
        assertTrue(pullToRefresh.isRefreshing());
        assertFalse(activity.findViewById(R.id.main_search).isEnabled());

        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
        assertFalse(pullToRefresh.isRefreshing());
        assertTrue(activity.findViewById(R.id.main_search).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
