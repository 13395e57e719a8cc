/*
 * Lets an attendee pass access control by scanning a code with the camera and validating it
 * against the access service. onCreate asks for camera permission when grantedAccess is set, and
 * once it is granted proccessCamera wires the result buttons and starts ScannerActivity for a
 * result. onActivityResult either finishes on cancel or sends the key, secret, scanned CODE and
 * the attendee's location id to apiTaskFragment, and processTaskFinish then shows the ok or ko
 * container from the Boolean answer. The error_camera view also acts as state: while it is
 * visible, onResume retries the scanner once the permission appears, e.g. after the user returns
 * from system settings.
 */
package com.valreren.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AccessControlActivity extends ValrerenActionBarActivity {
    /**
     * SCANNER is matched against the scanner result in onActivityResult, while CAMERA is matched
     * against the permission answer in onRequestPermissionsResult.
     */
    private static final int SCANNER = 1001;
    private static final int CAMERA = 2;
    private View error_camera;

    /**
     * Static accessor used from the negative-button listener to reach error_camera on the given
     * instance.
     */
    static View getErrorCamera(AccessControlActivity instance) {
        return instance.error_camera;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == SCANNER) {
            // A cancelled scan leaves nothing to validate, so the screen closes with it.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else {
                // VALIDAR TOKEN con el servicio de acceso
                if (!Tools.existConnection(AccessControlActivity.this)) {
                    // Without a connection the token is not sent at all, and dismissing the alert
                    // closes the activity.
                    UITools.alertUser(AccessControlActivity.this, getString(R.string.error_no_connection), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }, null);
                    return;
                }

                final String key = valrerenContext.getAppPref().config.privateConfig.getValrerenAccessApiKey();
                final String secret = valrerenContext.getAppPref().config.privateConfig.getValrerenAccessApiSecret();
                final String locationId = valrerenContext.getUserManager().getUser().getAttendee().getValrerenAccessId();
                // The scanner returns its decoded text in the "CODE" extra; it goes with the
                // credentials to valrerenAccess, whose answer arrives later through
                // processTaskFinish.
                final String tokenValue = data.getStringExtra("CODE");
                apiTaskFragment.valrerenAccess(key, secret, tokenValue, locationId);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_control_activity);
        setTitle(getSection().name);

        error_camera = findViewById(R.id.error_camera);

        // grantedAccess comes from the base class; when it is false no permission is requested and
        // the scanner is not started from here.
        if (grantedAccess) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When the user has declined before, the rationale alert is shown first and the
                // permission is requested only from its positive button.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    UITools.alertUser(AccessControlActivity.this, getString(R.string.warning_message_camera_qr), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(AccessControlActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA);
                        }
                    }, null);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA);
                }
            } else {
                proccessCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA: {
                // An empty grantResults array, as when the request is interrupted, is handled the
                // same way as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proccessCamera();
                } else {
                    // Making error_camera visible also arms onResume to retry once the permission
                    // is granted from settings.
                    error_camera.setVisibility(View.VISIBLE);
                    UITools.alertUser(AccessControlActivity.this, getString(R.string.warning_message_camera_qr_disabled), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens this app's system details page so the user can grant the
                            // camera permission by hand.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getErrorCamera(AccessControlActivity.this).setVisibility(View.VISIBLE);
                        }
                    }, getString(R.string.go_settings));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the return from the settings page: the visible error view marks an earlier
        // denial, and a permission granted since then restarts the scan flow.
        if (error_camera.getVisibility() == View.VISIBLE && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            proccessCamera();
        }
    }

    @Override
    protected void processTaskFinish(final Integer taskCode, final Object result) {
        // Result of the access validation task
        if (taskCode == 47) {
            // Only a Boolean result changes the screen; any other result type leaves both
            // containers as they were.
            if (result instanceof Boolean && result.equals(true)) {
                findViewById(R.id.ok_container).setVisibility(View.VISIBLE);
            }
            if (result instanceof Boolean && result.equals(false)) {
                findViewById(R.id.ko_container).setVisibility(View.VISIBLE);
            }
        }
    }

    private void proccessCamera() {
        // Hiding the error first keeps onResume from starting a second scan when the user comes
        // back from the scanner.
        error_camera.setVisibility(View.GONE);
        TextView welcomeTextView = (TextView) findViewById(R.id.access_control_registration_success_description);
        // The description string is a format pattern filled with the attendee's name.
        welcomeTextView.setText(String.format(getString(R.string.access_control_registration_success_description), valrerenContext.getUserManager().getUser().getAttendee().name));

        LinearLayout btnOK = (LinearLayout) findViewById(R.id.ok_button);
        // Both result buttons just close the screen; they are wired before the scan so they work
        // whichever container processTaskFinish later reveals.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        LinearLayout btnKO = (LinearLayout) findViewById(R.id.ko_button);
        btnKO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        Intent scannerActivity = new Intent(this, ScannerActivity.class);
        // The scanner receives this screen's title, which onCreate set from the section name.
        scannerActivity.putExtra("TITLE", getTitle());
        startActivityForResult(scannerActivity, SCANNER);
    }
}
