/*
 * Opens RecommendAppActivity and checks the app list it fetches over HTTP. The tests cover which
 * apps it shows, that a row opens the market page, that a second opening lists apps at once, and
 * that a failed request gives a snackbar whose action retries. The request and image loading
 * finish off the main thread, so await and the banner loop poll, idling the main looper between
 * short sleeps. Failures are forced by pointing the JVM's HTTP proxy at a closed port, or at a
 * local server that always answers 500.
 */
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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppActivityTest {

    private RecommendAppActivity activity;

    /**
     * Builds a new activity on each call and keeps it in the activity field, which the other
     * helpers read.
     */
    private RecyclerView open() {
        activity = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    // Waits for the server's answer (or the failure's Snackbar), then lays the list out
    private void await(RecyclerView recycler) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 seconds, stopping as soon as an adapter is set or
        // the snackbar's action exists. The loop ends without failing, so a timeout shows up only
        // in later assertions.
        for (int i = 0; i < 2000 && recycler.getAdapter() == null && activity.findViewById(android.support.design.R.id.snackbar_action) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads only rows laid out as children, not every adapter item.
     */
    private static List<String> titles(RecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsTheServersAppsButThisAndInstalledOnesThenShowsTheCachedList() throws Exception {
        // com.example.weather is installed before the screen opens; the list then holds two apps.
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
        // Clicking the second row opens its market details link for com.example.torch.
        recycler.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.torch", shadowOf(activity).getNextStartedActivity().getDataString());

        // listed at once from the cache, without a request
        recycler = open();
        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    // Opens the screen with every http request going through a proxy at that port
    private RecyclerView openThroughProxy(int port) throws Exception {
        // System properties are global to the JVM, so they are cleared in finally. open and await
        // both run inside the try, so the request is made while the proxy is set.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            RecyclerView recycler = open();
            await(recycler);
            return recycler;
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void assertRetryOffered() {
        assertEquals(activity.getString(R.string.network_disconnected),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void serverOutOfReachGivesTheRetrySnackbar() throws Exception {
        // Binding port 0 picks a free port; closing it leaves nothing listening there, so the
        // connection to the proxy is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        RecyclerView recycler = openThroughProxy(closed.getLocalPort());
        assertRetryOffered();
        // The retry runs after the proxy properties were cleared, so it reaches the server
        // directly and fills the list, here with three apps.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        await(recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("Quick Notes", titles(recycler).get(0));
    }

    @Test
    public void errorAnswerGivesTheRetrySnackbar() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Answers every request with status 500 and no body; a length of -1 means no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        failing.start();
        try {
            // The server is stopped once the screen has reacted; the snackbar it left is checked
            // afterwards.
            openThroughProxy(failing.getAddress().getPort());
        } finally {
            failing.stop(0);
        }
        assertRetryOffered();
    }
}
