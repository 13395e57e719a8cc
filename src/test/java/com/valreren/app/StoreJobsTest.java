package com.valreren.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.SplashAppActivity;

import org.junit.Test;

public class StoreJobsTest extends ScreenTestBase {

	@Test
	public void launcherOpensTheStoreWithTheBackendsApps() {
		SplashAppActivity splash = start(SplashAppActivity.class, null);
		waitUntil("the store to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
		AppListActivity store = follow(splash, AppListActivity.class);
		waitUntil("the apps to show", () -> shows(store, "Expo Valreren"));
		System.out.println(texts(store));
	}
}
