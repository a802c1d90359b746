package com.jalrito.hidden.recorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.ads.SessionManager;
import com.jalrito.utilscommon.settings.AppPreferences;

public class SplashActivity extends Activity {

    SessionManager sessionManager;
    private AppPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new AppPreferences(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());

        // set layout view
        setContentView(R.layout.splashscreen);

        // The session is cleared and the open count incremented before shouldShowLockScreen is read, so
        // both values count for this launch.
        sessionManager.clearSession();
        prefs.incrementCountOpenApp();
        if (sessionManager.shouldShowLockScreen(prefs)) {
            // check whether the password is still the default one
            if (prefs.getPassword().equals("123")) {
                // Password protection is turned off only when shouldShowLockScreen is true and the
                // password is still "123".
                prefs.setPasswordProtection(false);
            }
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Evaluated again after the delay, so it can route differently from the check
                // above.
                if (sessionManager.shouldShowLockScreen(prefs)) {
                    Intent loginIntent = new Intent(SplashActivity.this, LockScreenActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                } else {
                    Intent loginIntent = new Intent(SplashActivity.this, MainActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                }
                // Finishing removes the splash from the back stack; the transition call after it
                // sets the fade for this exit.
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        }, 500);

    }
}
