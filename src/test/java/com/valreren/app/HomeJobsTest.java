/*
 * Robolectric tests that open an event's home screen through ScreenTestBase and follow what a user
 * can reach from it: every section tile and drawer row, the notification list and detail, the
 * attendance question after login, and Firebase pushes in the foreground and in the background.
 * The first test fills the sections field with the event's stored sections plus the multievent
 * ones. assertOpens then matches each clicked view's name against that list and checks the started
 * intent against SCREENS. Checks read the backend's live JSON or the ValrerenContext singleton,
 * and asynchronous work is awaited with waitUntil instead of being asserted at once.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.NotificationDetailActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Section;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeJobsTest extends ScreenTestBase {

	/**
	 * Set only by everyTileAndDrawerRowOpensItsSectionsScreen before its first assertOpens call;
	 * assertOpens iterates it, so calling assertOpens from any other test would meet a null list.
	 */
	private List<Section> sections;

	/** Section type -> the screen a tile or drawer row of that type opens. */
	private static final Map<String, String> SCREENS = new HashMap<>();

	static {
		// A flat key, value, key, value array: its length must stay even, or pairs[i + 1] throws
		// while the class loads and every test in it fails; a repeated key would keep the later
		// screen.
		String[] pairs = {"home", "HomeActivity", "agenda", "AgendaListActivity", "speakers", "SpeakersListActivity",
				"exhibitor", "ExhibitorsListActivity", "sponsors", "SponsorsListActivity", "attendees", "AttendeeListActivity",
				"messages", "MessagesThreadListActivity", "notifications", "NotificationListActivity",
				"meetings_valreren", "MeetingsValrerenActivity", "match", "MatchActivity", "virtual_card", "VirtualCardBeginActivity",
				"documentation", "DocumentListActivity", "videos", "VideoListActivity", "surveys", "SurveyListActivity",
				"maps", "GroupInCategoriesActivity", // the event's maps are grouped in categories
				"info", "SinglePageActivity", "generic_section", "GenericItemListActivity", "generic_item", "GenericItemSingleActivity",
				"comment_wall", "CommentChannelActivity", "gallery", "GalleryActivity2", "photo_gallery", "GalleryActivity", "my_documents", "AttendeeDocumentActivity", "favourites", "FavouriteListActivity",
				"questions_to_speakers", "QuestionsToSpeakersActivity", "all_events", "AllEventsActivity",
				"social_media", "SocialMediaListActivity", "communication", "CommunicationActivity", "survey", "SingleSurveyActivity",
				"link_item", "LinkIndividualItemActivity", "voting_track", "VotingTrackActivity", "qr", "AccessControlActivity",
				"gallery_comments", "GalleryCommentsActivity", "fotofest", "FotoFestActivity",
				"user_custom_property", "UserCustomPropertyActivity", "register", "RegisterActivity",
				"my_events", "MyEventsActivity", "global_notifications", "GlobalNotificationListActivity", "my_account", "MyAccountActivity"};
		// Steps by two so pairs[i] is always a section type and pairs[i + 1] its screen name.
		for (int i = 0; i < pairs.length; i += 2) {
			SCREENS.put(pairs[i], pairs[i + 1]);
		}
	}

	@Test
	public void everyTileAndDrawerRowOpensItsSectionsScreen() {
		HomeActivity home = openHome();
		// A new list so the multievent sections can be appended; together they are every section a
		// tile or drawer row can name.
		sections = new ArrayList<>(context().getDatabaseManager().getSectionRepository().getAll(context().getCurrentAppEvent().id));
		sections.addAll(context().getSectionManager().getMultieventFakeSections());
		ViewGroup rows = home.findViewById(R.id.sections_list);
		int tiles = 0;
		// sections_list holds rows and each row holds tiles; tiles is bumped in the inner loop's
		// update clause, so it ends as the number of tiles clicked.
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++, tiles++) {
				View tile = row.getChildAt(c);
				// The tile's visible name is the key assertOpens looks up in sections.
				assertOpens(home, tile, ((TextView) tile.findViewById(R.id.name)).getText().toString());
			}
		}
		// Five of the collected sections get no tile: with 20 sections, for example, exactly 15
		// tiles must have been clicked.
		assertEquals("tiles: all sections but home and the global ones", sections.size() - 5, tiles);
		// An empty string here would mean the badge was hidden.
		assertEquals("unread notifications: the event's two and the app's own", "3", badge(home, "Avisos"));
		// find returns the view showing Agenda; its parent is the tile, which holds the icon.
		ImageView agendaIcon = ((View) find(rows, "Agenda").getParent()).findViewById(R.id.image);
		// getCreatedFromResId tells which drawable resource the icon was loaded from.
		assertEquals(R.drawable.ic_menu_item_dashboard_agenda, shadowOf(agendaIcon.getDrawable()).getCreatedFromResId());
		assertEquals("sponsors on the strip", 2, ((it.sephiroth.android.library.widget.HListView) home.findViewById(R.id.sponsors_list)).getAdapter().getCount());

		home.findViewById(R.id.logo).performClick(); // the logo opens the drawer
		// idle lets the drawer finish opening before its rows are read.
		idle();
		ViewGroup drawer = home.findViewById(R.id.sections_list_drawer);
		int drawerRows = 0;
		for (int i = 0; i < drawer.getChildCount(); i++) {
			TextView name = drawer.getChildAt(i).findViewById(R.id.drawer_menu_item_text);
			// Drawer children without the menu text view are skipped and not counted, so only
			// section rows are clicked.
			if (name != null) {
				assertOpens(home, drawer.getChildAt(i), name.getText().toString());
				drawerRows++;
			}
		}
		// Unlike the tiles, the drawer lists every collected section, home and the global ones
		// included.
		assertEquals("drawer rows", sections.size(), drawerRows);
	}

	@Test
	public void guestReadsANotificationAndItsRelatedItem() {
		HomeActivity home = openHome();
		tap(home, "Avisos");
		NotificationListActivity list = next(home, NotificationListActivity.class);
		List<String> shown = texts(list);
		assertTrue("newest first: " + shown, shown.indexOf("Cambio de sala") < shown.indexOf("Bienvenidos"));
		tap(list, "Bienvenidos");
		NotificationDetailActivity detail = next(list, NotificationDetailActivity.class);
		assertTrue(shows(detail, "Ya puedes consultar la agenda."));
		// Ponentes would be the heading of a related-item widget with nothing in it, so it must
		// not appear.
		assertFalse("no empty related-item widgets", shows(detail, "Ponentes"));
		// read on this device only: the user is not logged in
		assertTrue(context().getDatabaseManager().getNotificationStatusRepository().isRead("n1"));
		// The related agenda item is reachable from the detail and opens its own screen.
		tap(detail, "Keynote de apertura");
		next(detail, AgendaDetailActivity.class);
		// Back at home the badge counts one fewer because n1 is now read on this device: 3 becomes
		// 2.
		back(home);
		assertEquals("2", badge(home, "Avisos"));
	}

	@Test
	public void loggedUserReadsOnTheServerAndHomeSendsWhatWasReadBefore() {
		HomeActivity home = openHome();
		tap(home, "Avisos");
		NotificationListActivity list = next(home, NotificationListActivity.class);
		tap(list, "Bienvenidos");
		next(list, NotificationDetailActivity.class);
		// The backend's live user object; the lambdas below read it again on every poll, so they
		// see what the app sends later.
		JsonObject ana = backend.user("101");
		// Before login nothing is read on the server, even though n1 was just opened as a guest.
		assertFalse(ana.has("read_notifications") && ana.getAsJsonArray("read_notifications").size() > 0);

		// login returns the home shown after logging in, which replaces the old reference.
		home = login(home, "ana@example.com", "ana12345");
		// After login, home hands the guest's device-only read mark for n1 to the server.
		waitUntil("home sends n1", () -> ana.getAsJsonArray("read_notifications").contains(new JsonPrimitive("n1")));
		// Once sent, the device-only mark is removed and the notification record's own read flag
		// takes over, as the next line checks.
		waitUntil("local read marks handed over", () -> !context().getDatabaseManager().getNotificationStatusRepository().isRead("n1"));
		assertTrue(context().getDatabaseManager().getNotificationRepository().findOneById("n1").getRead());

		tap(home, "Avisos");
		list = next(home, NotificationListActivity.class);
		tap(list, "Cambio de sala");
		next(list, NotificationDetailActivity.class);
		// While logged in, opening a notification marks it read both on the server and in the
		// local record.
		waitUntil("n2 read on the server", () -> ana.getAsJsonArray("read_notifications").contains(new JsonPrimitive("n2")));
		waitUntil("n2 read here", () -> context().getDatabaseManager().getNotificationRepository().findOneById("n2").getRead());
	}

	@Test
	public void loggedUserIsAskedToAttendTheEvent() {
		// Ana has not said yet that she attends this event.
		backend.user("101").getAsJsonArray("events_to_assist").remove(new JsonPrimitive("11"));
		// Logging in while event 11 is missing from the user's events_to_assist makes the app ask,
		// and the question is the latest AlertDialog.
		login(openHome(), "ana@example.com", "ana12345");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Vas a asistir al evento?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		// Accepting sends the attendance, after which the backend lists event 11 and a toast
		// confirms it.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the attendance", () -> backend.user("101").getAsJsonArray("events_to_assist").contains(new JsonPrimitive("11")));
		// String.valueOf turns the toast's CharSequence into a String, which String.equals needs
		// in order to match.
		waitUntil("the confirmation", () -> "Te has registrado en el evento".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void globalNotificationsAreTheAppsOwnFromHomeOrWithNoCurrentEvent() {
		HomeActivity home = openHome();
		openDrawer(home);
		tap(home, "Notificaciones");
		GlobalNotificationListActivity fromHome = next(home, GlobalNotificationListActivity.class);
		// The list loads asynchronously, so the app's own notification is waited for.
		waitUntil("the app's notification", () -> shows(fromHome, "Nueva app de eventos"));
		assertFalse("no event's notifications", shows(fromHome, "Bienvenidos"));
		openDrawer(home);
		tap(home, "Mis eventos");
		// Opening My events clears the current event, as the null check confirms; the global list
		// must still work from there.
		MyEventsActivity events = next(home, MyEventsActivity.class);
		assertNull(context().getCurrentAppEvent());
		openDrawer(events);
		tap(events, "Notificaciones");
		GlobalNotificationListActivity global = next(events, GlobalNotificationListActivity.class);
		waitUntil("the global list", () -> shows(global, "Nueva app de eventos"));
		assertFalse("no event's notifications", shows(global, "Bienvenidos"));
	}

	@Test
	public void pushWhileAScreenIsVisibleIsShownInTheApp() {
		openHome();
		// The shadow NotificationManager records each notification the app posts to the tray.
		ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The dialog shown before the pushes, so a new one can be told apart by identity.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		push("n2", "11", "9", "Tipo desconocido"); // a type the app does not know is dropped
		// assertSame proves that no dialog was shown for the unknown type.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// Type 2 with a screen visible shows the message in a dialog instead of the tray.
		push("n2", "11", "2", "El taller pasa al Pabellón 2.");
		assertEquals("El taller pasa al Pabellón 2.", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());
		assertEquals(0, tray.size());
	}

	@Test
	public void pushInTheBackgroundOpensTheAppAtTheNotification() {
		HomeActivity home = openHome();
		// leave puts the app in the background, so the next push must go to the tray.
		leave(home);
		push("n2", "11", "2", "El taller pasa al Pabellón 2.");
		ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, tray.size());
		android.app.Notification shown = tray.getAllNotifications().get(0);
		// The tray notification's title is the app's name and its text is the push message.
		assertEquals("Expo Valreren", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
		assertEquals("El taller pasa al Pabellón 2.", shown.extras.getString(android.app.Notification.EXTRA_TEXT));

		// The content intent is replayed by hand: the app starts at the store and walks through
		// main, splash, My events and the event home down to the notification's detail, each next
		// checking the screen started after the previous one.
		AppListActivity store = start(AppListActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
		MainActivity main = next(store, MainActivity.class);
		SplashActivity splash = next(main, SplashActivity.class);
		MyEventsActivity events = next(splash, MyEventsActivity.class);
		HomeActivity eventHome = next(events, HomeActivity.class);
		NotificationListActivity list = next(eventHome, NotificationListActivity.class);
		NotificationDetailActivity detail = next(list, NotificationDetailActivity.class);
		assertTrue(shows(detail, "Cambio de sala"));
	}

	/** Firebase hands the service a data message, as it does on a device. */
	private void push(String notificationId, String eventId, String itemType, String message) {
		// The data keys the service reads; app_id and the sender stay the same for every push.
		RemoteMessage remote = new RemoteMessage.Builder("1234@fcm.googleapis.com").addData("notification_id", notificationId)
				.addData("app_event_id", eventId).addData("item_type", itemType).addData("app_id", "1").addData("message", message).build();
		// create() runs the service's onCreate, then onMessageReceived is called directly as
		// Firebase would; idle then runs what it posted to the main thread, so dialogs and
		// notifications exist before the asserts.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(remote);
		idle();
	}

	private static ValrerenContext context() {
		return ValrerenContext.getInstance();
	}

	private static String badge(HomeActivity home, String tile) {
		// Two parents up from the name label is the tile frame that holds the badge.
		TextView badge = ((View) find(home.findViewById(R.id.sections_list), tile).getParent().getParent()).findViewById(R.id.badge);
		// A hidden badge reads as an empty string, so "3" only matches when the badge is visible.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private void assertOpens(HomeActivity home, View tile, String name) {
		Section section = null;
		// A linear search that keeps the last match, so with two sections of one name the later
		// one is checked.
		for (Section each : sections) {
			if (each.name.equals(name)) {
				section = each;
			}
		}
		assertNotNull("no section " + name, section);
		tile.performClick();
		idle();
		// getNextStartedActivity pops the intent the click started; null means the click started
		// nothing.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertNotNull(name + " opens nothing", started);
		// The short class name is cut after its last dot, so .activity.HomeActivity becomes
		// HomeActivity, then compared with SCREENS for the section's type; an unmapped type yields
		// null and fails.
		assertEquals(name, SCREENS.get(section.type), started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The opened screen must get the section's id in the section_id extra.
		assertEquals(name, section.id, started.getStringExtra("section_id"));
		// resolveActivity returns null when no declared activity matches the intent.
		assertNotNull(name + ": screen not in the manifest", app.getPackageManager().resolveActivity(started, 0));
	}
}
