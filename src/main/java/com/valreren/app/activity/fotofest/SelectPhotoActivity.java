/*
 * Lets the user take a new photo or pick an existing image, then returns a content URI to a
 * private copy of it. onCreate registers four result launchers and opens a choice dialog. Each
 * branch checks its permission first. If the permission is missing, it asks through a launcher
 * whose callback retries on grant, or shows a toast and finishes on denial. The camera callback
 * and the picker callback both copy the image into the cache directory and return that copy's URI
 * as the result data. photoUri is shared between openCamera and the camera callback and is kept
 * across recreation.
 */
package com.valreren.app.activity.fotofest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.common.Logger;

import com.valreren.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Objects;

public class SelectPhotoActivity extends AppCompatActivity {

    /**
     * Content URI of the file the camera app is told to write into; openCamera sets it and the
     * camera callback reads it, so it has to survive recreation.
     */
    private Uri photoUri;

    private ActivityResultLauncher<String> galleryLauncher;
    private ActivityResultLauncher<String[]> requestPermissionsForGalleryLauncher;

    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<String[]> requestPermissionsForCameraLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup
        if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");

        // registerForActivityResult must be called before the activity starts, hence all launchers
        // are set up here. A capture with EXTRA_OUTPUT returns no image data, so the callback
        // reads the file at photoUri.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && photoUri != null) {
                returnResult(createLocalTempUri(photoUri));
            } else {
                finish();
            }
        });

        // GetContent gives null when the picker is backed out of, which ends the activity with no
        // result set.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                returnResult(createLocalTempUri(uri));
            } else {
                finish();
            }
        });

        requestPermissionsForCameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    // getOrDefault supplies false when CAMERA is absent from the result map; the
                    // null check guards the boxed Boolean.
                    Boolean cameraGranted = permissions.getOrDefault(android.Manifest.permission.CAMERA, false);
                    if (cameraGranted != null && cameraGranted) {
                        openCamera();
                    } else {
                        // Handle permission denial
                        Toast.makeText(this, getString(R.string.warning_perm_camera), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
        );

        requestPermissionsForGalleryLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    Boolean getGranted = permissions.getOrDefault(android.Manifest.permission.READ_EXTERNAL_STORAGE, false);
                    if (getGranted != null && getGranted) {
                        // Goes back through pickFromGallery, whose permission check now passes, so
                        // the picker opens.
                        pickFromGallery();
                    } else {
                        // Handle permission denial
                        Toast.makeText(this, getString(R.string.warning_perm_gallery), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
        );

        showImagePickerOptions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void showImagePickerOptions() {
        String[] options = {
                getString(R.string.take_picture),
                getString(R.string.choose_existing_photo),
        };
        // Cancelling the dialog without a choice finishes the activity, which leaves the caller
        // with RESULT_CANCELED.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_an_option))
                .setItems(options, (dialog, which) -> {
                    // Index 0 is the first option, take_picture; any other index goes to the
                    // gallery.
                    if (which == 0) {
                        pickFromCamera();
                    } else {
                        pickFromGallery();
                    }
                })
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    private void pickFromGallery() {
        // Check permissions for Gallery access
        if (areGalleryPermissionsGranted()) {
            openGallery();
        } else {
            requestGalleryPermissions();
        }
    }

    private void pickFromCamera() {
        // Check permissions for Camera access
        if (areCameraPermissionsGranted()) {
            openCamera();
        } else {
            requestCameraPermissions();
        }
    }

    private boolean areCameraPermissionsGranted() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On API 33 and later this returns true without a check, so READ_EXTERNAL_STORAGE is requested
     * only on older versions.
     */
    private boolean areGalleryPermissionsGranted() {
        // In Android 13 and above, no need to request external storage permissions for GetContent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true; // No runtime permission required for GetContent
        }
        // For Android versions below 13
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermissions() {
        requestPermissionsForCameraLauncher.launch(new String[]{
                android.Manifest.permission.CAMERA
        });
    }

    private void requestGalleryPermissions() {
        requestPermissionsForGalleryLauncher.launch(new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        });
    }

    private void openGallery() {
        // Picks specifically image files
        galleryLauncher.launch("image/*");
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            Logger.logException(ex);
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority is the package name plus ".provider", the same one createLocalTempUri
            // uses; getUriForFile needs it to match a FileProvider declared for this app.
            photoUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    photoFile
            );
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraLauncher.launch(takePictureIntent);
        } else {
            finish();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "tempFileName";
        // getExternalFilesDir may return null, in which case createTempFile falls back to the
        // default temp directory. createTempFile puts generated characters between prefix and
        // suffix, so each capture gets a new tempFileName…jpg file.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Uses the provider's display name for content URIs and otherwise the last path segment, e.g.
     * a path of /a/b/img.png gives img.png. Range lint is suppressed because getColumnIndex can
     * return -1.
     */
    @SuppressLint("Range")
    private String getFileName(Uri uri) {
        String result = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                }
            }
        }

        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Copies the data behind uri into the cache directory and returns a FileProvider URI for the
     * copy, or null after an I/O error. The source extension is kept: photo.jpeg becomes
     * tempFileName.jpeg, and a name with no dot gives plain tempFileName. With the base name
     * fixed, a later copy with the same extension replaces the earlier file.
     */
    private Uri createLocalTempUri(Uri uri) {
        String fileName = "tempFileName";
        String originalName = getFileName(uri);
        String extension = "";
        if (originalName.lastIndexOf('.') != -1)
            extension = originalName.substring(originalName.lastIndexOf('.'));
        // Create a file in the app's internal cache directory
        File tempFile = new File(getCacheDir(), fileName + extension);

        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             OutputStream outputStream = Files.newOutputStream(tempFile.toPath())) {

            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written with its actual length.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }

        // Return the URI for the created temp file
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", tempFile);
    }

    /**
     * A null uri, as from a failed copy, is reported as RESULT_CANCELED; otherwise RESULT_OK
     * carries the uri as data.
     */
    private void returnResult(Uri uri) {
        Intent resultIntent = new Intent();
        resultIntent.setData(uri);
        setResult(uri != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
        finish();
    }
}
