/*
 * Forces the logged-in user to set a new password before reaching the home screen. The user enters
 * the password twice and saves from the menu. If a connection exists and validation passes, a
 * profile update is sent through apiTaskFragment. When that task finishes, the new password and a
 * changed flag are stored on the user and the home screen replaces this one.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.User;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class ForceChangePassword extends ValrerenActionBarActivity {

	EditText password;
	EditText repeatPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays while
		// passwords are typed.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.activity_force_change_password);

		setTitle(R.string.login);

		password = (EditText) findViewById(R.id.password);
		repeatPassword = (EditText) findViewById(R.id.repeat_password);

		required.add(password);
		required.add(repeatPassword);
	}

	@Override
	public void onBackPressed() {
		//Do nothing, forcing change password
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected void processTaskFinish(Integer taskId, Object object) {
		// 15: profile update task
		if(taskId == 15){
			// The password is read again from the field when the task completes, not taken from
			// the request that was sent.
			user.setPassword(password.getText().toString());
			user.setChangedPasswordFirstLogging(true);
			valrerenContext.getUserManager().saveUser(user);
			Intent intent = new Intent(this, HomeActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP plus finish() removes this screen, so returning from
			// HomeActivity does not land back here.
			intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
    protected void processTaskFinishError(Integer taskId, Object object, ApiException error) {
        if(error.mustAlertUser()){
            UITools.alertUser(ForceChangePassword.this, error.getMessage(), false, null, null);
        }
    }

	@Override
	protected void onResume() {
		// Closes the screen on resume once the user already carries the changed flag, so it is not
		// shown again after the change.
		if(user.isChangedPasswordFirstLogging()){
			finish();
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
            	// The connection check runs first; validation, and its error marks on the fields,
            	// happens only when a connection is available.
            	if (existsConnectionOrAlertUser() && isValid()) {
            		apiTaskFragment.profileUpdate(getUpdateProfile());
            	}
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	ArrayList<EditText> required = new ArrayList<EditText>();

	User user = valrerenContext.getUserManager().getUser();
	
	private boolean isValid() {
		// Checks every field for emptiness and then checks the match, so several errors can show
		// at once. Two empty fields are equal and are flagged only as required.
		boolean valid = true;
		for (EditText field : required) {
			if (field.getText().toString().isEmpty()) {
				field.setError(getString(R.string.required));
				valid = false;
			}
		}

		if (!password.getText().toString().equals(repeatPassword.getText().toString())) {
			password.setError(getString(R.string.password_do_not_match));
			valid = false;
		}

		return valid;
	}
	
	private Register getUpdateProfile(){
		// The request starts from the user's current attendee data, so only the two password
		// values change.
		Register register = new Register(user.getAttendee());
		register.setPassword(password.getText().toString());
		register.setRepeatPassword(repeatPassword.getText().toString());
		return register;
	}
}
