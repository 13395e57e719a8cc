/*
 * Runs the photo picking flow. It checks the camera permission and shows a
 * DeviceImageChooserDialogFragment once access is held. A gallery pick or a camera capture then
 * goes through the UCrop cropper, and the cropped image's Uri goes back to the caller as result
 * data. onCreate reads whether a square crop is forced, onRequestPermissionsResult either opens
 * the chooser or offers the app's settings screen, and onActivityResult routes each request code
 * to the next step. Any result other than RESULT_OK ends the activity without calling setResult.
 */
package com.valreren.app.activity.photo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.camera.DeviceImageChooserDialogFragment;
import com.valreren.app.utils.UITools;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ValrerenSelectPhotoActivity extends FragmentActivity {

	/**
	 * Request codes matched in onActivityResult: SELECT_PICTURE for a result carrying its source
	 * Uri in the intent data, TAKE_PHOTO for a result whose image is read from getTempFile's file.
	 */
	public static final int SELECT_PICTURE = 1;
	public static final int TAKE_PHOTO = 2;
	/**
	 * Boolean extra key; when true the crop is locked to a square and capped at 400 by 400 pixels.
	 */
	public static final String FORCE_ASPECT_RATIO = "FORCE_ASPECT_RATIO";
	/**
	 * Shares the value 1 with SELECT_PICTURE, but it arrives through onRequestPermissionsResult,
	 * so the two never meet in one switch.
	 */
	private static final int REQUIRED_PERMISSIONS = 1;
	private static final String SELECT_PHOTO_TAG = "SELECT_PHOTO_TAG";
	private static final String SELECT_TEMP_IMAGE = "temp_image.jpg";

	// singles
	private ValrerenContext valrerenContext = ValrerenContext.getInstance();

	// STATUS
	private boolean force_aspect_ration = false;

	/**
	 * Points at tempfile.jpg in the app-specific external Pictures folder; the TAKE_PHOTO branch
	 * hands this same file to the cropper through the FileProvider.
	 */
	public static File getTempFile(Context mContext) {
		File imageFolder = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return new File(imageFolder, "tempfile.jpg");
	}


	/**
	 * Shows the chooser at most once per tag: after a configuration change the fragment manager
	 * restores the dialog and onCreate calls this again, so the tag lookup keeps a second copy
	 * from stacking on top.
	 */
	private void initDialog() {
		// first check if we have a dialog there
		if (getSupportFragmentManager().findFragmentByTag(SELECT_PHOTO_TAG) != null) return;
		// or create one
		DeviceImageChooserDialogFragment dialog = new DeviceImageChooserDialogFragment();
		dialog.show(getSupportFragmentManager(), SELECT_PHOTO_TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK moves the flow on; a cancelled pick, capture or crop lands in the else
		// branch and closes the activity.
		if (resultCode == RESULT_OK) {
			Intent resultIntent = new Intent();
			Uri targetUri;
			switch (requestCode) {
				case SELECT_PICTURE: {
					// Cropping starts only when the returned intent carries a Uri; that Uri is the
					// crop source, while the output goes to a file the photo manager resolves from
					// SELECT_TEMP_IMAGE.
					if (data != null && data.getData()!=null) {
						Uri originalUri = data.getData();
						targetUri = Uri.fromFile(valrerenContext.getPhotoManager().getFileHashed(SELECT_TEMP_IMAGE,null));
						UCrop.Options options = new UCrop.Options();
						options.setHideBottomControls(true);
						options.setShowCropGrid(false);
						options.setToolbarTitle(getString(R.string.edit_photo));
						// The crop screen hides the bottom controls and grid and caps the output
						// at 1024 by 1024 pixels.
						UCrop ucrop = UCrop.of(originalUri, targetUri)
								.withOptions(options)
								.withMaxResultSize(1024, 1024);
						// 16:16 is a 1:1 square, and the second withMaxResultSize call replaces
						// the 1024 cap, so a forced crop comes out at most 400 by 400.
						if (force_aspect_ration) {
							ucrop.withAspectRatio(16, 16);
							ucrop.withMaxResultSize(400,400);
						}
						ucrop.start(ValrerenSelectPhotoActivity.this);
					}
					break;
				}

				case TAKE_PHOTO: {
					File filePhoto = getTempFile(ValrerenSelectPhotoActivity.this);
					// Wraps the temp file in a content Uri under the authority package name plus
					// .provider, which has to match a provider the app declares; the crop settings
					// below mirror the gallery branch.
					Uri sourceUri = FileProvider.getUriForFile(ValrerenSelectPhotoActivity.this, getPackageName() + ".provider", filePhoto);
					targetUri = Uri.fromFile(valrerenContext.getPhotoManager().getFileHashed(SELECT_TEMP_IMAGE,null));
					UCrop.Options options = new UCrop.Options();
					options.setHideBottomControls(true);
					options.setShowCropGrid(false);
					options.setToolbarTitle(getString(R.string.edit_photo));
					UCrop ucrop = UCrop.of(sourceUri, targetUri).withOptions(options)
							.withMaxResultSize(1024, 1024);
					if (force_aspect_ration) {
						ucrop.withAspectRatio(16, 16);
						ucrop.withMaxResultSize(400,400);
					}
					ucrop.start(ValrerenSelectPhotoActivity.this);
					break;
				}

				// The cropper's own result: UCrop.getOutput pulls the cropped file's Uri from the
				// intent and passes it back as this activity's result data before closing.
				case UCrop.REQUEST_CROP: {
					resultIntent.setData(UCrop.getOutput(data));
					setResult(RESULT_OK, resultIntent);
					finish();
					break;
				}

				default:
					break;
			}

		} else {
			finish();
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to false, which leaves a free aspect ratio and the 1024 cap.
		Boolean forced_aspect =  getIntent().getBooleanExtra(FORCE_ASPECT_RATIO, false);
		if (forced_aspect) {
			force_aspect_ration = true;
		}
		// check for CAMERA is needed too
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
				// no explanation is shown, the permission is requested again

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						REQUIRED_PERMISSIONS);

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CAMERA},
						REQUIRED_PERMISSIONS);

			}
		} else {
			// The permission is already held, so the chooser opens at once; otherwise it waits for
			// onRequestPermissionsResult.
			initDialog();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUIRED_PERMISSIONS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// granted
					initDialog();
				} else {
					// not granted
					UITools.alertUser(this, getString(R.string.warning_perm_gallery), Boolean.TRUE, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's system details page, where the permission can be
							// turned on; Uri.fromParts builds package:<package name>, and the
							// activity finishes behind it.
							Intent i = new Intent();
							i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							i.setData(Uri.fromParts("package", getPackageName(), null));
							startActivity(i);
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining also closes the activity without a result.
							finish();
						}
					}, getString(R.string.go_settings));
				}
				return;
			}
		}
	}

}
