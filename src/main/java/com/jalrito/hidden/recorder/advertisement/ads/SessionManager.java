package com.jalrito.hidden.recorder.advertisement.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.jalrito.utilscommon.settings.AppPreferences;

/**
 * Stores the login flag and a timed ad-session flag in private preferences.
 */
public class SessionManager {

    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    Context context;

    public SessionManager(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("user_session_manager", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setLoggedIn() {
        editor.putBoolean("IsUserLoggedIn", true);
        editor.apply();
    }

    public void startAdSession() {
        editor.putBoolean("AdSession", true);
        editor.apply();

        // The ad session ends after one minute
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(toString(),"reset ads session");
                editor.putBoolean("AdSession", false);
                editor.apply();
            }
        }, 60000);
    }

    public boolean isAdSessionActive() {
        return prefs.getBoolean("AdSession", false);
    }

    public boolean shouldShowLockScreen(AppPreferences settings){
        // True only when password protection is on and the user is not logged in.
        return settings.getPasswordProtection() && !isLoggedIn();
    }

    public void clearSession(){
        editor.clear();
        // commit writes synchronously, unlike the apply calls above.
        editor.commit();
    }

    public boolean isLoggedIn(){
        return prefs.getBoolean("IsUserLoggedIn", false);
    }
}
