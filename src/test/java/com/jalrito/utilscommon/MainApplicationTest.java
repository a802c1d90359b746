/*
 * Checks that MainApplication reports screens and events as Tracker log lines carrying hit
 * parameters. Opening Help gives a screenview with the activity's class name, and trackEvent gives
 * an event with its category and action.
 */
package com.jalrito.utilscommon;

import static org.junit.Assert.assertTrue;

import com.jalrito.hidden.recorder.advertisement.Help;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /**
     * Message of the most recent Tracker line; with nothing logged the index becomes -1 and get
     * throws.
     */
    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void screensAndEventsAreTracked() {
        Robolectric.buildActivity(Help.class).setup();
        assertTrue(lastHit().contains("&t=screenview"));
        assertTrue(lastHit().contains("&cd=" + Help.class.getName()));

        ((MainApplication) RuntimeEnvironment.getApplication()).trackEvent("Ads", "Gallery");
        assertTrue(lastHit().contains("&t=event"));
        assertTrue(lastHit().contains("&ec=Ads"));
        assertTrue(lastHit().contains("&ea=Gallery"));
    }
}
