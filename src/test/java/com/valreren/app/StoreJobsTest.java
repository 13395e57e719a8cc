package com.valreren.app;

import static org.junit.Assert.assertTrue;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.HomeActivity;

import org.junit.Test;

public class StoreJobsTest extends ScreenTestBase {

	@Test
	public void launcherOpensTheStoreWithTheBackendsApps() {
		AppListActivity store = openStore();
		assertTrue(shows(store, "Expo Valreren"));
	}

	@Test
	public void downloadingTheAppAndItsEventLeadsHome() {
		HomeActivity home = openHome();
		assertTrue(shows(home, "Agenda"));
	}
}
