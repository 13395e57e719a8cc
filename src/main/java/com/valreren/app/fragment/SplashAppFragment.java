package com.valreren.app.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valreren.app.activity.AppListActivity;

/**
 * Splash screen that opens the app list after a fixed delay.
 */
public class SplashAppFragment extends Fragment
{
    AsyncTask asyncTask;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained so the same asyncTask survives a rotation and is not started twice.
        setRetainInstance(true);
    }

    public void onResume()
    {
        super.onResume();
        // The null check keeps later resumes from starting another delay.
        if (asyncTask == null) {
            asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object... objects)
                {
                    try {
                        // Waits 2000 ms before leaving the splash.
                        Thread.sleep(2000);
                        Intent i = new Intent(getActivity(), AppListActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

}
