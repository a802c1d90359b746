/*
 * Shows the video settings fragment under a banner ad, but only once storage and camera
 * permissions are in place. On API 23 and later onCreate requests all three if any is missing, and
 * otherwise shows the fragment at once. onRequestPermissionsResult shows the fragment when nothing
 * it checks was denied; otherwise it puts up an indefinite Snackbar whose OK asks again for just
 * the denied permissions, with the same request code. The banner is created in onCreate and
 * follows the activity through onResume, onPause and onDestroy.
 */
package com.jalrito.hidden.recorder.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.ads.BannerAds;
import com.jalrito.utilscommon.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
    private RelativeLayout adContainer;
    private BannerAds bannerAds;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        setupToolbar(getResources().getString(R.string.setting));
        // getSupportActionBar can return null, hence the second check before configuring it.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(20f);
        }

        adContainer = (RelativeLayout) findViewById(R.id.mainAdViewLayout);
        bannerAds = new BannerAds(this, adContainer);
        bannerAds.showBanner();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        // request permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED)) {
            // Request code 1 routes the answer to the matching case in onRequestPermissionsResult;
            // until that callback finds no denial, the fragment is not shown.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    1);
        } else {
            showSettingsFragment();
        }
    }

    /**
     * replace swaps out whatever content_frame holds, so showing the fragment after a later grant
     * leaves one fragment rather than two.
     */
    private void showSettingsFragment() {
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new VideoSettingFragment())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAds != null)
            bannerAds.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAds != null)
            bannerAds.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAds != null)
            bannerAds.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // Stays null unless a checked permission was denied; with several denials the message
        // belongs to the last one in the array, so denying storage and camera in request order
        // gives the camera message.
        String displayMessage = null;
        switch (requestCode) {
            case 1:
                List<String> permissionsNeedAccess = new ArrayList<>();
                // permissions and grantResults are parallel arrays; an empty grantResults denies
                // nothing, leaves the message null and shows the fragment.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        switch (permissions[i]) {
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                displayMessage = getString(R.string.storage_permissions_need_access);
                                permissionsNeedAccess.add(permissions[i]);
                                break;
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                displayMessage = getString(R.string.storage_permissions_need_access);
                                permissionsNeedAccess.add(permissions[i]);
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                displayMessage = getString(R.string.record_permissions_need_access);
                                permissionsNeedAccess.add(permissions[i]);
                                break;
                            case Manifest.permission.CAMERA:
                                displayMessage = getString(R.string.camera_permissions_need_access);
                                permissionsNeedAccess.add(permissions[i]);
                                break;
                            // Other permissions are neither asked for again nor allowed to hold
                            // back the fragment.
                            default:
                                break;
                        }
                    }
                }
                // Copied into a final array so the Snackbar's click handler can use it.
                final String[] permissionsNeedAccessArr = permissionsNeedAccess.toArray(new String[permissionsNeedAccess.size()]);
                if (displayMessage != null) {
                    // An indefinite bar stays until tapped; OK asks again for only the denied
                    // permissions with the same code, so the answer comes back to this method.
                    Snackbar.make(coordinatorLayout, displayMessage, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Activity.requestPermissions exists only from API 23, hence the
                            // version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissionsNeedAccessArr,
                                        1);
                            }
                        }
                    }).show();
                } else {
                    showSettingsFragment();
                }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
