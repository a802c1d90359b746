package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.ServerRecords;
import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private LockScreenActivity lock;

    private View forgotPassword(String email, String code) {
        lock.findViewById(R.id.help_recovery_password).performClick();
        View view = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        ((EditText) view.findViewById(R.id.email_registered)).setText(email);
        ((EditText) view.findViewById(R.id.code)).setText(code);
        return view;
    }

    private void awaitToast(int text) throws InterruptedException {
        for (int i = 0; i < 2000 && !app.getString(text).equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private void tap(int... keys) {
        for (int key : keys) {
            lock.findViewById(key).performClick();
        }
    }

    @Test
    public void recoveryMailReachesTheOutboxAndOnlyItsCodeResetsThePasswordOnce() throws Exception {
        String email = "owner" + System.nanoTime() + "@mail.example";
        prefs.setPasswordProtection(true);
        prefs.setPassword("4711");
        prefs.setEmailRecoveryPassword(email);
        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        forgotPassword(email, "").findViewById(R.id.send_code).performClick();
        String mail = ServerRecords.await("outbox", "to: " + email);
        awaitToast(R.string.message_sent);
        Matcher code = Pattern.compile("Your Code is: (\\d+)").matcher(mail);
        assertTrue(mail, mail.startsWith("to: " + email + "\nsubject: Password Recovery - Hidden Video Recorder\n") && code.find());

        forgotPassword(email, code.group(1) + "0");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        awaitToast(R.string.incorrect_recovery_code);
        tap(R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.verify);
        assertEquals(app.getString(R.string.message_retry_password), ((TextView) lock.findViewById(R.id.message_enter_password)).getText().toString());

        forgotPassword(email, code.group(1));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        awaitToast(R.string.initiated_password_reset);
        tap(R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.verify);
        tap(R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.verify);
        assertEquals("1234", prefs.getPassword());
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(RecoveryEmail.class.getName(), next.getComponent().getClassName());
        assertEquals("INIT_PASSWORD", next.getStringExtra("INTENT_LOCK_MODE"));

        // the code is used up
        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        forgotPassword(email, code.group(1));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.incorrect_recovery_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongRecoveryEmailSendsNoCodeAndAMalformedOneFailsToSend() throws Exception {
        prefs.setEmailRecoveryPassword("owner@nowhere");
        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();

        forgotPassword("someone@mail.example", "").findViewById(R.id.send_code).performClick();
        assertEquals(app.getString(R.string.incorrect_recovery_email), ShadowToast.getTextOfLatestToast());

        forgotPassword("owner@nowhere", "").findViewById(R.id.send_code).performClick();
        awaitToast(R.string.failure_sending_mail);
    }
}
