/*
 * Shows the app's splash image and then sends the user to the right first screen. onCreate loads
 * the image with Glide and attaches a retained ApiTaskFragment that shows no dialog. onPostResume
 * waits a second on a background task, but only for an installed app, then calls launchApp on the
 * main thread. onTaskFinished with request code 0 is the other route into launchApp. launchApp
 * picks the target activity, copies any pending notification into its intent and finishes the
 * splash.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;

public class SplashActivity extends FragmentActivity implements ApiTaskFragmentListener {
	/**
	 * This tag finds the task fragment again after the activity is recreated.
	 */
	protected static final String TAG_TASK_FRAGMENT = "task_fragment";

	protected ApiTaskFragment apiTaskFragment;
	ImageView splash;
	AsyncTask launchTask;

	ValrerenContext valrerenContext = ValrerenContext.getInstance();

	/**
	 * Lets the anonymous AsyncTask call the private launchApp through the outer instance.
	 */
	static void launchAppFrom(SplashActivity splashActivity) {
		splashActivity.launchApp();
	}

    private void launchApp() {
        boolean hasEventsDownloaded;
        Intent intent=null;


        //Para el caso de los multi-eventos
        if (valrerenContext.isMultiEvent()) {

            //Preguntamos si los app_events están descargados
            hasEventsDownloaded=valrerenContext.getAppEventManager().hasEventsDownloaded();

            //Si hay eventos
            if (hasEventsDownloaded){
                intent = new Intent(this, MyEventsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else{
                //Si la configuracion indica que hay que pedir el app-code
                if (valrerenContext.getConfigBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
                    intent = new Intent(this, EnterCodeEventActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                //Si no se lo pedimos
                else {
                    intent = new Intent(this, AllEventsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
        }
        else { //Para los caso de event-app
            UserManager userManager = valrerenContext.getUserManager();
            Boolean privateApp = valrerenContext.getApp().privateApp;
            User user = userManager.getUser();

            // A private app opens with its password until the user gives it or logs in.
            intent = new Intent(this, privateApp && !user.getLogged() && user.getGlobalPassword() == null ? AppPasswordActivity.class : HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK starts that screen in a fresh task, so nothing
            // before it stays on the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        //Obtenemos la notificacion en caso de que hubiera alguna
        Notification notification = Notification.getNotificationFromIntent(getIntent());

        // Notification data is copied into whichever intent was chosen, so the target screen can
        // act on it.
        if (!notification.isEmpty()) {
            notification.populateIntent(intent);
        }

        startActivity(intent);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		splash = (ImageView) findViewById(R.id.splash);

		if (splash != null
				&& valrerenContext.getApp() != null
				&& valrerenContext.getApp().splash != null) {
			Glide.with(this).load(valrerenContext.getApp().splash).into(splash);
		}

		FragmentManager fm = this.getSupportFragmentManager();

		apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

		// If the Fragment is non-null, then it is currently being retained across a configuration change.
		if (apiTaskFragment == null) {
			apiTaskFragment = new ApiTaskFragment();
			apiTaskFragment.setShowDialog(false);
			fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// The splash stays visible for 1000 ms before launchApp runs.
		long delay=1000;

		AppPreferences appPref = valrerenContext.getAppPref();
		AppPreferences.Config appPrefConfig = appPref.config;


		// A public app with a single event downloads that event first (task 1), whose end launches
		// the app.
		if (appPrefConfig.installed && !valrerenContext.isMultiEvent() && !valrerenContext.getApp().privateApp
				&& !valrerenContext.getAppEventManager().hasEventsDownloaded()) {
			if (!apiTaskFragment.isTaskRunning()) {
				apiTaskFragment.sync(null);
			}
		}
		// Nothing is scheduled for an app that is not installed; in that case only onTaskFinished
		// can start the app.
		else if (appPrefConfig.installed) {
            // A missing database version is set to 44 and saved before launching.
            if (appPrefConfig.databaseVersion==null){
                appPrefConfig.databaseVersion=44;
                appPref.save();
            }


			AsyncTask asyncTask = new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] objects) {
					try {
						// The sleep runs off the main thread. onPostExecute then runs on the main
						// thread, so launchApp starts its activity from the UI thread.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);

					launchAppFrom(SplashActivity.this);
				}
			};
			asyncTask.execute();
			launchTask = asyncTask;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (launchTask != null) {
			launchTask.cancel(true);
			launchTask = null;
		}
	}

	@Override
	public void onTaskFinished(Integer requestCode, Object data, ApiException apiException) {
		// Only a successful task with request code 0, or the single event's sync (1), launches the
		// app; errors and other codes are ignored.
		if (apiException == null) {
			switch (requestCode) {

			case 1:
			case 0:
				launchApp();
				break;
			}

		}
	}
}
