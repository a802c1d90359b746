package com.jalrito.utilscommon.kts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrito.hidden.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppActivityTest {

    private RecommendAppActivity activity;

    private RecyclerView open() {
        activity = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    // Waits for the server's answer (or the failure's Snackbar), then lays the list out
    private void await(RecyclerView recycler) throws InterruptedException {
        for (int i = 0; i < 2000 && recycler.getAdapter() == null && activity.findViewById(android.support.design.R.id.snackbar_action) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static List<String> titles(RecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsTheServersAppsButThisAndInstalledOnesThenShowsTheCachedList() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.weather";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        RecyclerView recycler = open();
        await(recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Quick Notes", "Torch"), titles(recycler));
        ImageView banner = recycler.getChildAt(0).findViewById(R.id.banner);
        // Glide fetches and decodes the banner off the main thread, then posts it back
        for (int i = 0; i < 500 && banner.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(banner.getDrawable());
        recycler.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.torch", shadowOf(activity).getNextStartedActivity().getDataString());

        // listed at once from the cache, without a request
        recycler = open();
        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    @Test
    public void serverOutOfReachGivesTheRetrySnackbar() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // every http request goes through a proxy port nothing listens on
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        RecyclerView recycler;
        try {
            recycler = open();
            await(recycler);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(activity.getString(R.string.network_disconnected),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        await(recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("Quick Notes", titles(recycler).get(0));
    }
}
