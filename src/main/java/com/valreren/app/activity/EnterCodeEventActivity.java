/*
 * Takes an event code from the user and redeems it through the task fragment. A successful redeem
 * with process code 23 opens AppEventDetailActivity with the redeem code from the response and
 * closes this screen. A failure alerts the user only when the exception asks for it.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.utils.UITools;

public class EnterCodeEventActivity extends ValrerenActionBarActivity {

    EditText codeEditText;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window contents in recent-apps previews
        // while a code is typed.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_enter_code_event);
        codeEditText = (EditText) findViewById(R.id.code);
    }

    @Override
    public void onTaskFinished(Integer processCode, Object response, ApiException exception) {
        if (exception == null) {
            if (processCode.intValue() == 23) {
                Intent next = new Intent(this, AppEventDetailActivity.class);
                next.putExtra("com.valreren.app.fragment.REDEEM_CODE", ((EventInfoEvent) response).getRedeemCode());
                startActivity(next);
                finish();
            }

        } else {
            // Exceptions that do not ask for an alert are dropped silently, and the screen stays
            // open.
            if (exception.mustAlertUser())
                UITools.alertUser(this, exception.getMessage(), Boolean.FALSE, null, null);
        }
    }

    public void redeemCode(View view) {
        // Blank or whitespace-only input sends nothing; a non-blank code is sent as typed, so "
        // AB1 " goes out with its spaces.
        if (codeEditText.getText() != null && codeEditText.getText().toString().trim().length() > 0)
            apiTaskFragment.redeemEvent(codeEditText.getText().toString());

    }
}
