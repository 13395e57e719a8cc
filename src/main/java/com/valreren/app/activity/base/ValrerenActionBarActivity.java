package com.valreren.app.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;
import com.valreren.app.R;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.event.NotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.App;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Map;

import app.common.AppUtils;
import app.network.ApiClient;
import app.network.ApiRetrofitClient;

/**
 * Base of every in-app screen: holds the headless ApiTaskFragment (tag "task_fragment"), the
 * screen's section (extra "section_id"), the access check for that section and the bus listener
 * of the screen. Subclasses call setContentView themselves after super.onCreate.
 */
public abstract class ValrerenActionBarActivity extends AppCompatActivity implements ApiTaskFragmentListener {

    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    public ApiTaskFragment apiTaskFragment;

    protected ManagerTask managerTask = valrerenContext.getManagerTask();

    protected Section section;

    /**
     * False when the section needs a login or the app password the user has not given; the screen
     * then hands over to LoginActivity or AppPasswordActivity and finishes.
     */
    protected boolean grantedAccess = true;

    protected Object valrerenListener = new ValrerenListener();

    protected FlurryFragment flurryFragment = new FlurryFragment();

    /**
     * Listeners given to register(), unregistered again in onPause.
     */
    private final ArrayList<Object> registeredListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sectionId = getIntent().getStringExtra("section_id");
        if (sectionId != null) {
            section = valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
        }

        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(true);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.action_bar_background_color())));
        }
        getWindow().setStatusBarColor(Color.parseColor(ColorFaker.getConfig().theme_ui_color));

        grantedAccess = checkAccess();
    }

    /**
     * A private section asks for a logged user; a section of a private app asks for the app
     * password (or a logged user). The user is sent to the screen that grants it.
     */
    private boolean checkAccess() {
        if (section == null) {
            return true;
        }
        User user = valrerenContext.getUserManager().getUser();
        if (user.getLogged()) {
            return true;
        }
        Intent intent = null;
        if (section.isPrivate()) {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from_section", section.id);
        } else {
            App app = valrerenContext.getApp();
            if (app != null && app.privateApp && user.getGlobalPassword() == null) {
                intent = new Intent(this, AppPasswordActivity.class);
            }
        }
        if (intent == null) {
            return true;
        }
        startActivity(intent);
        finish();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValrerenApplication.activityResumed();
        register(valrerenListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValrerenApplication.activityPaused();
        for (Object listener : new ArrayList<>(registeredListeners)) {
            unregister(listener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    public Section getSection() {
        if (section == null) {
            return getFakeSectionActive();
        }
        return section;
    }

    protected Section getFakeSectionActive() {
        return null;
    }

    /**
     * The section the user came from before being asked to log in (extra "from_section").
     */
    protected Section getSectionFrom() {
        String sectionId = getIntent().getStringExtra("from_section");
        if (sectionId == null) {
            return null;
        }
        return valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
    }

    public boolean existsConnectionOrAlertUser() {
        boolean exists = Tools.existConnection(this);
        if (!exists) {
            UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
        }
        return exists;
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    public ApiClient getApiController() {
        String apiUrl = AppUtils.getApiUrl2().concat("/");
        ApiRetrofitClient retrofitClient = new ApiRetrofitClient(apiUrl);
        return new ApiClient(retrofitClient, getApplicationContext(), AppUtils.getAccessToken());
    }

    protected void register(Object listener) {
        ValrerenApplication.bus.register(listener);
        registeredListeners.add(listener);
    }

    /**
     * A listener that is not registered (any more) is ignored.
     */
    protected void unregister(Object listener) {
        registeredListeners.remove(listener);
        try {
            ValrerenApplication.bus.unregister(listener);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException e) {
        if (e == null) {
            processTaskFinish(taskId, result);
        } else {
            processTaskFinishError(taskId, result, e);
        }
    }

    protected void processTaskFinish(Integer taskId, Object result) {
    }

    /**
     * Logs the failure; a failed document download (task 2) also alerts the user. The screens that
     * alert the user of other failures do it themselves after calling super.
     */
    protected void processTaskFinishError(Integer taskId, Object result, ApiException e) {
        Log.e(getClass().getSimpleName(), "task " + taskId + " failed: " + e.getMessage());
        if (taskId != null && taskId.intValue() == 2) {
            UITools.alertUser(this, e.getMessage() != null ? e.getMessage() : getString(R.string.error_no_connection), true, null, null);
        }
    }

    /**
     * Bus subscriber of every screen while it is in the foreground.
     */
    public class ValrerenListener {

        @Subscribe
        public void onNotificationEvent(NotificationEvent event) {
            if (event.getNotification() != null && event.getNotification().message != null) {
                UITools.alertUser(ValrerenActionBarActivity.this, event.getNotification().message, true, null, null);
            }
        }

        @Subscribe
        public void onNotAuthorized(NotAuthorizedException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }

        @Subscribe
        public void onSessionExpired(RetrieveAccessTokenException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }
    }

    /**
     * Page views of the screen, sent through FlurryTools.
     */
    public static class FlurryFragment {

        public void pageLogEvent(String event, Map<String, String> params) {
            FlurryTools.pageLogEvent(event, params);
        }
    }
}
