/*
 * Asks for a global password on a window that cannot be captured, and sends it with
 * apiTaskFragment.globalLogin. When task 34 finishes, success opens EventUpdateActivity and closes
 * this screen, and failure shows an invalid-password alert. Back runs CloseAppTask instead of
 * returning to the previous screen.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.UITools;

public class AppPasswordActivity extends ValrerenActionBarActivity {
	EditText password;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    public void login(View v) {
		// When existsConnectionOrAlertUser returns false, no login request is sent.
		if (existsConnectionOrAlertUser()) {
			apiTaskFragment.globalLogin(password.getText().toString());	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the typed password out of screenshots and non-secure displays.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_app_password);		
		password = (EditText)findViewById(R.id.password);
	}
	
	@Override
	protected void processTaskFinish(Integer taskId, Object result) {
		switch (taskId) {
			case 34:
				// Finishing here means Back from the next screen cannot return to the password
				// prompt.
				Intent i = new Intent(this, EventUpdateActivity.class);
				startActivity(i);
				AppPasswordActivity.this.finish();
				break;					
		}
	}
	
	@Override
	protected void processTaskFinishError(Integer taskId, Object result,
			ApiException error) {
		switch (taskId) {
			case 34:
				UITools.alertUser(this, getString(R.string.user_password_invalid), true, null, null);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default Back behaviour, so this screen cannot be left by going back.
		CloseAppTask closeAppTask = new CloseAppTask(this, valrerenContext);
		closeAppTask.execute();
	}

}
