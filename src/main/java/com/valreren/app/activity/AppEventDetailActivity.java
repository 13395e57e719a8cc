/*
 * Shows the detail screen for one app event. It builds an AppEventDetailFragment from the
 * launching intent's extras and then dispatches finished background tasks by ID. Some task results
 * go to that fragment, and one returns the user to HomeActivity. Another takes the synced event,
 * makes it the current app event and registers it through apiTaskFragment with the configured
 * gcmKey.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.utils.UITools;

public class AppEventDetailActivity extends ValrerenDetailActivity {

	/**
	 * Runs after the superclass constructor, because instance initializers do, so valrerenContext
	 * must already be set by then.
	 */
	AppEventRepository appEventRepository =  valrerenContext.getDatabaseManager().getAppEventRepository();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		ValrerenDetailFragment fragment = new AppEventDetailFragment();
        Bundle args = new Bundle();
        // Copied as is, so a missing extra reaches the fragment as null.
        args.putString("id",  getIntent().getStringExtra("id"));
        // Optional redeem code passed on to the detail fragment
        args.putString("com.valreren.app.fragment.REDEEM_CODE",  getIntent().getStringExtra("com.valreren.app.fragment.REDEEM_CODE"));
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public void onTaskFinished(Integer taskId, Object result, ApiException error) {
		// IDs not listed here are ignored, and only the branches that forward to the fragment pass
		// the error on.
		switch (taskId) {
			case 24:
				ValrerenDetailFragment detailFragment2 = (ValrerenDetailFragment)getObjectDetailFragment();
				detailFragment2.onTaskFinished(taskId, result, error);
				break;
			case 17:
				Intent i = new Intent(this, HomeActivity.class);
				startActivity(i);
				// Finishing drops this screen from the back stack, so Back from home does not
				// return here.
				AppEventDetailActivity.this.finish();
				break;
			case 1:
				// A failed download leaves the event as it was and tells the user why.
				if (error != null) {
					UITools.alertUser(this, error.mustAlertUser() ? error.getMessage() : getString(R.string.error_connecting), true, null, null);
					break;
				}
				AppEvent ev = ((SynAppEventEvent)result).getEvent();
				valrerenContext.setCurrentAppEvent(ev);
				apiTaskFragment.registerAppEvent(ev, ValrerenContext.getInstance().getAppPref().config.global.gcmKey);
				break;
			case 23:
			case 36:
				ValrerenDetailFragment detailFragment = (ValrerenDetailFragment)getObjectDetailFragment();
				detailFragment.onTaskFinished(taskId, result, error);
				break;
		}
	}
	
}
