package com.jalrito.hidden.recorder.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.Help;
import com.jalrito.hidden.recorder.service.HvrService;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.IntentConstants;
import com.jalrito.utilscommon.kts.ui.RecommendAppActivity;

/**
 * Starts and stops the recording service, and shows what it broadcasts.
 */
public class MainActivity extends BaseActivity {

    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Button recordButton;
    private TextView recordStatus;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(getResources().getString(R.string.app_name));

        recordStatus = (TextView) findViewById(R.id.record_status);
        recordButton = (Button) findViewById(R.id.record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    sendToService(IntentConstants.endValue);
                } else if (hasRecordPermissions()) {
                    sendToService(IntentConstants.startValue);
                } else {
                    // Request code 2 must match the case in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(MainActivity.this, RECORD_PERMISSIONS, 2);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(messageReceiver, new IntentFilter(IntentConstants.cameraServiceAction));
        showRecording(isServiceRunning());
    }

    @Override
    protected void onPause() {
        unregisterReceiver(messageReceiver);
        super.onPause();
    }

    private boolean hasRecordPermissions() {
        for (String permission : RECORD_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void sendToService(String startOrEnd) {
        Intent intent = new Intent(this, HvrService.class);
        intent.putExtra(IntentConstants.startOrEndKey, startOrEnd);
        startService(intent);
        showRecording(IntentConstants.startValue.equals(startOrEnd));
    }

    private void showRecording(boolean isRecording) {
        recording = isRecording;
        recordStatus.setText(isRecording ? R.string.recording : R.string.not_recording);
        recordButton.setText(isRecording ? R.string.stop : R.string.record);
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HvrService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (hasRecordPermissions()) {
                sendToService(IntentConstants.startValue);
            } else {
                Toast.makeText(this, R.string.camera_permissions_need_access, Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String startOrStopValue = intent.getStringExtra(IntentConstants.startOrStopKey);
            Log.v(toString(), "service says " + startOrStopValue);
            if (IntentConstants.warningKey.equals(startOrStopValue)) {
                Toast.makeText(getApplicationContext(), intent.getStringExtra(IntentConstants.warningMessageKey), Toast.LENGTH_LONG).show();
            }
            if (IntentConstants.stopValue.equals(startOrStopValue) || IntentConstants.warningKey.equals(startOrStopValue)) {
                showRecording(false);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_setting:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, Help.class));
                return true;
            case R.id.action_recommend_app:
                startActivity(new Intent(this, RecommendAppActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
