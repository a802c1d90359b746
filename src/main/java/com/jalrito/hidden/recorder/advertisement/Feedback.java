package com.jalrito.hidden.recorder.advertisement;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.kts.ApiService;
import com.jalrito.utilscommon.ui.RippleUtils;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lets the user send feedback in one of two ways. With the logs box ticked, it goes out as an ACRA
 * report plus an API call. Otherwise it is written as a mailto intent for a mail app.
 */
public class Feedback extends BaseActivity {

    private ArrayList<String> accountNames;
    private Spinner accountSpinner;
    private EditText feedbackBody;
    private CheckBox logsCheckBox;
    private ArrayAdapter<String> accountAdapter;
    private CoordinatorLayout coordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setupToolbar(getResources().getString(R.string.feedback));
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(20);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);


        feedbackBody = (EditText) findViewById(R.id.feedback_body);

        feedbackBody.setOnTouchListener(new View.OnTouchListener() {

            // Keeps the parent from intercepting touches while the text field is being scrolled
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.id.feedback_body) {
                    // Interception stays off for the whole gesture until ACTION_UP turns it back
                    // on. Returning false still lets the EditText handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking drops the pointer-index bits, so the comparison also matches on
                    // multi-touch events.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });


        // Starts empty so the adapter below has a list even while the permission request is still
        // pending.
        accountNames = new ArrayList<>();
        // GET_ACCOUNTS must be granted at runtime from API 23. Request code 3 must match the case
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 3);
            } else {
                loadAccounts();
            }
        } else
            loadAccounts();


        accountSpinner = (Spinner) findViewById(R.id.from);
        // The adapter holds the list object that accountNames refers to right now. loadAccounts
        // later swaps in a new list, so later changes reach the adapter only through clear/addAll.
        accountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accountNames);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);

        logsCheckBox = (CheckBox) findViewById(R.id.checkbox_logs);

        final TextView sendButton = (TextView) findViewById(R.id.send);
        final CardView sendBackground = (CardView) findViewById(R.id.send_background);

        if (sendBackground != null) {
            sendBackground.setCardBackgroundColor(themeHelper.getPrimaryColor());
        }
        RippleUtils.applyRipple(Feedback.this, sendButton);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                public void onClick(View v) {

                    if (logsCheckBox.isChecked()) {
                        // Send the feedback with a log report through ACRA, then restore the default config
                        ACRAConfiguration config = ACRA.getConfig();
                        try {
                            // If setMode throws, the error is only printed and init goes ahead
                            // with the config unchanged.
                            config.setMode(ReportingInteractionMode.TOAST);
                        } catch (ACRAConfigurationException e) {
                            e.printStackTrace();
                        }

                        ACRA.init(getApplication(), config);

                        // The custom data is put after init, so it goes on the reporter built from
                        // the TOAST config.
                        ACRA.getErrorReporter().putCustomData("Feedback", feedbackBody.getText().toString());
                        // Null if the list is still empty, as it is while the permission request
                        // is pending.
                        ACRA.getErrorReporter().putCustomData("Email", (String) accountSpinner.getSelectedItem());
                        // A new RuntimeException makes ACRA send a report that carries the two
                        // custom fields above.
                        ACRA.getErrorReporter().handleException(new RuntimeException());

                        ACRA.init(getApplication(), ACRA.getNewDefaultConfig(getApplication()));

                        ApiService apiService = new Retrofit.Builder()
                                .baseUrl("https://api.example/api/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .build()
                                .create(ApiService.class);

                        // The call runs asynchronously and both callbacks are empty, so its result
                        // is never checked. The activity finishes straight away without waiting
                        // for it.
                        apiService.sendFeedback((String) accountSpinner.getSelectedItem(),
                                "Feedback " + getResources().getString(R.string.app_name) + " " + Build.MODEL, feedbackBody.getText().toString()).enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {

                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {

                            }
                        });

                        Toast.makeText(getApplicationContext(), R.string.crash_thank_you_feedback, Toast.LENGTH_LONG).show();
                        finish();

                    } else {
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        // Each piece is passed through Uri.encode separately, so spaces, & or ? in
                        // the body cannot split the query.
                        String uriText = "mailto:" + Uri.encode("feedback@mail.example") +
                                "?subject=" + Uri.encode("Feedback ") + Uri.encode(getResources().getString(R.string.app_name))
                                + " " + Uri.encode(Build.MODEL) + "&body=" + Uri.encode(feedbackBody.getText().toString());
                        Uri uri = Uri.parse(uriText);

                        sendIntent.setData(uri);
                        startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                    }

                }

            });
        }
    }

    /**
     * Keeps only accounts of type "com.google", compared case-insensitively. The anonymous entry
     * is always added last, so the list is never empty. The field is replaced, not filled in
     * place.
     */
    private void loadAccounts() {
        accountNames = new ArrayList<>();

        AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        Account[] accounts = am.getAccounts();
        for (Account a : accounts) {
            if (a.type.equalsIgnoreCase("com.google"))
                accountNames.add(a.name);
        }
        accountNames.add(getResources().getString(R.string.anonymous));
    }

    /**
     * Copies the freshly loaded names into the existing adapter, because loadAccounts does not
     * touch the adapter's list.
     */
    private void refreshAccounts() {
        loadAccounts();
        accountAdapter.clear();
        accountAdapter.addAll(accountNames);
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    refreshAccounts();
                } else {
                    // On denial or cancellation, anonymous is the only sender offered.
                    accountNames = new ArrayList<>();
                    accountNames.add(getResources().getString(R.string.anonymous));
                    accountAdapter.clear();
                    accountAdapter.addAll(accountNames);
                    accountAdapter.notifyDataSetChanged();

                    Snackbar.make(coordinatorLayout, R.string.account_permissions_not_granted
                            , Snackbar.LENGTH_LONG).show();
                }

                return;
        }
    }
}
