/*
 * Decides how the application starts. If an app is already installed, it either reopens the app
 * named in the "load_app" extra or goes straight to SplashActivity. If not, it opens or downloads
 * the app named by that extra or by the LOAD_APP_NAME config, or else shows a form for entering an
 * app code. Network work runs through an ApiTaskFragment found again by tag. Its results come back
 * to onTaskFinished keyed by task id, where id 41 opens the returned app name and id 19 marks the
 * app installed and starts the splash. Session-expiry events are received from the application bus
 * only between onStart and onStop.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.App;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

public class MainActivity extends FragmentActivity implements ApiTaskFragmentListener {

    /**
     * Lets onCreate find an already added fragment after recreation instead of adding a second
     * one.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    private ApiTaskFragment apiTaskFragment;
    private ManagerTask managerTask;
    private ValrerenContext valrerenContext;

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        ValrerenApplication application = (ValrerenApplication) getApplication();
        valrerenContext = ValrerenContext.getInstance();
        managerTask = valrerenContext.getManagerTask();
        AppPreferences appPref = valrerenContext.getAppPref();
        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // A fresh fragment starts without a progress dialog; later branches switch the dialog on
        // where the user waits on it.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        if (appPref.config.installed) {
            String appName = getIntent().getStringExtra("load_app");
            if (appName!=null) {
                valrerenContext.codeOfTheDeathGlobalModeFalse(appName);
                doOpenApp(null, appName);
            }
            else {
                // The installed app with no requested name uses its stored private config directly
                // and skips any network step.
                PrivateAppConfig privateAppConfig = appPref.config.privateConfig;
                valrerenContext.setPrivateAppConfig(privateAppConfig);
                startAppEvent();
            }
        } else {
            String loadAppName = getIntent().getStringExtra("load_app");
            // The intent extra takes precedence over the config value, and an empty LOAD_APP_NAME
            // is treated as no app at all.
            if (loadAppName==null) {
                if(valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")){
                    loadAppName = null;
                }else {
                    loadAppName = valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");
                }
            }
            if (loadAppName!=null) {
                valrerenContext.codeOfTheDeathGlobalModeTrue();
                // An already downloaded app is opened at once, and its own splash image is loaded
                // with Glide. Otherwise a download starts; single-app builds then show the bundled
                // splash and progress dialog type 2.
                if (valrerenContext.isAppDownloaded(loadAppName)) {
                    valrerenContext.codeOfTheDeathGlobalModeFalse(loadAppName);
                    doOpenApp(null, loadAppName);
                    setContentView(R.layout.activity_splash);
                    ImageView image =  ((ImageView) findViewById(R.id.splash));
                    Glide.with(this).load(valrerenContext.getApp().splash).into(image);
                } else {
                    // Download the App
                    apiTaskFragment.downloadApp(loadAppName);
                    if (valrerenContext.isSingleApp()) {
                        setContentView(R.layout.activity_splash);
                        ((ImageView) findViewById(R.id.splash)).setImageResource(R.drawable.splash_app);
                        apiTaskFragment.setShowDialog(true);
                        apiTaskFragment.setProgressDialogType(2);
                    }
                }
            } else {
                // Show the download app activities
                apiTaskFragment.setShowDialog(true);
                setContentView(R.layout.activity_main);
                findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                ImageView loginIcon = findViewById(R.id.loginIcon);
                if (loginIcon!=null) {
                    Tools.applyColor(loginIcon, Color.parseColor(valrerenContext.getAppButtonColor()));
                }
                ImageView backButton = findViewById(R.id.backButtonImage);
                if (backButton!=null) {
                    Tools.applyColor(backButton, Color.parseColor(valrerenContext.getAppButtonColor()));
                }
                // In a private container running in global mode with no stored apps, the action
                // bar container is hidden.
                if (valrerenContext.isContainerPrivate() && valrerenContext.isGlobalMode() && valrerenContext.getDatabaseManager().getAppRepository().findMyApps().getCount()==0) {
                    View actionbar = findViewById(R.id.action_bar_container);
                    if (actionbar!=null) {
                        actionbar.setVisibility(View.GONE);
                    }
                }
            }
        }

        // These lookups run after every branch. Each may return null when the splash layout or no
        // layout was set, so they are null-checked.
        View button = findViewById(R.id.button);
        if (button!=null) {
            UITools.storeButton(button, this, 5, 15);
        }

        TextView txt = (TextView)findViewById(R.id.download_app);
        if (txt!=null) {
            if (valrerenContext.isContainerPrivate()) {
                txt.setText(R.string.private_app_code);
            }
        }
        TextView txt2 = (TextView)findViewById(R.id.enter_download_app_code);
        if (txt2!=null) {
            if (valrerenContext.isContainerPrivate()) {
                txt2.setText(R.string.private_download_app_code);
            }
        }


    }

    @Subscribe
    public void onNotAuthorize(NotAuthorizedException e) {
        Tools.sessionExpired(valrerenContext, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the bus calls are paired.
        ValrerenApplication.bus.register(this);
    }

    @Subscribe
    public void onSessionExpired(RetrieveAccessTokenException e) {
        Tools.sessionExpired(valrerenContext, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ValrerenApplication.bus.unregister(this);
    }

    /**
     * Notification data from the launching intent is copied onto the SplashActivity intent so it
     * is not lost. The transition runs without animation, and this activity finishes.
     */
    private void startAppEvent() {
        Intent intent = new Intent(this, SplashActivity.class);
        Notification notification = Notification.getNotificationFromIntent(getIntent());
        if (!notification.isEmpty()) {
            notification.populateIntent(intent);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        finish();
    }

    /**
     * Online, the private config is requested from CONFIG_API_URL; every call in this class passes
     * a null folder. Offline, both local configs must exist. The app is then marked installed with
     * databaseVersion 44 and saved, exactly as in task 19, before the splash starts. Otherwise an
     * alert leads to AppListActivity.
     */
    private void doOpenApp(String folder, String appName) {
        if(Tools.existConnection(this)) {
            String apiUrl = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
            apiTaskFragment.appPrivateConfig(apiUrl,folder,appName);
        } else {
            if( valrerenContext.existsLocalPrivateConfig(appName) && valrerenContext.existsLocalPublicConfig(appName)){

                valrerenContext.loadLocalPrivateAppConfig(appName);
                valrerenContext.loadLocalPublicAppConfig(appName);
                AppPreferences appPref =ValrerenContext.getInstance().getAppPref();
                appPref.config.installed = true;
                appPref.config.databaseVersion = 44;
                appPref.save();
                startAppEvent();
            }else{
            UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(MainActivity.this, AppListActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, null);
            }
        }
    }

    public void openApp(View view) {
        EditText appCode = (EditText) findViewById(R.id.app_code);
        String code = appCode.getText().toString();
        // An empty code is ignored silently; a non-empty code while offline only raises an alert.
        if(code.length() > 0) {
            if(Tools.existConnection(this)) {
                apiTaskFragment.appContainerData(code);
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
            }
        }

    }

    @Override
    public void onTaskFinished(Integer taskId, Object resultValue, ApiException ex) {
        // Errors other than AppNotExistsApiException produce no alert for ids 41, 19 and 42. Id 39
        // ignores ex entirely and queues an ApiAppConfigTask.
        switch (taskId){
            case 41:
                if( ex==null){
                    // For id 41, the result is the app name, which is opened through doOpenApp
                    // like a name from the intent.
                    String appName = (String)resultValue;

                    valrerenContext.codeOfTheDeathGlobalModeFalse(appName);
                    doOpenApp(null, appName);
                }else if(ex instanceof AppNotExistsApiException){
                    UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), Boolean.FALSE, null,null);
                }
                break;
            case 19:

                if( ex==null){
                    AppPreferences appPref =ValrerenContext.getInstance().getAppPref();
                    appPref.config.installed = true;
                    appPref.config.databaseVersion = 44;
                    appPref.save();
                    startAppEvent();
                }else if(ex instanceof AppNotExistsApiException){
                    UITools.alertUser(getApplicationContext(), "error", Boolean.FALSE, null,null);
                }
                break;

            case 39:
                managerTask.addTask(new ApiAppConfigTask(apiTaskFragment));
                managerTask.launch();
                break;
            case 42:
                if (ex==null) {
                    // For id 42, the result is an App whose id is passed on to AppDetailActivity.
                    App resultApp = (App)resultValue;
                    Intent intent = new Intent(this, AppDetailActivity.class);
                    intent.putExtra("id", resultApp.id);
                    startActivity(intent);
                } else if (ex instanceof AppNotExistsApiException){
                    UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), Boolean.FALSE, null,null);
                }
                break;
        }
    }

  }
