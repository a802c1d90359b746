/*
 * Opens VideoGallery on a temporary folder and checks what it lists, what its multi-choice actions
 * do to the files, how it plays a video, when it shows an interstitial ad, and that it refuses to
 * run while the recorder service is running. Storage permissions are granted before each test, and
 * the folder reaches the screen as the video_folder extra. Actions are fired through the list's
 * own multi-choice listener. Ads are counted from Tracker log lines, and the test fill flag is
 * cleared after each test.
 */
package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.android.gms.ads.MobileAds;
import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.ads.SessionManager;
import com.jalrito.hidden.recorder.service.HvrService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryTest {

    /**
     * A fresh empty folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The fill flag is set through a static call, so clearing it keeps a filled ad from
        // reaching the next test.
        MobileAds.setFillForTests(false);
    }

    /**
     * Idles after setup, so work the gallery posts while loading has run before the list is read.
     */
    private VideoGallery open() {
        Intent intent = new Intent(application, VideoGallery.class).putExtra("video_folder", folder.getRoot().getAbsolutePath());
        VideoGallery gallery = Robolectric.buildActivity(VideoGallery.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * Item names in adapter order, joined by single spaces, so split(" ")[0] gives the first row.
     */
    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += ((VideoGallery.VideoItem) list.getAdapter().getItem(i)).name + " ";
        }
        return names.trim();
    }

    /**
     * Checking a row makes the list start its action mode. The listener and the mode are private
     * fields of AbsListView, read by reflection, and the action arrives as a fake menu item that
     * carries the menu id. This relies on the list being in modal multi-choice mode.
     */
    private static void act(ListView list, int position, int action) {
        list.setItemChecked(position, true);
        AbsListView.MultiChoiceModeListener listener = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        listener.onActionItemClicked(mode, new RoboMenuItem(action));
    }

    @Test
    public void listsVideosAndHidesShowsDeletesThem() throws Exception {
        // Of these four entries, only the plain and the hidden video file are listed; the text
        // file and the folder named like a video are left out.
        folder.newFile("a.mp4");
        folder.newFile("b.mp4.hidden");
        folder.newFile("notes.txt");
        folder.newFolder("sub.mp4");
        ListView list = open().findViewById(R.id.ListView);
        assertEquals(2, list.getAdapter().getCount());
        // The sort order is not assumed; the first row's name is read back instead.
        String name0 = names(list).split(" ")[0];

        // Hiding renames the file to its name plus .hidden, unless it already ends that way; the
        // row stays first.
        act(list, 0, R.id.hide);
        assertTrue(new File(folder.getRoot(), name0.endsWith(".hidden") ? name0 : name0 + ".hidden").exists());
        assertEquals(name0.endsWith(".hidden") ? name0 : name0 + ".hidden", names(list).split(" ")[0]);

        act(list, 0, R.id.show);
        String shown = names(list).split(" ")[0];
        assertFalse(shown.endsWith(".hidden"));
        assertTrue(new File(folder.getRoot(), shown).exists());

        // Deleting removes the file, leaving one row; the folder keeps three entries: the other
        // video, notes.txt and sub.mp4.
        act(list, 0, R.id.delete);
        assertFalse(new File(folder.getRoot(), shown).exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(3, folder.getRoot().list().length);
    }

    @Test
    public void playsInPlayerOrAsksForOne() throws Exception {
        File video = folder.newFile("a.mp4");
        VideoGallery gallery = open();
        ListView list = gallery.findViewById(R.id.ListView);
        // A row click opens the file with ACTION_VIEW, with its path as data and video/mp4 as
        // type.
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video.getAbsolutePath(), play.getData().getPath());
        assertEquals("video/mp4", play.getType());

        // With activity checking on, Robolectric throws ActivityNotFoundException when nothing
        // resolves an intent; here that ends in the please_install_media_player toast.
        shadowOf(application).checkActivities(true);
        list.performItemClick(null, 0, 0);
        assertEquals(application.getString(R.string.please_install_media_player), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts Tracker log hits whose event category is Ads, the form trackEvent logs in
     * MainApplicationTest.
     */
    private static int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            shown += item.msg.contains("&ec=Ads") ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void interstitialAfterPlayerOnlyWhenLoadedAndNoAdSession() throws Exception {
        SessionManager session = new SessionManager(application);
        VideoGallery gallery = open();
        // Request code 125 is the return from the player; with no ad filled, no ad is shown.
        shadowOf(gallery).callOnActivityResult(125, 0, null);
        assertEquals(0, adsShown());

        // With a filled ad, the next return shows one and starts an ad session. After the looper
        // runs, a further return shows none while that session lasts.
        MobileAds.setFillForTests(true);
        gallery = open();
        shadowOf(gallery).callOnActivityResult(125, 0, null);
        assertEquals(1, adsShown());
        assertTrue(session.isAdSessionActive());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gallery).callOnActivityResult(125, 0, null);
        assertEquals(1, adsShown());
    }

    @Test
    public void refusedWhileRecording() {
        // A RunningServiceInfo for HvrService makes the recorder look active to the gallery
        // through ActivityManager.
        ActivityManager.RunningServiceInfo recorder = new ActivityManager.RunningServiceInfo();
        recorder.service = new ComponentName(application, HvrService.class);
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(recorder));
        VideoGallery gallery = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(application.getString(R.string.message_recode), shadowOf(dialog).getMessage());
        // The list never gets an adapter, and confirming the message_recode dialog finishes the
        // gallery.
        assertNull(((ListView) gallery.findViewById(R.id.ListView)).getAdapter());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }
}
