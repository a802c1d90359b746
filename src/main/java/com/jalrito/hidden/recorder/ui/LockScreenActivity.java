/*
 * Implements a numeric PIN screen with three modes, chosen by the "INTENT_LOCK_MODE" extra:
 * unlocking into MainActivity, changing an existing PIN ("SETTING_SET_PASSWORD"), and creating a
 * first PIN ("INIT_PASSWORD"). Every keypad tap goes through onClick, which edits enteredPassword
 * through setEntered. On verify, onClick either advances the setupStep state machine for the two
 * setup modes or checks the stored password in unlock mode. A forgot-password dialog mails a
 * random code to the stored recovery email. Entering that code switches the running screen into
 * "INIT_PASSWORD" mode at step 1, and in portrait the keypad stays hidden until both of its
 * background images have loaded.
 */
package com.jalrito.hidden.recorder.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.ads.SessionManager;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.kts.ApiService;
import com.jalrito.utilscommon.kts.MailResult;
import com.jalrito.utilscommon.settings.AppPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LockScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * enteredPassword holds the digits typed so far and is only changed through setEntered, while
     * firstPassword keeps the first entry of a new PIN until the confirm step compares against it.
     */
    private String enteredPassword = "", firstPassword = "";
    /**
     * setupStep is 0 while the old PIN is checked (settings mode only), 1 while a new PIN is typed
     * and 2 while it is confirmed; vibrateDuration is the per-tap vibration in milliseconds.
     */
    private int setupStep = 0, vibrateDuration = 50;
    private Vibrator vibrator;
    /**
     * Null or any value other than the two setup modes means plain unlock mode throughout onClick,
     * appendDigit and onBackPressed.
     */
    private String lockMode;
    private TextView passwordText;
    private TextView messageText;
    private ImageView helpIcon;
    private LinearLayout spaceLayout;
    private LinearLayout numberLayout;
    /**
     * Set by whichever portrait background finishes loading first, so the second one to finish
     * sees it true and reveals both layouts.
     */
    private volatile boolean backgroundLoaded = false;
    SessionManager sessionManager;
    /**
     * These dialog views are looked up again each time the forgot-password dialog opens, so they
     * always refer to the most recently shown dialog.
     */
    private EditText recoveryEmailInput, recoveryCodeInput;
    private MaterialDialog progressDialog;
    private Button sendCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read once here, but the reset path in the help dialog later overwrites it with
        // "INIT_PASSWORD" so the same screen can create a new PIN.
        lockMode = getIntent().getStringExtra("INTENT_LOCK_MODE");
        sessionManager = new SessionManager(getApplicationContext());
        // settingsStore is not declared in this class, so this assigns the inherited field; it
        // supplies the stored password, recovery email and recovery code used throughout.
        settingsStore = new AppPreferences(getApplicationContext());

        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // The full-screen background is loaded asynchronously, and the callback uses setBackground
        // on API 16 and later and setBackgroundDrawable below that.
        Glide.with(this).load(R.drawable.background_unlock).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    findViewById(R.id.lockscreen_background).setBackground(ob);
                else
                    findViewById(R.id.lockscreen_background).setBackgroundDrawable(ob);
            }
        });
        numberLayout = ((LinearLayout) findViewById(R.id.layout_number));
        // In portrait both keypad areas start hidden and each Glide callback sets its own
        // background; the shared flag makes the reveal happen only after the second load
        // completes, whichever order they finish in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spaceLayout = ((LinearLayout) findViewById(R.id.layout_space));
            if (spaceLayout != null)
                spaceLayout.setVisibility(View.GONE);
            if (numberLayout != null)
                numberLayout.setVisibility(View.GONE);
            // Both layouts become visible only after both backgrounds have loaded
            Glide.with(this).load(R.drawable.highlight_background_crop).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        spaceLayout.setBackground(ob);
                    else
                        spaceLayout.setBackgroundDrawable(ob);
                    if (!backgroundLoaded) {
                        backgroundLoaded = true;
                    } else {
                        if (spaceLayout != null)
                            spaceLayout.setVisibility(View.VISIBLE);
                        if (numberLayout != null)
                            numberLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            Glide.with(this).load(R.drawable.highlight_background).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        numberLayout.setBackground(ob);
                    else
                        numberLayout.setBackgroundDrawable(ob);
                    if (!backgroundLoaded) {
                        backgroundLoaded = true;
                    } else {
                        if (spaceLayout != null)
                            spaceLayout.setVisibility(View.VISIBLE);
                        if (numberLayout != null)
                            numberLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // In landscape only the number layout is used, so it is shown at once, gets its
            // background whenever loading finishes, and spaceLayout is never assigned.
            numberLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.highlight_background).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        numberLayout.setBackground(ob);
                    else
                        numberLayout.setBackgroundDrawable(ob);
                }
            });
        }

        findViewById(R.id.number_1).setOnClickListener(this);
        findViewById(R.id.number_2).setOnClickListener(this);
        findViewById(R.id.number_3).setOnClickListener(this);
        findViewById(R.id.number_4).setOnClickListener(this);
        findViewById(R.id.number_5).setOnClickListener(this);
        findViewById(R.id.number_6).setOnClickListener(this);
        findViewById(R.id.number_7).setOnClickListener(this);
        findViewById(R.id.number_8).setOnClickListener(this);
        findViewById(R.id.number_9).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        // A long press on clear empties the whole entry, whereas a short press removes one digit
        // in onClick.
        findViewById(R.id.clear).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setEntered("");
                return true;
            }
        });
        findViewById(R.id.number_0).setOnClickListener(this);
        findViewById(R.id.verify).setOnClickListener(this);


        messageText = ((TextView) findViewById(R.id.message_enter_password));

        helpIcon = ((ImageView) findViewById(R.id.help_recovery_password));
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recoveryEmail = settingsStore.getEmailRecoveryPassword();
                // Without a stored recovery email there is no address to send a code to, so only a
                // toast is shown and no dialog opens.
                if (recoveryEmail != null && !recoveryEmail.isEmpty()) {
                    MaterialDialog dialog = new MaterialDialog.Builder(LockScreenActivity.this)
                            .title(R.string.forgot_password)
                            .customView(R.layout.help_recovery_email_dialog, true)
                            .positiveText(R.string.reset_password).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The stored code is compared with the trimmed typed code; a
                                    // match turns this screen into first-PIN creation at step 1
                                    // without asking for the old PIN.
                                    if (settingsStore.getRecoveryCode().equals(recoveryCodeInput.getText().toString().trim())) {
                                        // A code resets the lock once: back to the default " ", which no trimmed input equals
                                        settingsStore.setRecoveryCode(" ");
                                        Toast.makeText(LockScreenActivity.this, R.string.initiated_password_reset, Toast.LENGTH_LONG).show();
                                        lockMode = "INIT_PASSWORD";
                                        messageText.setText(getResources().getString(R.string.message_create_password));
                                        helpIcon.setVisibility(View.GONE);
                                        setupStep = 1;
                                    } else {
                                        Toast.makeText(LockScreenActivity.this, R.string.incorrect_recovery_code, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).show();

                    // The views are looked up after show() returns, so the fields point into the
                    // dialog now on screen before any button inside it can be tapped.
                    View view = dialog.getCustomView();
                    sendCodeButton = (Button) view.findViewById(R.id.send_code);
                    recoveryEmailInput = (EditText) view.findViewById(R.id.email_registered);
                    recoveryCodeInput = (EditText) view.findViewById(R.id.code);

                    sendCodeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            // The trimmed typed address must equal the stored recovery email
                            // exactly, case included, otherwise no code is generated or sent.
                            if (settingsStore.getEmailRecoveryPassword().equals(recoveryEmailInput.getText().toString().trim())) {
                                progressDialog = new MaterialDialog.Builder(LockScreenActivity.this).title(R.string.sending_email).content(R.string.please_wait).progress(true, 0).cancelable(true).show();


                                Retrofit retrofit = new Retrofit.Builder().baseUrl("https://mail-service.example/api/")
                                        .addConverterFactory(GsonConverterFactory.create()).build();
                                ApiService service = retrofit.create(ApiService.class);
                                TokenGenerator t = new TokenGenerator();
                                // The new code is saved before the mail request goes out, so it
                                // replaces any earlier code even if sending later fails.
                                String token = t.generateToken();
                                settingsStore.setRecoveryCode(token);
                                // The mail is addressed to the stored recovery email, which the
                                // check above has just shown equals what the user typed.
                                Call<MailResult> mailCall = service.sendMail(settingsStore.getEmailRecoveryPassword(),
                                        "Password Recovery - " + getString(R.string.app_name),
                                        "Hello Dear,\n\nYour Code is: " + token + " \n\nThanks for being our valuable customer of " + getString(R.string.app_name) + ".\n\n\nSincerely,\nSupport Team,\nSample Studio");

                                // enqueue runs the request off the main thread, and Retrofit on
                                // Android delivers both callbacks on the main thread, so
                                // dismissing the dialog and showing toasts there is allowed.
                                mailCall.enqueue(new Callback<MailResult>() {
                                    @Override
                                    public void onResponse(Call<MailResult> call, Response<MailResult> response) {
                                        MailResult result = response.body();
                                        // Success needs a parsed body whose message is "ok" and
                                        // whose success flag is true; an HTTP error leaves the
                                        // body null and falls through to the failure toast.
                                        if(result!=null && "ok".equals(result.getMessage())&&result.getSuccess()){
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), R.string.message_sent, Toast.LENGTH_LONG).show();
                                        }else{
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), R.string.failure_sending_mail, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<MailResult> call, Throwable t) {
                                        // Network errors and unparseable responses arrive here,
                                        // and like both branches of onResponse this path dismisses
                                        // the progress dialog.
                                        Log.e(this.toString(),"Error"+t.getMessage());
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), R.string.failure_sending_mail, Toast.LENGTH_LONG).show();
                                    }
                                });

                            } else {
                                Toast.makeText(LockScreenActivity.this, R.string.incorrect_recovery_email, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(LockScreenActivity.this, R.string.no_recovery_password, Toast.LENGTH_LONG).show();
                }

            }
        });

        passwordText = ((TextView) findViewById(R.id.password_enter));
        // In settings mode setupStep stays 0 so verify first checks the old PIN, create mode
        // starts at 1 and skips that check, and the help icon is shown only in unlock mode.
        if ("SETTING_SET_PASSWORD".equals(lockMode)) {
            messageText.setText(getResources().getString(R.string.message_enter_old_password));
            helpIcon.setVisibility(View.GONE);
        } else if ("INIT_PASSWORD".equals(lockMode)) {
            messageText.setText(getResources().getString(R.string.message_create_password));
            helpIcon.setVisibility(View.GONE);
            setupStep = 1;
        } else {
            helpIcon.setVisibility(View.VISIBLE);
            messageText.setText(getResources().getString(R.string.message_enter_password));
        }
    }

    /**
     * Marks the session logged in, then starts MainActivity in a fresh cleared task and finishes,
     * so pressing back in MainActivity cannot return to this screen.
     */
    private void goToMain() {
        sessionManager.setLoggedIn();
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }


    /**
     * Reads the stored password on every call, so a value changed while this screen is open is
     * compared at once.
     */
    public boolean isPasswordMatched() {
        if (enteredPassword == null)
            return false;
        return enteredPassword.equals(settingsStore.getPassword());
    }

    @Override
    public void onBackPressed() {
        // Only settings mode returns to the caller; the other modes open the home screen and
        // finish, so back never reveals the app behind the lock.
        if ("SETTING_SET_PASSWORD".equals(lockMode))
            super.onBackPressed();
        else {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * In unlock mode every digit rechecks the PIN, so a match opens MainActivity without pressing
     * verify: with "1234" stored, the fourth tap unlocks. The setup modes wait for verify instead.
     */
    private void appendDigit(String digit) {
        setEntered(enteredPassword + digit);
        if (!("SETTING_SET_PASSWORD".equals(lockMode)||"INIT_PASSWORD".equals(lockMode)))
            if (isPasswordMatched())
                goToMain();
    }

    @Override
    public void onClick(View v) {
        // Every key vibrates first, including clear and verify.
        vibrator.vibrate(vibrateDuration);
        switch (v.getId()) {
            case R.id.number_1:
                appendDigit("1");
                break;
            case R.id.number_2:
                appendDigit("2");
                break;
            case R.id.number_3:
                appendDigit("3");
                break;
            case R.id.number_4:
                appendDigit("4");
                break;
            case R.id.number_5:
                appendDigit("5");
                break;
            case R.id.number_6:
                appendDigit("6");
                break;
            case R.id.number_7:
                appendDigit("7");
                break;
            case R.id.number_8:
                appendDigit("8");
                break;
            case R.id.number_9:
                appendDigit("9");
                break;
            case R.id.clear:
                // A short press removes the last digit, so "123" becomes "12"; on an empty entry
                // it re-applies "", which keeps the text view hidden.
                if (enteredPassword.length() == 0)
                    setEntered("");
                else
                    setEntered(
                            enteredPassword.substring(
                                    0,
                                    enteredPassword.length() - 1));
                break;
            case R.id.number_0:
                appendDigit("0");
                break;
            case R.id.verify:
                if ("SETTING_SET_PASSWORD".equals(lockMode)) {
                    // A wrong old PIN only clears the entry without changing the message, so the
                    // user stays at step 0 and can retry.
                    if (setupStep == 0) {
                        if (isPasswordMatched()) {
                            setupStep = 1;
                            messageText.setText(getResources().getString(R.string.message_create_password));
                        }
                        setEntered("");
                    } else if (setupStep == 1) {
                        // A new PIN needs at least 4 digits; a shorter one flashes an error and
                        // keeps the typed digits, and setEntered caps the other end at 15.
                        if (enteredPassword.length() < 4) {
                            shakeError();
                            break;
                        }
                        firstPassword = enteredPassword;
                        messageText.setText(getResources().getString(R.string.message_confirm_password));
                        setEntered("");
                        setupStep = 2;
                    } else if (setupStep == 2) {
                        // A mismatched confirmation drops back to step 1, so both entries must be
                        // typed again from scratch.
                        if (firstPassword.equals(enteredPassword)) {
                            settingsStore.setPassword(enteredPassword);
                            setupStep = 0;
                            // The caller receives result code 123 only after the new PIN has been
                            // stored.
                            setResult(123,new Intent());
                            finish();
                        } else {
                            setupStep = 1;
                            messageText.setText(getResources().getString(R.string.message_create_password));
                            setEntered("");
                            Toast.makeText(getApplicationContext(), R.string.message_confirm_incorrect_password, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if ("INIT_PASSWORD".equals(lockMode)) {
                    // This mode has no step 0, because there is no old PIN to check.
                    if (setupStep == 1) {
                        if (enteredPassword.length() < 4) {
                            shakeError();
                            break;
                        }
                        firstPassword = enteredPassword;
                        messageText.setText(getResources().getString(R.string.message_confirm_password));
                        setEntered("");
                        setupStep = 2;
                    } else if (setupStep == 2) {
                        if (firstPassword.equals(enteredPassword)) {
                            settingsStore.setPassword(enteredPassword);
                            setupStep = 0;
                            // After the first PIN is saved, RecoveryEmail opens in "INIT_PASSWORD"
                            // mode, and its finish path continues on to MainActivity.
                            Intent intent = new Intent(this,RecoveryEmail.class);
                            intent.putExtra("INTENT_LOCK_MODE", "INIT_PASSWORD");
                            startActivity(intent);
                            finish();
                        } else {
                            setupStep = 1;
                            messageText.setText(getResources().getString(R.string.message_create_password));
                            setEntered("");
                            Toast.makeText(getApplicationContext(), R.string.message_confirm_incorrect_password, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Because appendDigit already unlocks as soon as the entry matches, this path
                    // typically clears a wrong entry and shows the retry message.
                    if (isPasswordMatched())
                        goToMain();
                    else {
                        setEntered("");
                        messageText.setText(getResources().getString(R.string.message_retry_password));
                    }
                }
                break;
        }
    }

    /**
     * Entries longer than 15 characters are refused: the 16th digit flashes an error and
     * enteredPassword keeps its 15 digits. An empty entry hides the text view; anything else shows
     * the digits.
     */
    public void setEntered(String entered) {
        if (entered.length() > 15) {
            shakeError();
        } else {
            enteredPassword = entered;
            if (enteredPassword.isEmpty()) {
                passwordText.setText("");
                passwordText.setVisibility(View.GONE);
            } else {
                passwordText.setVisibility(View.VISIBLE);
                passwordText.setText(enteredPassword);
            }
        }
    }

    /**
     * Signals rejected input by animating the entry's text color rather than moving the view.
     */
    private void shakeError() {

        Integer colorFrom = ContextCompat.getColor(getApplicationContext(), R.color.white_text);
        Integer colorTo = ContextCompat.getColor(getApplicationContext(), R.color.error_color);

        // The animation runs from colorTo to colorFrom, so the text starts in the error color and
        // fades back to the normal white text color.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                passwordText.setTextColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Inner class whose instances each own a SecureRandom; one is created for every send-code tap.
     */
    public final class TokenGenerator {
        private SecureRandom random = new SecureRandom();

        public String generateToken() {
            // BigInteger(20, random) is uniform over 0 to 2^20 − 1 = 1048575 and prints without
            // leading zeros, so the code has one to seven digits; for example 4096 becomes "4096".
            return new BigInteger(20, random).toString();
        }
    }
}
