/*
 * Holds the current theme and language. initialize loads the saved theme index and four colour
 * arrays from resources into static fields and returns the one shared instance. Every instance
 * method therefore reads the same state and needs initialize to have run first. The theme index
 * picks both the style in themes and the colour at the same position in each array.
 * getLanguageNames and getLanguageCodes are parallel lists, and applyLocale turns the saved code
 * into a Locale for the given context and the JVM default.
 */
package com.jalrito.utilscommon;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.settings.AppPreferences;

import java.util.Locale;

public class ThemeManager {

    /**
     * Replaced on each initialize call.
     */
    private static AppPreferences prefs;

    /**
     * Must stay within 0..15 to index themes, and within the length of each colour array.
     */
    private static int themeIndex;
    private static int[] primaryColors;
    private static int[] accentColors;

    private static int[] primaryDarkColors;
    private static int[] accentDarkColors;

    /**
     * Created eagerly. All state lives in static fields, so this object only gives access to it.
     */
    private final static ThemeManager instance = new ThemeManager();

    private static int[] themes = {
            R.style.AppTheme, R.style.AppThemeTwo,
            R.style.AppThemeThree, R.style.AppThemeFour,
            R.style.AppThemeFive, R.style.AppThemeSix,
            R.style.AppThemeSeven, R.style.AppThemeEight,
            R.style.AppThemeNine, R.style.AppThemeTen,
            R.style.AppThemeEleven, R.style.AppThemeTwelve,
            R.style.AppThemeThirteen, R.style.AppThemeFourteen,
            R.style.AppThemeFifteen, R.style.AppThemeSixteen,
    };

    /**
     * Each call rereads preferences and resources, picking up any theme saved since the last call.
     */
    public static ThemeManager initialize(Context context) {

        prefs = new AppPreferences(context);
        themeIndex = prefs.getCurrentTheme();

        Resources res = context.getResources();
        primaryColors = res.getIntArray(R.array.theme_primary);
        accentColors = res.getIntArray(R.array.theme_accent);

        primaryDarkColors = res.getIntArray(R.array.theme_primary_dark);
        accentDarkColors = res.getIntArray(R.array.theme_accent_dark);

        return instance;
    }

    public int getAccentColor() {
        return accentColors[themeIndex];
    }

    public int getAccentDarkColor() {
        return accentDarkColors[themeIndex];
    }

    public int getPrimaryColor() {
        return primaryColors[themeIndex];
    }

    /**
     * With index 4, as BaseActivity sets, this returns primaryDarkColors[4], paired with
     * AppThemeFive.
     */
    public int getPrimaryDarkColor() { return primaryDarkColors[themeIndex]; }

    public int getThemeRes() {
        return themes[themeIndex];
    }

    public void setThemeIndex(int index) {
        prefs.setCurrentTheme(index);
        // The field is read back from preferences, so it matches what was stored.
        themeIndex = prefs.getCurrentTheme();
    }

    //Define all languages
    public CharSequence[] getLanguageNames(Context context) {
        // Must match getLanguageCodes position for position: index 6 is English here and "en"
        // there.
        CharSequence[] languageNames = {  context.getResources().getString(R.string.automatic),
                context.getResources().getString(R.string.indonesian),
                context.getResources().getString(R.string.malay),
                context.getResources().getString(R.string.czech),
                context.getResources().getString(R.string.danish),
                context.getResources().getString(R.string.deutsch),
                context.getResources().getString(R.string.english),
                context.getResources().getString(R.string.spanish),
                context.getResources().getString(R.string.french),
                context.getResources().getString(R.string.italian),
                context.getResources().getString(R.string.norsk),
                context.getResources().getString(R.string.portuguese),
                context.getResources().getString(R.string.vietnam),
                context.getResources().getString(R.string.russian),
                context.getResources().getString(R.string.japanese),
                context.getResources().getString(R.string.traditional_chinese),
                context.getResources().getString(R.string.simplified_chinese),
                context.getResources().getString(R.string.greek),
                context.getResources().getString(R.string.thai),
                context.getResources().getString(R.string.bulgarian)
        };
        return languageNames;
    }

    public CharSequence[] getLanguageCodes() {
        // These are the values saved as the language. "zh-rTW" and "zh-rCN" use resource-qualifier
        // form and are matched explicitly in applyLocale; other codes become a Locale language
        // directly.
        CharSequence[] languageValues = {
                "auto",
                "id",
                "ms",
                "cs",
                "da",
                "de",
                "en",
                "es",
                "fr",
                "it",
                "no",
                "pt",
                "vi",
                "ru",
                "ja",
                "zh-rTW",
                "zh-rCN",
                "el",
                "th",
                "bg"
        };
        return languageValues;
    }

    public void applyLocale(Context context) {

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        Log.v(this.toString(), " Locale.getDefault() " + Locale.getDefault().getLanguage());

        Locale loc;
        // Preferences are opened on each call, and the language is read once per comparison.
        AppPreferences appPreferences=new AppPreferences(context);
        // Calling equalsIgnoreCase on the constant means a null language does not throw in these
        // comparisons.
        if ("zh-rTW".equalsIgnoreCase(appPreferences.getLanguage())) {
            loc = Locale.TRADITIONAL_CHINESE;
        } else if ("zh-rCN".equalsIgnoreCase(appPreferences.getLanguage())) {
            loc = Locale.SIMPLIFIED_CHINESE;
        } else if ("en".equalsIgnoreCase(appPreferences.getLanguage())) {
            loc = Locale.ENGLISH;
        } else if ("auto".equalsIgnoreCase(appPreferences.getLanguage())) {
            // The system's language: Locale.getDefault() may hold the one an earlier call set below
            loc = Resources.getSystem().getConfiguration().locale;
        } else {
            // Any other code becomes a language-only Locale: "de" gives new Locale("de").
            loc = new Locale(appPreferences.getLanguage());
        }
        // Also changes the JVM default, which affects locale-dependent formatting elsewhere in the
        // process.
        Locale.setDefault(loc);
        // setLocale exists from API 17; older versions assign the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(loc);
        } else {
            config.locale = loc;
        }
        // Updates only this context's resources, which is why BaseActivity applies it to each
        // activity's base context before super.onCreate.
        res.updateConfiguration(config, res.getDisplayMetrics());

    }
}
