/*
 * Splash screen that waits about two seconds on a background thread, then opens the app list and
 * finishes the host activity. Pausing cancels the wait and clears the task, so the next resume
 * starts a fresh two-second delay.
 */
package com.valreren.app.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valreren.app.activity.AppListActivity;

public class SplashAppFragment extends Fragment
{
    AsyncTask asyncTask;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained so the fragment instance survives a rotation.
        setRetainInstance(true);
    }

    public void onResume()
    {
        super.onResume();
        // The null check keeps a resume from starting a second delay while one is pending.
        if (asyncTask == null) {
            asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object... objects)
                {
                    try {
                        // Sleeps off the UI thread; an interruption from cancel(true) ends the
                        // wait early.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o)
                {
                    // AsyncTask runs this on the UI thread only if the task was not cancelled, so
                    // a pause before the delay ends blocks this navigation.
                    Intent i = new Intent(getActivity(), AppListActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }.execute();
        }
    }

    public void onPause()
    {
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        super.onPause();
    }

}
