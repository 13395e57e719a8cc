/*
 * Entry splash that either hands off straight to MainActivity or shows a splash screen run by a
 * SplashAppFragment. When the launcher config names an app to load, MainActivity is started with
 * that name under "load_app" and this activity finishes. Otherwise the layout is shown with the
 * configured background colour and the normal or alternate splash view. A headless
 * SplashAppFragment is then attached.
 */
package com.valreren.app.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.SplashAppFragment;

public class SplashAppActivity extends FragmentActivity {
	protected static final String TAG_TASK_FRAGMENT = "task_fragment";

	protected SplashAppFragment splashAppFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValrerenContext valrerenContext = ValrerenContext.getInstance();

		/*
        If a particular App have preloaded in launcher config, this activity run App instance
         */
        String appPref=(valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")) ? null : valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");

        if(appPref==null){
            setContentView(R.layout.activity_splash_app);

            View background = findViewById(R.id.background);

            if (background != null) {
                // parseColor throws IllegalArgumentException when the configured background is not
                // a colour it can parse.
                background.setBackgroundColor(Color.parseColor(valrerenContext.getAppSplashBackground()));
            }

            View splash = findViewById(R.id.splash);
            View alternateSplash = findViewById(R.id.alternateSplash);

            // With the alternate splash on, the normal splash view is hidden and the alternate one
            // is shown.
            if (valrerenContext.isAlternateSplash()) {
                splash.setVisibility(View.GONE);
                alternateSplash.setVisibility(View.VISIBLE);
            }

            // This is the framework FragmentManager, not the support one, so SplashAppFragment
            // must be a framework fragment.
            FragmentManager fm = this.getFragmentManager();

            splashAppFragment = (SplashAppFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

            // If the Fragment is non-null, then it is currently being retained across a configuration change.
            if (splashAppFragment == null) {
                splashAppFragment = new SplashAppFragment();
                fm.beginTransaction().add(splashAppFragment, TAG_TASK_FRAGMENT).commit();
            }

        }
        else{
            Intent mIntent=new Intent(this, MainActivity.class);
            mIntent.putExtra("load_app", appPref);
            startActivity(mIntent);
            finish();
        }
	}

}
