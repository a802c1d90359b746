package com.jalrito.hidden.recorder.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.ServerRecords;
import com.jalrito.hidden.recorder.ShadowSSLCertificateSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSSLCertificateSocketFactory.class)
public class FeedbackTest {

    private Feedback send(String text, boolean logs) {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_body)).setText(text);
        ((CheckBox) feedback.findViewById(R.id.checkbox_logs)).setChecked(logs);
        feedback.findViewById(R.id.send).performClick();
        return feedback;
    }

    @Test
    public void feedbackWithLogsReachesTheServersAndWithoutLogsGivesAMailto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@mail.example", "com.google"));
        String text = "Zoom stops at 2x " + System.nanoTime();

        Feedback feedback = send(text, true);
        String record = ServerRecords.await("feedback", text);
        assertTrue(record, record.startsWith("from: owner@mail.example\nsubject: Feedback Hidden Video Recorder " + Build.MODEL + "\nbody: " + text));
        // Under Robolectric ACRA's collector stops at android.os.Build (an added instance field), so the
        // report holds the stack trace but not the custom data
        ServerRecords.await("crashes", "STACK_TRACE: java.lang.RuntimeException\n\tat " + Feedback.class.getName());
        assertTrue(feedback.isFinishing());
        assertEquals(app.getString(R.string.crash_thank_you_feedback), ShadowToast.getTextOfLatestToast());

        Intent chooser = shadowOf(send("1 & 2?", false)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback%40mail.example?subject=Feedback%20Hidden%20Video%20Recorder "
                + Uri.encode(Build.MODEL) + "&body=1%20%26%202%3F", mail.getDataString());
    }
}
