/*
 * Asks the backend to send the account activation e-mail again (task 10), for apps whose
 * registration needs an e-mail validation. The result is shown in an alert; after a success the
 * screen closes.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.UITools;

public class ResendActivationActivity extends ValrerenActionBarActivity {

    /**
     * Read at click time. It is the only input on this screen.
     */
    EditText email;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_activation);
        setTitle(R.string.resend_activation_email);

        email = (EditText) findViewById(R.id.email);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed address is both validated and sent. An invalid one only sets the
                // field error, without moving focus.
                String address = email.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    email.setError(getString(R.string.email_error));
                    return;
                }
                // When offline, the helper alerts the user and no request is made.
                if (existsConnectionOrAlertUser()) {
                    apiTaskFragment.resendActivation(address);
                }
            }
        });
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        // Other task ids are ignored. On success the alert's button closes the screen.
        if (taskId == 10) {
            UITools.alertUser(this, getString(R.string.resend_activation_email_success), true, (dialog, which) -> finish(), null);
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException apiException) {
        super.processTaskFinishError(taskId, result, apiException);
        if (taskId == 10) {
            // Uses the server's message when it is meant for the user, otherwise a generic error.
            // The screen stays open so the address can be corrected and sent again.
            UITools.alertUser(this, apiException.mustAlertUser() ? apiException.getMessage() : getString(R.string.resend_activation_email_error), true, null, null);
        }
    }
}
