/*
 * Checks two jobs of ThemeManager under Robolectric. One is the default theme and the colours
 * MainActivity gives its toolbar and status bar. The other is turning the stored language
 * preference into the default and resource locale.
 */
package com.jalrito.utilscommon;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void screenTakesThemeAndToolbarColours() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] primary = application.getResources().getIntArray(R.array.theme_primary);
        int[] primaryDark = application.getResources().getIntArray(R.array.theme_primary_dark);
        // With nothing stored the theme is AppThemeFive, and the colours are the fifth entries,
        // index 4, of the theme colour arrays.
        assertEquals(R.style.AppThemeFive, ThemeManager.initialize(application).getThemeRes());
        assertEquals(primary[4], ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(primaryDark[4], main.getWindow().getStatusBarColor());
    }

    /**
     * apply() updates the preferences in memory at once, so applyLocale, called right after,
     * already sees the value. Each call checks that the resource configuration and
     * Locale.getDefault() agree before returning the locale.
     */
    private Locale applied(String language) {
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("language", language).apply();
        ThemeManager.initialize(application).applyLocale(application);
        assertEquals(Locale.getDefault(), application.getResources().getConfiguration().getLocales().get(0));
        return Locale.getDefault();
    }

    @Test
    public void appliesStoredLanguage() {
        Locale before = Locale.getDefault();
        // auto keeps the locale the test started with, and the later auto, after German, brings it
        // back. Codes in the zh-rTW form map to the traditional and simplified Chinese locales.
        assertEquals(before, applied("auto"));
        assertEquals(Locale.ENGLISH, applied("en"));
        assertEquals(Locale.TRADITIONAL_CHINESE, applied("zh-rTW"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, applied("zh-rCN"));
        assertEquals(new Locale("de"), applied("de"));
        assertEquals(before, applied("auto"));
    }
}
