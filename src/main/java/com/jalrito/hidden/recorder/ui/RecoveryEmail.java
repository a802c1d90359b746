/*
 * Lets the user set the recovery email that LockScreenActivity checks before mailing a reset code.
 * It pre-fills the stored address and lists the device's Google account names as one-tap
 * suggestions. The save button validates and stores the trimmed address, then calls
 * finishRecovery. The "INTENT_LOCK_MODE" extra picks the exit: "SETTING_RECOVERY_EMAIL" returns
 * result 124 to the caller, and any other mode ends first-run setup and opens MainActivity.
 */
package com.jalrito.hidden.recorder.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.settings.AppPreferences;

import java.util.ArrayList;

public class RecoveryEmail extends BaseActivity {

    private EditText emailInput;
    private TextInputLayout emailLayout;
    private FloatingActionButton saveFab;
    private ArrayList<String> registeredEmails;
    private ListView emailList;
    private String lockMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email_layout);
        setupToolbar(getResources().getString(R.string.recovery_email));
        if (toolbar != null) {
            getSupportActionBar().setElevation(20);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        lockMode = getIntent().getStringExtra("INTENT_LOCK_MODE");

        settingsStore = new AppPreferences(getApplicationContext());

        emailInput = findEmailInput();
        // Shows the currently stored address, so editing starts from it rather than from an empty
        // field.
        emailInput.setText(settingsStore.getEmailRecoveryPassword());

        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);

        saveFab = (FloatingActionButton) findViewById(R.id.fab);
        saveFab.setBackgroundColor(themeHelper.getPrimaryColor());

        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmailValid()) {
                    // Stored trimmed, which matches the trimmed comparison made by the lock
                    // screen's send-code check.
                    settingsStore.setEmailRecoveryPassword(emailInput.getText().toString().trim());
                    // Only settings mode confirms the change with a toast; first-run setup moves
                    // on silently.
                    if ("SETTING_RECOVERY_EMAIL".equals(lockMode)) {
                        Toast.makeText(RecoveryEmail.this, R.string.email_updated, Toast.LENGTH_LONG).show();
                    }
                    finishRecovery();
                }
            }
        });


        registeredEmails = new ArrayList<>();
        AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();

        // Only accounts whose type equals "com.google", ignoring case, are offered, and their
        // names become the list entries.
        for (Account account : list) {
            if (account.type.equalsIgnoreCase("com.google")) {
                registeredEmails.add(account.name);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, registeredEmails);
        emailList = (ListView) findViewById(R.id.list_registered_emails);
        emailList.setAdapter(adapter);

        emailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a suggestion only fills the field; nothing is stored until the save
                // button passes validation.
                emailInput.setText(registeredEmails.get(position));
            }
        });

    }

    private EditText findEmailInput() {
        return (EditText) findViewById(R.id.email);
    }

    /**
     * Trims the text and rejects empty or pattern-failing input by setting the layout error,
     * focusing the field and returning false.
     */
    private boolean isEmailValid() {
        String email = emailInput.getText().toString().trim();
        if (!(email.isEmpty()) && isValidEmail(email)) {
            emailLayout.setErrorEnabled(false);
        } else {
            emailLayout.setError(getString(R.string.err_msg_email));
            focusView(emailInput);
            return false;
        }
        return true;
    }

    private void focusView(View view) {
        // The keyboard is forced visible only when the field actually accepted focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The skip item is added only outside settings mode, so there the user can leave only by
        // saving or going back.
        if(!"SETTING_RECOVERY_EMAIL".equals(lockMode))
            getMenuInflater().inflate(R.menu.recovery_email_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_skip:
                // Skipping leaves the stored email unchanged but still completes the same exit
                // path as saving.
                finishRecovery();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    public void finishRecovery(){
        if("SETTING_RECOVERY_EMAIL".equals(lockMode)) {
            setResult(124, new Intent());
            finish();
        }else {
            // First-run setup is marked done before MainActivity is opened with CLEAR_TOP and this
            // screen finishes.
            settingsStore.setFirstStart(false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
