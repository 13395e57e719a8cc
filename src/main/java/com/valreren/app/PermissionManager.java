/*
 * Asks for permission to post notifications and calls the activity back at once when the
 * permission is already granted.
 */
package com.valreren.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

	public static final int PERMISSION_REQUEST_POST = 113;

	/**
	 * The activity must implement PermissionCallback, or the cast throws. If the permission is
	 * missing on SDK 33 or newer, the system dialog opens and the answer goes to the activity's
	 * onRequestPermissionsResult, not to onPermissionGranted. On older SDKs nothing happens.
	 */
	public static void requestPostPermission(Activity activity, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
			((PermissionCallback)activity).onPermissionGranted(requestCode);
		} else if (Build.VERSION.SDK_INT >= 33) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
		}
	}
}
