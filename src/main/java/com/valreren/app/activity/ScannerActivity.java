/*
 * Scans a QR code with the camera and returns its text to the caller: RESULT_OK with the decoded
 * text in the "CODE" extra. Leaving without a code (back, up) returns RESULT_CANCELED. The title
 * comes from the caller's "TITLE" extra.
 */
package com.valreren.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.Result;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.UITools;

public class ScannerActivity extends ValrerenActionBarActivity {

    private CodeScanner scanner;

    private boolean cameraPermissionRequested;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_activity);
        setResult(RESULT_CANCELED);

        CharSequence title = getIntent().getCharSequenceExtra("TITLE");
        if (title != null) {
            setTitle(title);
        }

        final CodeScannerView scannerView = findViewById(R.id.scanner_view);
        scanner = new CodeScanner(this, scannerView);
        scanner.setDecodeCallback(this::onCodeScanned);
        scannerView.setOnClickListener(this::onScannerClicked);
    }

    @Override
    protected void onPause() {
        scanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume so the preview starts once permission has been granted.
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
        // The decode callback may come from the scanner's thread.
        runOnUiThread(() -> {
            Intent data = new Intent();
            data.putExtra("CODE", result.getText());
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
