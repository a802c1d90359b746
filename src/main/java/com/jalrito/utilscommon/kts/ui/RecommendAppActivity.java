/*
 * Shows recommended apps that are not installed on the device, leaving out this app and apps from
 * related series. On create, loadCachedApps reads the stored JSON lists from the preferences. Only
 * when no recommended list is stored does the screen fetch one from the server with Retrofit. A
 * good answer is serialized back into the preferences and the list is rebuilt by calling
 * loadCachedApps again, so the screen is always drawn from the stored data. Any failure shows an
 * indefinite Snackbar whose action starts a new call with the same callback.
 */
package com.jalrito.utilscommon.kts.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.kts.ApiService;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.kts.RecommendAppManager;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.kts.model.RecommendAppWordpress;
import com.jalrito.utilscommon.kts.model.RelateApp;
import com.jalrito.utilscommon.kts.ui.adapter.RecommendAppAdapter;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.utilscommon.ui.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecommendAppActivity extends BaseActivity {

    private RecommendAppAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_app_activity);
        setupToolbar(getResources().getString(R.string.recommend_app));
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(20);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        settingsStore = new AppPreferences(this);
        coordinatorLayout = findViewById(R.id.coordinator);
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progress_recommend_app);

        // Landscape gets a two-column grid with spacing and portrait gets a single list. Any other
        // orientation value, such as undefined, leaves the RecyclerView without a layout manager.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, 8, true));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // Nothing cached yet: fetch the list from the server
        if (!loadCachedApps()) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // apiService, call and callback are kept in fields so that retryRequest can start a
            // new request later. They are only set when nothing was stored, so the retry action
            // can only come from this path.
            apiService = new Retrofit.Builder().baseUrl("http://recommend.example/api/").addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
            call = apiService.fetchPortfolio();
            callback = new Callback<RecommendAppWordpress>() {
                @Override
                public void onResponse(Call<RecommendAppWordpress> call, Response<RecommendAppWordpress> response) {

                    try {
                        // A response without a body, such as an error status, makes this line
                        // throw. The catch then sends it to onFailure just like a network error.
                        List<RecommendApp> apps = response.body().getRecommendApp();
                        if (apps != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(apps);
                            // Storing the list before reloading means loadCachedApps draws from
                            // the same data that later launches read.
                            settingsStore.setRecommendApp(json);
                        }
                        // An error status (no body) or an answer without apps lists nothing: offer a retry
                        if (!loadCachedApps())
                            throw new IllegalStateException("No apps in the answer");
                    } catch (Exception e) {
                        Logger.logError("RecommendAppActivity", "Error" + e.getMessage());
                        // Calling onFailure directly reuses the Snackbar and its retry action for
                        // parse and empty-answer failures.
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<RecommendAppWordpress> call, Throwable t) {
                    Log.e(toString(), "Error" + t.getMessage());
                    // The list is shown again and the spinner hidden before the retry Snackbar
                    // appears.
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Snackbar.make(coordinatorLayout, R.string.network_disconnected, BaseTransientBottomBar.LENGTH_INDEFINITE)
                            .setAction(R.string.try_again, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    retryRequest();

                                }
                            })
                            .show();
                }
            };
            call.enqueue(callback);
        }

    }

    /**
     * Returns true once a stored recommended list parses, even if filtering leaves it empty.
     * Returns false, with no adapter set, when nothing is stored. The stored related-series lists
     * build an exclusion list. If this package belongs to a series, every app in that series is
     * excluded. Otherwise, in a series of two or more, one random member is removed from the
     * series list and the rest are excluded, so that one member can still be recommended. For
     * example, with series [a,b,c] and index 1, a and c are excluded and b may show.
     */
    private boolean loadCachedApps() {
        boolean success = false;
        Gson gson = new Gson();
        List<RecommendApp> apps = gson.fromJson(settingsStore.getRecommendApp(), new TypeToken<ArrayList<RecommendApp>>() {
        }.getType());
        List<RelateApp> otherInTheSeries = gson.fromJson(settingsStore.getRelateApp(), new TypeToken<ArrayList<RelateApp>>() {
        }.getType());

        List<String> packageNames = new ArrayList<String>();
        if (otherInTheSeries != null) {
            for (RelateApp series : otherInTheSeries) {
                if (series.getApps().contains(getPackageName())) {
                    packageNames.addAll(series.getApps());
                } else {
                    if (series.getApps().size() > 1) {
                        // The bound is the series size, so the index always falls between 0 and
                        // size-1.
                        int index = new Random().nextInt(series.getApps().size());
                        List<String> seriesApps = series.getApps();
                        // remove works on the list returned by getApps itself.
                        seriesApps.remove(index);
                        packageNames.addAll(seriesApps);
                    }
                }
            }
        }
        if (apps != null) {
            List<RecommendApp> notInstalledApps = new ArrayList<>();
            for (RecommendApp app : apps) {
                // An app is kept only if it is not this package, not on the exclusion list and not
                // installed on the device.
                if (!app.getId().equals(getApplicationContext().getPackageName()) && !packageNames.contains(app.getId())) {//not the app itself nor a related app
                    if (!RecommendAppManager.getInstance().isAppInstalled(app.getId(), this)) {//not installed
                        notInstalledApps.add(app);
                    }
                }
            }

            // Each call builds a new adapter, which replaces any list shown before instead of
            // updating it.
            adapter = new RecommendAppAdapter(notInstalledApps, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            success = true;
        }
        return success;
    }

    private ApiService apiService;
    private Call<RecommendAppWordpress> call;
    private Callback<RecommendAppWordpress> callback;

    /**
     * A Retrofit Call can be enqueued only once, so a fresh one is made from fetchPortfolio. The
     * same callback handles its result.
     */
    private void retryRequest() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        call = apiService.fetchPortfolio();
        call.enqueue(callback);
    }
}
