/*
 * Base activity that applies the shared theme and language before the activity is created, and
 * offers toolbar setup in the theme's colours. onCreate fixes the theme index at 4 through
 * ThemeManager, applies that style, and records a screen view named after the concrete class. It
 * then applies the saved language and only after that calls super.onCreate.
 */
package com.jalrito.utilscommon;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.settings.AppPreferences;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected ThemeManager themeHelper;

    protected AppPreferences settingsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeHelper = ThemeManager.initialize(getApplicationContext());
        // setThemeIndex also writes to preferences, so any saved theme choice is replaced by 4 on
        // each creation.
        themeHelper.setThemeIndex(4);

        // setTheme must run before super.onCreate and before any view is inflated for the style to
        // apply.
        setTheme(themeHelper.getThemeRes());

        // The manifest's application must be MainApplication, or this cast throws
        // ClassCastException.
        MainApplication application = (MainApplication) getApplication();
        application.trackScreen(this.getClass().getName());

        // Change the app level locale
        themeHelper.applyLocale(getBaseContext());

        super.onCreate(savedInstanceState);


    }

    /**
     * Call after setContentView so R.id.toolbar can be found. Without a toolbar, only the system
     * bar colours are set.
     */
    protected void setupToolbar(String title)
    {
        // Colouring the status and navigation bars needs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeHelper.getPrimaryDarkColor());
            window.setNavigationBarColor(themeHelper.getPrimaryDarkColor());
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(title);

            Log.v(this.toString(),"color"+themeHelper.getPrimaryColor());
                toolbar.setBackgroundColor(themeHelper.getPrimaryColor());


        }
    }
}
