/*
 * Writes a private message to one attendee (the "id" extra, sent by MeetingsForeplayActivity,
 * AttendeeDetailFragment and the thread list's reply). An optional "subject" extra pre-fills the
 * subject. The send button posts the message (task 8); on success the message threads are checked
 * again and the screen closes, on error the server message is shown.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.Attendee;
import com.valreren.app.utils.UITools;

public class MessageCreateActivity extends ValrerenActionBarActivity {

    EditText subject;
    EditText body;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_create);

        Attendee attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(getIntent().getStringExtra("id"));
        setTitle(attendee != null ? attendee.name : getString(R.string.new_message));

        subject = (EditText) findViewById(R.id.subject);
        body = (EditText) findViewById(R.id.new_message_text_edit);
        if (savedInstanceState == null && getIntent().getStringExtra("subject") != null) {
            subject.setText(getIntent().getStringExtra("subject"));
        }

        findViewById(R.id.new_message_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = body.getText().toString().trim();
                if (text.length() == 0) {
                    body.setError(getString(R.string.cant_be_empty));
                    return;
                }
                if (existsConnectionOrAlertUser()) {
                    apiTaskFragment.sendMessage(getIntent().getStringExtra("id"), subject.getText().toString().trim(), text);
                }
            }
        });
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        if (taskId.intValue() == 8) {
            Toast.makeText(getApplicationContext(), R.string.message_sent, Toast.LENGTH_LONG).show();
            // The new message arrives with the next thread sync.
            valrerenContext.checkForUpdate();
            finish();
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException apiException) {
        super.processTaskFinishError(taskId, result, apiException);
        if (taskId.intValue() == 8) {
            UITools.alertUser(this, apiException.mustAlertUser() ? apiException.getMessage() : getString(R.string.message_send_error), true, null, null);
        }
    }
}
