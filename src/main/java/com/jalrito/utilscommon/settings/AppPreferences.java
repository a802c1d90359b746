package com.jalrito.utilscommon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default SharedPreferences, under the same keys that the settings
 * screen reads and writes.
 */
public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getCurrentTheme() {
        return prefs.getInt("current_theme", 0);
    }

    public void setCurrentTheme(int index) {
        prefs.edit().putInt("current_theme", index).apply();
    }

    public String getLanguage() {
        return prefs.getString("language", "auto");
    }

    // Nothing in the app buys premium, so this stays false.
    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public String getAdmobBanner() {
        return prefs.getString("admob_banner", "ca-app-pub-0000000000000000/1000000000");
    }

    public String getAdmobInterstitial() {
        return prefs.getString("admob_interstitial", "ca-app-pub-0000000000000000/2000000000");
    }

    public boolean getPasswordProtection() {
        return prefs.getBoolean("password_protection", false);
    }

    public void setPasswordProtection(boolean protection) {
        prefs.edit().putBoolean("password_protection", protection).apply();
    }

    public String getPassword() {
        return prefs.getString("password", "123");
    }

    public void setPassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    public void incrementCountOpenApp() {
        prefs.edit().putInt("count_open_app", prefs.getInt("count_open_app", 0) + 1).apply();
    }

    public String getEmailRecoveryPassword() {
        return prefs.getString("email_recovery_password", "");
    }

    public void setEmailRecoveryPassword(String email) {
        prefs.edit().putString("email_recovery_password", email).apply();
    }

    // The blank default never equals a trimmed code, so no code is accepted before one is sent.
    public String getRecoveryCode() {
        return prefs.getString("identifier_generator", " ");
    }

    public void setRecoveryCode(String code) {
        prefs.edit().putString("identifier_generator", code).apply();
    }

    public void setFirstStart(boolean firstStart) {
        prefs.edit().putBoolean("first_start", firstStart).apply();
    }

    public String getRecommendApp() {
        return prefs.getString("recommend_app", null);
    }

    public void setRecommendApp(String json) {
        prefs.edit().putString("recommend_app", json).apply();
    }

    public String getRelateApp() {
        return prefs.getString("relate_app", null);
    }
}
