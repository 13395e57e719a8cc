/*
 * Camera scanner that opens VirtualCardActivity with the decoded text of a scanned code as the
 * lead code, passing the section id along. The CodeScanner is created in onCreate, and its preview
 * starts in onResume only while camera permission is held. Its resources are released in onPause,
 * so preview and release follow the activity in and out of the foreground. Tapping the scanner
 * view restarts the preview.
 */
package com.valreren.app.next.virtual_card;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.UITools;
import com.google.zxing.Result;

public class VirtualCardScanningActivity extends ValrerenActionBarActivity {

    private CodeScanner scanner;

    /**
     * Keeps onResume from asking for the camera again after the first request in this instance.
     * The permission dialog pauses and resumes the activity, so without this flag a denial could
     * trigger a new request on every resume.
     */
    private boolean cameraPermissionRequested;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    public static Intent createIntent(Context context, String sectionId) {
        Intent intent = new Intent(context, VirtualCardScanningActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("section_id", sectionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_virtual_card_virtual_card_scanning);

        final CodeScannerView scannerView = findViewById(R.id.scanner_view);
        scanner = new CodeScanner(this, scannerView);

        scanner.setDecodeCallback(this::onCodeScanned);

        scannerView.setOnClickListener(this::onScannerClicked);

        setTitle(getSection().name);
    }

    @Override
    protected void onPause() {
        // Releases the camera before super.onPause so it is freed whenever the screen leaves the
        // foreground. onResume starts it again.
        scanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // After the permission dialog closes, the activity resumes and this check runs again,
        // which starts the preview if access was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanner.startPreview();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                UITools.permissionRationaleAlert(this, getString(R.string.warning_perm_camera));
            } else if (!cameraPermissionRequested) {
                cameraPermissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3000);
            }
        }
    }

    private void onScannerClicked(View view) {
        scanner.startPreview();
    }

    private void onCodeScanned(Result result) {
        // The scanned text is passed unchanged as the lead code that VirtualCardActivity loads.
        startActivity(VirtualCardActivity.createIntent(this, result.getText(), getSection().id));
    }

}
