package com.jalrito.hidden.recorder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.service.SchedulingHvrService;
import com.jalrito.hidden.recorder.utils.RecorderUtil;
import com.jalrito.hidden.recorder.utils.SliderPreference;
import com.jalrito.utilscommon.IntentConstants;
import com.jalrito.utilscommon.ThemeManager;

import java.util.List;

/**
 * Settings screen built from video_setting_preference. Camera-dependent entries (video sizes, zoom
 * ratios) come from parameters that initCamera reads and caches. The camera itself is released as
 * soon as they are read.
 */
public class VideoSettingFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {
    private Preference myVideoPreference;
    private Preference passwordPreference;
    private ListPreference cameraList;
    private ListPreference videoQualityList;
    private SharedPreferences preferences;
    private Preference videoFolderPreference;
    private String videoFolder;
    private Camera camera;
    private Parameters cameraParameters;
    private boolean previewStarted;
    private Preference recoveryEmailPreference;
    private CheckBoxPreference passwordProtectionPreference;
    private SliderPreference zoomPreference;
    private ThemeManager languageHelper;
    private ListPreference languageList;
    private Preference helpTranslatePreference;
    private boolean receiverRegistered;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the preview action does not
        // appear.
        setHasOptionsMenu(true);
        languageHelper = ThemeManager.initialize(getActivity());
        addPreferencesFromResource(R.xml.video_setting_preference);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        myVideoPreference = getPreferenceScreen().findPreference("my_video");
        cameraList = (ListPreference) getPreferenceScreen().findPreference("camera");
        ((CheckBoxPreference) getPreferenceScreen().findPreference("show_preview")).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });
        // The camera entries must exist before initCamera, which reads the selected value from
        // this list.
        setupCameraList(cameraList);
        previewStarted = false;
        // When the camera cannot be opened or queried, this whole block is skipped and the fields
        // it sets stay null. That is why updateSummaries and onResume null-check them.
        if (initCamera()) {
            videoQualityList = (ListPreference) getPreferenceScreen().findPreference("video_quality");
            setupVideoSizes();
            zoomPreference = (SliderPreference) getPreferenceScreen().findPreference("zoom");
            if (cameraParameters.isZoomSupported()) {
                zoomPreference.setZoomLevels(cameraParameters.getZoomRatios());
            }
            videoFolderPreference = getPreferenceScreen().findPreference("video_folder_id");
            // The default is an HVR folder under external storage. Writing it back right away
            // means "video_folder" is stored even if the user never picks a folder.
            videoFolder = preferences.getString("video_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/HVR");
            preferences.edit().putString("video_folder", videoFolder).apply();
            videoFolderPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SelectActivity.class);
                    intent.putExtra("extraPath", videoFolder);
                    intent.putExtra("selectStyle", 2);
                    startActivityForResult(intent, 123);
                    return true;
                }
            });
            myVideoPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), VideoGallery.class);
                    intent.putExtra("video_folder", videoFolder);
                    startActivity(intent);
                    return true;
                }
            });
            passwordProtectionPreference = (CheckBoxPreference) getPreferenceScreen().findPreference("password_protection");
            passwordProtectionPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Log.v(this.toString(), "passwordProtection" + passwordProtectionPreference.isChecked());
                    // A stored password of "123" (also the default when none is stored) counts as
                    // no password set. Enabling protection in that state opens the lock screen to
                    // create one.
                    if (passwordProtectionPreference.isChecked() && preferences.getString("password", "123").equals("123")) {
                        Intent newIntent = new Intent(getActivity(), LockScreenActivity.class);
                        newIntent.putExtra("INTENT_LOCK_MODE", "INIT_PASSWORD");
                        startActivityForResult(newIntent, 123);
                    }
                    return false;
                }
            });
            passwordPreference = getPreferenceScreen().findPreference("password");
            passwordPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startSetPassword();
                    return false;
                }
            });
            recoveryEmailPreference = getPreferenceScreen().findPreference("recovery_email");
            recoveryEmailPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openRecoveryEmail();
                    return false;
                }
            });
            languageList = (ListPreference) getPreferenceScreen().findPreference("language_setting");
            setupLanguages();
            languageList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Configuration configuration = getResources().getConfiguration();
                    // Entry values are list positions (see setupLanguages), so the new value picks
                    // a language code by index.
                    int idx = Integer.parseInt((String) newValue);
                    preferences.edit().putString("language", (String) languageHelper.getLanguageCodes()[idx]).apply();
                    getActivity().getBaseContext().getResources().updateConfiguration(configuration, null);

                    Intent i = new Intent();
                    i.setClass(getActivity(), MainActivity.class);
                    // MainActivity is restarted in a cleared task so every screen is rebuilt with
                    // the newly stored language.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(i);
                    return true;
                }
            });
            helpTranslatePreference = getPreferenceManager().findPreference("help_translate");
            helpTranslatePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://translations.example/collaboration/project?id=00000"));
                    startActivity(browserIntent);
                    return true;
                }
            });
        }
    }

    // Opens the selected camera only to read its parameters, then releases it.
    private boolean initCamera() {
        // Returns true only when the camera opened and its parameters were read. The parameters
        // stay cached in cameraParameters after the camera is released. No selected camera means
        // id 0.
        boolean cameraActive = false;
        String cam = cameraList.getValue();
        camera = openCamera(cam != null ? Integer.parseInt(cam) : 0);
        if (camera == null) {
            showCameraError();
        } else {
            try {
                cameraParameters = camera.getParameters();
                // Released right away so this screen does not keep the camera while the settings
                // are shown.
                releaseCamera();
                cameraActive = true;
            } catch (Exception ex) {
                releaseCamera();
                showCameraError();
            }
        }
        return cameraActive;
    }

    /**
     * The dialog cannot be cancelled, and its only button closes the host activity, because the
     * screen cannot be filled without camera parameters.
     */
    private void showCameraError() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.message_error_service_camera)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        })
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // The flag keeps registration and unregistration paired across resume and pause.
        if (!receiverRegistered) {
            getActivity().registerReceiver(messageReceiver, new IntentFilter(IntentConstants.cameraServiceAction));
            receiverRegistered = true;
        }
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Parameters are re-read on every resume because the selected camera may have changed. The
        // protection checkbox is cleared while the password is still the default, for example when
        // the lock screen was left without setting one.
        if (initCamera()) {
            if (preferences.getString("password", "123").equals("123") && passwordProtectionPreference != null) {
                passwordProtectionPreference.setChecked(false);
            }
            updateSummaries();
        }
    }

    @Override
    public void onPause() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setupCameraList(ListPreference cameraList) {
        // Entry values are camera ids as strings ("0", "1", ...), which initCamera and
        // updateSummaries parse back to ints.
        int numberOfCamera = Camera.getNumberOfCameras();
        CharSequence[] cameraValues = new CharSequence[numberOfCamera];
        CharSequence[] cameraNames = new CharSequence[numberOfCamera];
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < numberOfCamera; i++) {
            Camera.getCameraInfo(i, info);
            String name;
            switch (info.facing) {
                case CameraInfo.CAMERA_FACING_BACK:
                    name = getResources().getString(R.string.camera_back);
                    break;
                case CameraInfo.CAMERA_FACING_FRONT:
                    name = getResources().getString(R.string.camera_front);
                    break;
                default:
                    name = "unknown";
                    break;
            }
            cameraNames[i] = name;
            cameraValues[i] = String.valueOf(i);
        }
        cameraList.setEntries(cameraNames);
        cameraList.setEntryValues(cameraValues);
    }

    private void setupVideoSizes() {
        // When no video sizes are reported (null), the preview sizes are used instead.
        List<Camera.Size> sizes = cameraParameters.getSupportedVideoSizes();
        if (sizes == null) {
            sizes = cameraParameters.getSupportedPreviewSizes();
        }
        if (sizes == null) {
            showCameraError();
        } else {
            List<Camera.Size> sortedSizes = RecorderUtil.sortPreviewSizes(sizes);
            CharSequence[] videoQualityNames = new CharSequence[sortedSizes.size()];
            CharSequence[] videoQualityValues = new CharSequence[sortedSizes.size()];

            for (int i = 0; i < sortedSizes.size(); i++) {
                Size size = sortedSizes.get(i);
                videoQualityNames[i] = size.width + "x" + size.height;
                videoQualityValues[i] = String.valueOf(i);
            }
            videoQualityList.setEntries(videoQualityNames);
            videoQualityList.setEntryValues(videoQualityValues);

            // The stored value is an index into sortedSizes. Null becomes 0, and an index past the
            // end is clamped to the last size. For example, a stored 7 with only 5 sizes becomes 4
            // after switching to a camera with fewer sizes.
            if (videoQualityList.getValue() == null) {
                videoQualityList.setValue("0");
            }

            if (Integer.parseInt(videoQualityList.getValue()) >= sortedSizes.size()) {
                videoQualityList.setValue(String.valueOf(sortedSizes.size() - 1));
            }
        }
    }

    private void setupLanguages() {
        CharSequence[] languageNames = languageHelper.getLanguageNames(getActivity());
        CharSequence[] languageValues = new CharSequence[languageNames.length];
        for (int i = 0; i < languageNames.length; i++) {
            languageValues[i] = String.valueOf(i);
        }
        languageList.setEntries(languageNames);
        languageList.setEntryValues(languageValues);
        if (languageList.getValue() == null) {
            languageList.setValue("0");
        }
        // Same clamping as for video sizes. A stored index beyond the language list becomes the
        // last entry.
        if (Integer.parseInt(languageList.getValue()) >= languageNames.length) {
            languageList.setValue(String.valueOf(languageNames.length - 1));
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Ids other than 0 and 1 open the default camera with Camera.open(). Any failure is logged and
     * null is returned instead of an exception, so callers must check for null.
     */
    public static Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            if (cameraId == 0) {
                camera = Camera.open(0);
            } else if (cameraId == 1) {
                camera = Camera.open(1);

            } else {
                camera = Camera.open(); // attempt to get a Camera instance

            }
        } catch (Exception e) {
            Log.d("prepareVideoRecorder", "can not open camera");
        }
        return camera;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a camera switch re-reads the camera parameters (another camera's sizes); any key
        // change rebuilds the size list and summaries.
        if ("camera".equals(key))
            initCamera();
        setupVideoSizes();
        updateSummaries();

        if ("video_quality".equals(key) && videoQualityList != null) {
            // Entries have the form WIDTHxHEIGHT, e.g. "1920x1080" gives 1920 and 1080. The
            // warning needs both sides above 1080, so 1920x1080 is silent and 3840x2160 warns.
            String valueSplits[] = String.valueOf(videoQualityList.getEntry()).split("x");
            int width = Integer.parseInt(valueSplits[0]);
            int height = Integer.parseInt(valueSplits[1]);

            if (width > 1080 && height > 1080) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.warning_video_quality, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void updateSummaries() {
        String cam = cameraList.getValue();
        // No selected camera means id 0, as in initCamera.
        int cameraId = cam != null ? Integer.parseInt(cam) : 0;
        CheckBoxPreference cameraFlash = (CheckBoxPreference) getPreferenceScreen().findPreference("flashlight");
        if (cameraFlash != null) {
            if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
                cameraFlash.setEnabled(false);
                cameraFlash.setChecked(false);
            } else {
                cameraFlash.setEnabled(true);
            }
        }

        cameraList.setSummary(cameraList.getEntry());
        if (videoQualityList != null) {
            videoQualityList.setSummary(videoQualityList.getEntry());
        }

        ListPreference videoOrientationList = (ListPreference) getPreferenceScreen().findPreference("video_orientation");

        if (videoOrientationList != null) {
            videoOrientationList.setSummary(String.format(getResources().getString(R.string.video_orientation_summary),
                    videoOrientationList.getEntry()));
        }
        if (videoFolderPreference != null) {
            videoFolderPreference.setSummary(String.format(getResources().getString(R.string.video_folder_summary),
                    videoFolder));
        }


        if (passwordPreference != null && passwordProtectionPreference != null) {
            passwordPreference.setEnabled(passwordProtectionPreference.isChecked());
        }
        if (recoveryEmailPreference != null && passwordProtectionPreference != null) {
            recoveryEmailPreference.setEnabled(passwordProtectionPreference.isChecked());
        }
        String stars = "";
        // One star per character of the stored password, so only its length is shown. With no
        // stored password, the default gives "***".
        for (int i = 0; i < preferences.getString("password", "123").length(); i++) {
            stars += "*";
        }
        if (passwordPreference != null) {
            passwordPreference.setTitle(String.format(getResources().getString(R.string.password), stars));
        }

        if (zoomPreference != null) {
            if (cameraParameters.isZoomSupported()) {
                zoomPreference.setEnabled(true);

                // The slider progress indexes the zoom ratio list and is capped at the last ratio.
                // For example, progress 40 with 31 ratios uses index 30.
                zoomPreference.setSummary(RecorderUtil.formatZoom(cameraParameters.getZoomRatios().get(Math.min(cameraParameters.getZoomRatios().size() - 1, Integer.parseInt(zoomPreference.getProgress())))));
            } else {
                zoomPreference.setEnabled(false);
            }
        }
        ListPreference shutterList = (ListPreference) getPreferenceScreen().findPreference("shutter_sound_replace");
        if (shutterList != null) {
            // Any value other than "0", "1" or "2" leaves the summary unchanged.
            if ("0".equals(shutterList.getValue()))
                shutterList.setSummary(getString(R.string.shutter_sound_off));
            if ("1".equals(shutterList.getValue()))
                shutterList.setSummary(getString(R.string.shutter_sound_focus_off));
            if ("2".equals(shutterList.getValue()))
                shutterList.setSummary(getString(R.string.shutter_sound_on));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 123 is also used by the password screens. Any RESULT_OK with code 123 is
        // read as a folder path from "pathResult".
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            videoFolder = data.getStringExtra("pathResult");
            this.preferences.edit().putString("video_folder", videoFolder).apply();
            updateSummaries();


        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.preview_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.camera_preview:
                // A second start is refused with a toast until the service broadcasts a stop or a
                // warning.
                if (!previewStarted) {
                    Intent i = new Intent(getActivity(), SchedulingHvrService.class);
                    i.putExtra(IntentConstants.startOrEndKey, IntentConstants.startValue);
                    i.putExtra("mode", "preview");
                    getActivity().startService(i);
                    previewStarted = true;
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_quick), Toast.LENGTH_LONG).show();
                }
                break;


            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void openRecoveryEmail() {
        Intent recoveryIntent = new Intent(getActivity(), RecoveryEmail.class);
        recoveryIntent.putExtra("INTENT_LOCK_MODE", "SETTING_RECOVERY_EMAIL");
        startActivityForResult(recoveryIntent, 124);

    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentConstants.cameraServiceAction)) {
                String startOrStopValue = intent.getStringExtra(IntentConstants.startOrStopKey);
                if (IntentConstants.stopValue.equals(startOrStopValue)) {
                    Log.v(this.toString(), "vao BroadcastReceiver SettingActivity");
                    // The flag is cleared 2 s after the stop broadcast, so a new preview cannot be
                    // requested immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            previewStarted = false;
                        }
                    }, 2000);
                }
                if (IntentConstants.warningKey.equals(startOrStopValue)) {
                    Log.e(this.toString(), "vao BroadcastReceiver SettingActivity warning error");


                    Toast.makeText(getActivity().getApplicationContext(), intent.getStringExtra(IntentConstants.warningMessageKey), Toast.LENGTH_LONG).show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            previewStarted = false;
                        }
                    }, 2000);
                }
            }
        }

    };


    public void startSetPassword() {
        Intent i = new Intent(getActivity(), LockScreenActivity.class);
        i.putExtra("INTENT_LOCK_MODE", "SETTING_SET_PASSWORD");
        startActivityForResult(i, 123);
    }
}
