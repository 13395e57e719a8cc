/*
 * Lets PermissionManager report a granted permission back to an activity with its request code.
 */
package com.valreren.app;

public interface PermissionCallback {

	void onPermissionGranted(int requestCode);

}
