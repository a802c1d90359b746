/*
 * Application class that sets up ads, ACRA crash reporting, the theme manager and the locale at
 * process start. It also sends Google Analytics screen, exception and event hits. ACRA reads its
 * settings from the ReportsCrashes annotation: a dialog on crash and the last 500 logcat lines
 * with timestamps. Trackers are created on first use per TrackerType and cached; all three
 * tracking methods use APP_TRACKER.
 */
package com.jalrito.utilscommon;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.manager.AdManager;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "https://collector.tracepot.com/YOUR_TRACEPOT_ID",
        mode = ReportingInteractionMode.DIALOG,
        resDialogIcon = android.R.drawable.ic_dialog_alert,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogText = R.string.crash_dialog_text,
        resDialogOkToast = R.string.crash_thank_you,
        logcatArguments = { "-t", "500", "-v", "time" })
public class MainApplication extends Application {


    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    // Cache of trackers, accessed only inside the synchronized getTracker.
    HashMap<TrackerType, Tracker> trackers = new HashMap<>();


    AdManager adManager;
    public void onCreate()
    {
        super.onCreate();
        // Initialize the AdManager
         adManager = new AdManager(this.getApplicationContext());
        // Runs before ACRA.init, so exceptions thrown during ad setup happen before crash
        // reporting is set up.
        adManager.initialize();

        //Setup ACRA
        ACRA.init(this);

        //Initialize ThemeManager
        ThemeManager themeHelper = ThemeManager.initialize(this.getApplicationContext());

        // Change the app level locale
        themeHelper.applyLocale(this.getBaseContext());

    }

    // Synchronized so that concurrent first calls create one tracker per type. Every type is built
    // with the same tracking id.
    synchronized  Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    //** Which screen are we in?
    public void trackScreen(String screenName) {

        // The screen name is set on the shared tracker, so later hits from it carry this name too.
        Tracker t = getTracker(MainApplication.TrackerType.APP_TRACKER);

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    //** Report an exception
    public void trackException(String errorMessage) {
        // Exceptions are always sent as non-fatal.
        getTracker(MainApplication.TrackerType.APP_TRACKER).send(new HitBuilders.ExceptionBuilder()
                .setDescription(errorMessage)
                .setFatal(false)
                .build());

    }

    //** What is the user doing right now?
    public void trackEvent(String category, String event) {
        // The event string becomes the action, under the given category.
        getTracker(MainApplication.TrackerType.APP_TRACKER).send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(event)
                        .build());

    }


}
