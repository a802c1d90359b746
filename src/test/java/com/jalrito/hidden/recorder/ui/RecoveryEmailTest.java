package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecoveryEmailTest {

    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    // As the lock screen opens it once a new password is confirmed.
    private static RecoveryEmail afterNewPassword() {
        Intent intent = new Intent().putExtra("INTENT_LOCK_MODE", "INIT_PASSWORD");
        return Robolectric.buildActivity(RecoveryEmail.class, intent).setup().get();
    }

    private static String startedClass(RecoveryEmail recovery) {
        return shadowOf(recovery).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void picksGoogleAccountStoresItAndOpensMain() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("other@b.example", "com.example"));
        shadowOf(accounts).addAccount(new Account("me@b.example", "com.google"));
        RecoveryEmail recovery = afterNewPassword();
        ListView list = (ListView) recovery.findViewById(R.id.list_registered_emails);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        recovery.findViewById(R.id.fab).performClick();
        assertEquals("me@b.example", prefs.getEmailRecoveryPassword());
        assertEquals(MainActivity.class.getName(), startedClass(recovery));
        assertTrue(recovery.isFinishing());
    }

    @Test
    public void emptyOrMalformedAddressShowsErrorAndStoresNothing() {
        RecoveryEmail recovery = afterNewPassword();
        EditText email = (EditText) recovery.findViewById(R.id.email);
        for (String address : new String[]{" ", "me@", "me b@example.org"}) {
            email.setText(address);
            recovery.findViewById(R.id.fab).performClick();
            assertEquals(recovery.getString(R.string.err_msg_email),
                    String.valueOf(((TextInputLayout) recovery.findViewById(R.id.input_layout_email)).getError()));
        }
        assertEquals("", prefs.getEmailRecoveryPassword());
        assertFalse(recovery.isFinishing());
    }

    @Test
    public void skipOpensMainWithoutStoring() {
        RecoveryEmail recovery = afterNewPassword();
        assertTrue(shadowOf(recovery).clickMenuItem(R.id.action_skip));
        assertEquals(MainActivity.class.getName(), startedClass(recovery));
        assertEquals("", prefs.getEmailRecoveryPassword());
    }

    @Test
    public void settingsEntryToastsEmailUpdatedAndReturns124() {
        prefs.setPasswordProtection(true);
        prefs.setPassword("4711");
        prefs.setEmailRecoveryPassword("old@b.example");
        Intent intent = LockScreenActivityTest.fromSettings("recovery_email");
        RecoveryEmail recovery = Robolectric.buildActivity(RecoveryEmail.class, intent).setup().get();
        EditText email = (EditText) recovery.findViewById(R.id.email);
        assertEquals("old@b.example", email.getText().toString());
        assertNull(shadowOf(recovery).getOptionsMenu().findItem(R.id.action_skip));
        email.setText(" new@b.example ");
        recovery.findViewById(R.id.fab).performClick();
        assertEquals("new@b.example", prefs.getEmailRecoveryPassword());
        assertEquals(recovery.getString(R.string.email_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(124, shadowOf(recovery).getResultCode());
        assertTrue(recovery.isFinishing());
    }
}
