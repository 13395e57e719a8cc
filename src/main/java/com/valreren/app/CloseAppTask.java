/*
 * Closes the current app section once background work has drained. A worker thread polls the task
 * manager until its task list is empty. Then, on the UI thread, it sets the stop flags of the
 * update and image services, saves the user, resets state and returns to the app list. The context
 * passed in must be an Activity, because it is cast and finished at the end.
 */
package com.valreren.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.service.DownloadImagesService;

public class CloseAppTask extends AsyncTask <Void, Void, Void>{


	private Context context = null;
	private ValrerenContext valrerenContext;

	@Override
	protected Void doInBackground(Void... arg0) {
		boolean taskPendings = false;
		// Polls every 200 ms with no time limit, so a task that never leaves the list keeps this
		// loop running. An interrupt is only printed and polling goes on.
		while(!taskPendings) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
			if(valrerenContext.getManagerTask().getTasks().size() == 0) {
				taskPendings = true;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		CheckUpdatesBackgroundService.forzeStop = true;
		DownloadImagesService.forzeStop = true;
		// The current user is written back before resetUserManager replaces the user manager.
		User user = valrerenContext.getUserManager().getUser();
		valrerenContext.getUserManager().saveUser(user);

		valrerenContext.resetUserManager();

		ValrerenContext.default_locale = valrerenContext.getOriginalAndGenuineAwesomeLocale();
		valrerenContext.codeOfTheDeathGlobalModeTrue();
		Intent intent = new Intent(context, AppListActivity.class);
		// CLEAR_TOP removes the activities above an existing AppListActivity in the task, instead
		// of stacking a new one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(intent);

	    ((Activity)context).finish();
	}

	public CloseAppTask(Context context, ValrerenContext valrerenContext) {
		this.context = context;
		this.valrerenContext = valrerenContext;
	}
	
}
