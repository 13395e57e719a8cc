/*
 * Robolectric tests that drive the event-app store through its screens. They cover listing apps by
 * state, retrying offline, searching, entering download codes, reopening and deleting installed
 * apps, and the event list, detail and code dialogs of a multi-event app. Each test taps or types
 * into a screen, follows the next activity that screen starts, and checks the texts it shows or
 * the calls the backend object recorded. Private helpers at the end chain the common navigation
 * (store, detail, download, splash) and read dialogs, text fields and list rows. Loads that arrive
 * later are awaited with waitUntil rather than asserted at once.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AppDetailActivity;
import com.valreren.app.activity.AppEventDetailActivity;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.AppSearchActivity;
import com.valreren.app.activity.EnterCodeEventActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.SplashAppActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store of event apps, and the events of a multi-event app. */
public class StoreJobsTest extends ScreenTestBase {

	// The store sorts the backend's apps into running, coming and finished.
	@Test
	public void storeListsTheAppsInProgressComingAndFinished() {
		// The lists fill after a load, so the checks wait until a finished app's name appears
		// before reading the three containers.
		AppListActivity store = openStore();
		waitUntil("all the apps", () -> shows(store, "Congreso Médico 2029"));
		// The running section's texts are compared whole and in order: its header first, then each
		// app's name. An extra app or a changed order fails here.
		assertEquals("[Eventos en curso, Foro Logística, Puerto Valreren]", texts(store.findViewById(R.id.currentAppsContainer)).toString());
		assertTrue(texts(store.findViewById(R.id.commingAppsContainer)).contains("Expo Valreren"));
		assertTrue(texts(store.findViewById(R.id.finishedAppsContainer)).contains("Congreso Médico 2029"));
		// For the first card of the running and coming lists, the title's visible rectangle must
		// be as tall as the view itself, so a clipped title fails. getGlobalVisibleRect gives
		// false when nothing of the view shows.
		for (int list : new int[] {R.id.current_apps, R.id.coming_apps}) {
			View title = store.findViewById(list).findViewById(R.id.name);
			android.graphics.Rect shown = new android.graphics.Rect();
			assertTrue("the card's whole title shows", title.getGlobalVisibleRect(shown) && shown.height() == title.getHeight());
		}
		// The app named Club Privado must not appear in any section of the store.
		assertFalse("private apps stay out", shows(store, "Club Privado"));
	}

	// Offline: an empty store offers to retry, and the retry loads the apps.
	@Test
	public void offlineStoreRetriesOnceTheConnectionIsBack() {
		// The active network is kept before it is cleared, so the same NetworkInfo can be put back
		// once the alert shows. Setting it to null is how the shadow reports no connection.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Started from the app splash with no network, the store raises the no-connection alert,
		// which is then read as the latest dialog.
		AppListActivity store = next(start(SplashAppActivity.class, null), AppListActivity.class);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shows(alert, "No hay conexión a internet"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// The positive button is pressed only after the network is back, so the retry it starts
		// can load the apps.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the store's apps", () -> shows(store, "Expo Valreren"));
	}

	// The search finds an app without its accents; its detail opens the app's single event, and a newer version is offered once.
	@Test
	public void searchFindsAnAppWithoutAccents() {
		AppListActivity store = openStore();
		store.findViewById(R.id.searchButton).performClick();
		AppSearchActivity search = follow(store, AppSearchActivity.class);
		// The unaccented word must still match the accented app name, while an app without that
		// word drops out of the results.
		type(search, R.id.searchTextEditView, "logistica");
		assertTrue(shows(search, "Foro Logística"));
		assertFalse(shows(search, "Expo Valreren"));
		tap(search, "Foro Logística");
		AppDetailActivity detail = follow(search, AppDetailActivity.class);
		assertTrue(shows(detail, "Puerto Valreren"));
		assertTrue(shows(detail, "Foro del sector logístico, en curso."));
		// A public app with a single event downloads it before its home opens.
		tap(detail, "Descargar");
		// The download goes through MainActivity and the event splash, and this app's splash leads
		// straight to the event's home.
		SplashActivity splash = next(next(detail, MainActivity.class), SplashActivity.class);
		HomeActivity home = next(splash, HomeActivity.class);
		assertTrue(shows(home, "Novedades del foro"));
		// The app's config names a newer version of the application: it is offered once.
		assertTrue(dialogTexts().contains(app.getString(R.string.there_is_a_new_version_available_message)));
		// Once the offer is dismissed, going back to the store must not show it again; the later
		// check reads every dialog's texts.
		ShadowDialog.getLatestDialog().dismiss();
		home.findViewById(R.id.back_eventstore).performClick();
		next(home, AppListActivity.class);
		assertFalse(dialogTexts().contains(app.getString(R.string.there_is_a_new_version_available_message)));
	}

	// The store's code form opens the app the code names; a wrong code is refused.
	@Test
	public void appCodeOpensTheAppsDetailAndAWrongCodeIsRefused() {
		AppListActivity store = openStore();
		// The store's Código entry opens the code form, which is a MainActivity.
		tap(store, "Código");
		MainActivity form = follow(store, MainActivity.class);
		type(form, R.id.app_code, "NOEXISTE");
		tap(form, "Enviar");
		// A wrong code is reported by a toast, which is awaited because it only shows once the
		// code has been checked.
		waitUntil("the refusal", () -> "Código de descarga incorrecto".equals(ShadowToast.getTextOfLatestToast()));
		// The valid code replaces the wrong one in the same form and leads to the detail of the
		// app it names.
		type(form, R.id.app_code, "expo2030");
		tap(form, "Enviar");
		AppDetailActivity detail = next(form, AppDetailActivity.class);
		assertTrue(shows(detail, "Valreren Events"));
		tap(detail, "Descargar");
		MainActivity main = next(detail, MainActivity.class);
		// The download hands MainActivity the app's name, expo, in the load_app extra, and
		// MainActivity then moves on to the splash.
		assertEquals("expo", main.getIntent().getStringExtra("load_app"));
		next(main, SplashActivity.class);
	}

	// Back in the store the app is among mine, and its detail opens it again.
	@Test
	public void leavingTheAppReturnsToTheStoreWhereItOpensAgain() {
		// openHome leaves the expo app downloaded with its event home open. Leaving it must list
		// the app under my apps and take it out of the coming ones.
		HomeActivity home = openHome();
		assertTrue(shows(home, "Agenda"));
		home.findViewById(R.id.back_eventstore).performClick();
		AppListActivity store = next(home, AppListActivity.class);
		assertTrue(texts(store.findViewById(R.id.myAppsContainer)).contains("Expo Valreren"));
		assertFalse(texts(store.findViewById(R.id.commingAppsContainer)).contains("Expo Valreren"));
		store.findViewById(R.id.searchButton).performClick();
		AppSearchActivity search = follow(store, AppSearchActivity.class);
		type(search, R.id.searchTextEditView, "expo");
		tap(search, "Expo Valreren");
		AppDetailActivity detail = follow(search, AppDetailActivity.class);
		// An installed app's detail offers Abrir instead of Descargar.
		assertFalse(shows(detail, "Descargar"));
		tap(detail, "Abrir");
		MainActivity main = follow(detail, MainActivity.class);
		assertEquals("expo", main.getIntent().getStringExtra("load_app"));
		// Reopening this app goes from the splash to the list of my events, where its downloaded
		// event is listed.
		MyEventsActivity mine = next(next(main, SplashActivity.class), MyEventsActivity.class);
		assertTrue(shows(mine, "Expo Valreren 2030"));
	}

	// The delete button of one of my apps uninstalls it, once confirmed.
	@Test
	public void deletingOneOfMyAppsUninstallsIt() {
		HomeActivity home = openHome();
		home.findViewById(R.id.back_eventstore).performClick();
		AppListActivity store = next(home, AppListActivity.class);
		// The delete button is looked up in the first row of my apps and gets a raw ACTION_UP
		// touch event at 0,0 rather than a click.
		View delete = store.findViewById(R.id.my_apps).findViewById(R.id.deleteButton);
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shows(confirm, "¿Eliminar Expo Valreren del dispositivo?"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, the test waits until the app is back among the coming ones. The
		// my-apps section is then hidden, and the backend's devices record holds an uninstalled
		// entry for expo.
		waitUntil("the app back among the coming ones", () -> texts(store.findViewById(R.id.commingAppsContainer)).contains("Expo Valreren"));
		assertEquals(View.GONE, store.findViewById(R.id.myAppsContainer).getVisibility());
		assertTrue(backend.devices().toString().contains("\"uninstalled\":\"expo\""));
	}

	// My events open the event's home, and a confirmed long press removes the event.
	@Test
	public void myEventsOpensAndRemovesAnEvent() {
		MyEventsActivity mine = reopenMyEvents();
		tap(mine, "Expo Valreren 2030");
		follow(mine, HomeActivity.class);
		// Opening the event makes it the current event held by ValrerenContext, whose id here is
		// 11.
		assertEquals("11", ValrerenContext.getInstance().getCurrentAppEvent().id);
		ListView list = mine.findViewById(R.id.events_list);
		// The long press is sent straight to the list's listener, with the row index as both
		// position and id. Rows are found by text among the laid-out children only.
		int row = position(list, "Expo Valreren 2030");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the removal run before the row is checked. The unregister call to the backend
		// is awaited on its own.
		idle();
		assertFalse(shows(mine, "Expo Valreren 2030"));
		waitUntil("the unregister", () -> backend.devices().toString().contains("\"unregister\""));
	}

	// The event list shows the app's events, by tag; one needing a code downloads with its code.
	@Test
	public void eventNeedingACodeDownloadsWithItsCodeOnly() {
		AllEventsActivity events = openEvents();
		waitUntil("the event list", () -> shows(events, "Jornada técnica"));
		assertTrue(shows(events, "Expo Valreren 2030"));
		// Opening the tag filter and picking Logística keeps only events with that tag. Tapping
		// the tag again and then the all-tags entry clears the filter before the other event is
		// opened.
		tap(events, app.getString(R.string.filter_tags_title));
		tap(events, "Logística");
		assertTrue(shows(events, "Expo Valreren 2030"));
		assertFalse("the tag filters the events", shows(events, "Jornada técnica"));
		tap(events, "Logística");
		tap(events, app.getString(R.string.all_tags));
		tap(events, "Jornada técnica");
		AppEventDetailActivity event = follow(events, AppEventDetailActivity.class);
		waitUntil("the event's detail", () -> shows(event, "Descargar evento"));
		tap(event, "Descargar evento");
		// The wrong code goes into the dialog that the download button opened. The refusal also
		// comes as a dialog, so the wait checks that one exists before reading it.
		enterCode("TEC-0000");
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog(), "Código no válido"));
		ShadowDialog.getLatestDialog().dismiss();
		tap(event, "Descargar evento");
		// The screen is rotated while the code dialog is open. enterCode then types into the
		// latest dialog, and the recreated activity must still go on to the event's home.
		AppEventDetailActivity turned = rotate(event);
		enterCode("TEC-4821");
		next(turned, HomeActivity.class);
		assertEquals("12", ValrerenContext.getInstance().getCurrentAppEvent().id);
		// The stored event 12 is marked downloaded in the local repository, and the backend later
		// records a register call.
		assertTrue(((AppEvent) ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneById("12")).downloaded);
		waitUntil("the register", () -> backend.devices().toString().contains("\"register\""));
	}

	// A download that the backend refuses says why and leaves the event to download.
	@Test
	public void refusedDownloadIsToldAndTheEventStaysUndownloaded() {
		AllEventsActivity events = openEvents();
		waitUntil("the event list", () -> shows(events, "Expo Valreren 2030"));
		tap(events, "Expo Valreren 2030");
		AppEventDetailActivity event = follow(events, AppEventDetailActivity.class);
		waitUntil("the event's detail", () -> shows(event, "Descargar evento"));
		// The flag is set on the backend's copy of event 11 only after its detail shows. The
		// detail therefore still offers the download, and the refusal comes from the download
		// itself.
		backend.event("11").addProperty("needs_introduce_download_code", true);
		tap(event, "Descargar evento");
		waitUntil("the refusal", () -> dialogTexts().contains("Este evento necesita un código de descarga"));
		// A refused download must leave the stored event's downloaded flag false.
		assertFalse(((AppEvent) ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneById("11")).downloaded);
	}

	// With the code asked at launch, a redeem code opens its event; a wrong code is refused.
	@Test
	public void eventCodeAtLaunchOpensTheRedeemedEvent() {
		// With this config on, the event splash goes to the code screen instead of the event list.
		setConfig("CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH", true);
		EnterCodeEventActivity enter = next(openEventSplash(), EnterCodeEventActivity.class);
		type(enter, R.id.code, "NADA");
		tap(enter, "Enviar");
		waitUntil("the refusal", () -> "El código no es válido".equals(ShadowToast.getTextOfLatestToast()));
		type(enter, R.id.code, "EXPO-VIP");
		tap(enter, "Enviar");
		// A valid redeem code opens the detail of the event it names, and that detail's download
		// reaches the event's home.
		AppEventDetailActivity event = next(enter, AppEventDetailActivity.class);
		waitUntil("the event's detail", () -> shows(event, "Expo Valreren 2030"));
		tap(event, "Descargar evento");
		next(event, HomeActivity.class);
	}

	/** The store, the app "expo" downloaded, up to its event splash. */
	private SplashActivity openEventSplash() {
		AppListActivity store = openStore();
		tap(store, "Expo Valreren");
		AppDetailActivity detail = follow(store, AppDetailActivity.class);
		tap(detail, "Descargar");
		// The splash is returned before it moves on, so each caller chooses which screen to expect
		// next.
		return next(next(detail, MainActivity.class), SplashActivity.class);
	}

	/**
	 * Opens the downloaded expo app as far as its list of events.
	 */
	private AllEventsActivity openEvents() {
		return next(openEventSplash(), AllEventsActivity.class);
	}

	/** An event downloaded, then back to the store and into the app again. */
	private MyEventsActivity reopenMyEvents() {
		HomeActivity home = openHome();
		home.findViewById(R.id.back_eventstore).performClick();
		AppListActivity store = next(home, AppListActivity.class);
		tap(store, "Expo Valreren");
		// Tapping an installed app in the store goes straight to MainActivity, without its detail
		// screen.
		return next(next(follow(store, MainActivity.class), SplashActivity.class), MyEventsActivity.class);
	}

	/**
	 * Types the code into the first EditText of the latest dialog and confirms with the positive
	 * button. idle lets the work the click starts run.
	 */
	private void enterCode(String code) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(dialog.getWindow().getDecorView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Sets the text of the field with this id, then idles so that whatever reacts to the change,
	 * such as the search filter, runs before the next assertion.
	 */
	private void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
		idle();
	}

	/**
	 * True when the text is among the texts of the dialog's whole window.
	 */
	private static boolean shows(Dialog dialog, String text) {
		return texts(dialog.getWindow().getDecorView()).contains(text);
	}

	/**
	 * Depth-first search in child order for the first EditText in the tree; it returns null when
	 * there is none. The loop's instanceof check ends it at once on a view that is not a group.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Index of the first laid-out row whose texts contain the text. A row that is not among the
	 * list's children fails with an AssertionError.
	 */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
