/*
 * Waits for the user to start a sync of the current event, then routes onward when the sync result
 * arrives on the application bus. updateEvent asks the task fragment to sync. onSyncAppEventEvent
 * stores the synced event and queues a profile fetch for logged-in users. It then opens either the
 * password-change screen or the section's activity (home when there is no section) and finishes
 * this one.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.Section;
import com.squareup.otto.Subscribe;

public class EventUpdateActivity extends ValrerenActionBarActivity {

    boolean register = false;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_event_update);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls unregister on valrerenListener, then subscribes this activity to the bus; the
        // register flag keeps later resumes from registering it again.
        unregister(valrerenListener);
        if (!register) {
            ValrerenApplication.bus.register(this);
            register = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (register) {
            ValrerenApplication.bus.unregister(this);
            register = false;
        }
    }

    @Override
    public void onTaskFinished(Integer processCode, Object response, ApiException exception) {

    }

    @Subscribe
    public void onSyncAppEventEvent(SynAppEventEvent event) {
        // Sets the static flag that HomeActivity reads.
        HomeActivity.checkMeetings = true;
        valrerenContext.setCurrentAppEvent(event.getEvent());
        if (valrerenContext.getUserManager().getUser().getLogged()) {
            managerTask.addTask(new ApiAttendeeProfileTask(null));
            managerTask.launch();
        }
            // When getSectionFrom returns no section, the destination falls back to HomeActivity
            // with a null section id.
            Section section = getSectionFrom();
            Class nextView;
            String sectionId;
            if (section != null) {
                nextView = section.getActivityByType();
                sectionId = section.id;
            } else {
                nextView = HomeActivity.class;
                sectionId = null;
            }
            // A required password change takes priority over the computed destination, and the
            // section extra is not passed.
            if (valrerenContext.isForceChangePassword()) {
                startActivity(new Intent(this, ForceChangePassword.class));
                finish();
            } else {
                Intent intent = new Intent(this, nextView);
                intent.putExtra("section_id", sectionId);
                startActivity(intent);
                finish();
            }

    }

    public void updateEvent(View view) {
        apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());
    }
}
