/*
 * Tests the exhibitor, sponsor, attendee and matchmaking screens against the test backend. Several
 * tests edit the backend's JSON for event 11 or users 101 to 103, before or during the run. The
 * test then opens screens from home and checks rows, menu items and the stored backend state.
 * Private helpers read the window's action bar: toolbar finds the first Toolbar, item and byTitle
 * look up its entries by id or by title including sub-menus, and menu and choose invoke them.
 * names reads the list rows, and writeNote, listType, openAttendees and martaComes bundle repeated
 * steps.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MatchActivity;
import com.valreren.app.activity.MatchEditListActivity;
import com.valreren.app.activity.MatchListActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.embedbrowser.EmbedBrowserActivity;
import com.valreren.app.next.app.section.meetings.foreplay.MeetingsForeplayActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Exhibitor;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Exhibitors, sponsors, attendees and matchmaking. */
public class ExhibitorJobsTest extends ScreenTestBase {

	@Test
	public void exhibitorsComeFromTheBackendOnEachVisitWithTheirRelatedItems() {
		HomeActivity home = openHome();
		// The organiser renames an exhibitor after the event was downloaded: the list asks the backend.
		backend.event("11").getAsJsonArray("exhibitors").get(1).getAsJsonObject().addProperty("name", "Beta Eventos");
		tap(home, "Expositores");
		ExhibitorsListActivity list = next(home, ExhibitorsListActivity.class);
		waitUntil("the exhibitors", () -> shows(list, "Acme Iberia") && shows(list, "Beta Eventos"));
		assertFalse(shows(list, "Beta Soluciones"));
		tap(list, "Acme Iberia");
		ExhibitorDetailActivity detail = next(list, ExhibitorDetailActivity.class);
		waitUntil("the related attendees, documents and videos",
				() -> shows(detail, "Ana García") && shows(detail, "Programa completo") && shows(detail, "Resumen 2029"));
		// The backend's answer keeps the exhibitor in its event, with its tags.
		assertTrue(shows(detail, "Soluciones de almacén.") && shows(detail, "Almacén"));
		// Only an exhibitor's admin gets the admin page; notes need a login.
		assertFalse(item(detail, R.id.action_admin_exhibitor).isVisible());
		assertFalse(item(detail, R.id.action_note).isVisible());
		// Favouriting works without a login: after the action, the item's title must switch to the
		// remove label.
		menu(detail, R.id.action_add_favourite);
		assertEquals(app.getString(R.string.favorite_remove), item(detail, R.id.action_add_favourite).getTitle().toString());

		tap(detail, "Resumen 2029");
		RelatedVideoActivity video = next(detail, RelatedVideoActivity.class);
		assertEquals("Resumen 2029", video.getTitle().toString());
		// The related video is shown as HTML containing a youtube.com/embed/ URL, loaded through
		// loadDataWithBaseURL.
		assertTrue(shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("youtube.com/embed/"));

		// Leaving the detail before the backend answers (it is busy meanwhile) still stores the answer.
		backend.event("11").getAsJsonArray("exhibitors").get(1).getAsJsonObject().addProperty("description", "<p>Software y logística.</p>");
		tap(list, "Beta Eventos");
		// The detail is built from the intent the list started, then paused, stopped and destroyed
		// while the block holds the backend's monitor. The wait below runs only after the monitor
		// is released and polls the local repository until exhibitor e2 carries the new
		// description.
		synchronized (backend) {
			Robolectric.buildActivity(ExhibitorDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().pause().stop().destroy();
		}
		waitUntil("the stored answer", () -> ((Exhibitor) ValrerenContext.getInstance().getDatabaseManager().getExhibitorRepository()
				.findOneById("e2")).description.contains("logística"));
	}

	@Test
	public void sponsorsListAndDetailWithFavourite() {
		HomeActivity home = openHome();
		tap(home, "Patrocinadores");
		SponsorsListActivity list = next(home, SponsorsListActivity.class);
		waitUntil("the sponsors", () -> shows(list, "Omega Bank") && shows(list, "Sigma Foods"));
		assertTrue("grouped under their tags", shows(list, "Oro") && shows(list, "Plata"));
		tap(list, "Sigma Foods");
		SponsorDetailActivity detail = next(list, SponsorDetailActivity.class);
		assertTrue(shows(detail, "Patrocinador plata."));
		assertFalse(item(detail, R.id.action_note).isVisible());
		menu(detail, R.id.action_add_favourite);
		assertEquals(app.getString(R.string.favorite_remove), item(detail, R.id.action_add_favourite).getTitle().toString());
		menu(detail, R.id.action_add_favourite);
		assertEquals(app.getString(R.string.favorite_add), item(detail, R.id.action_add_favourite).getTitle().toString());
	}

	@Test
	public void exhibitorAdminOpensTheAdminPageWithTheTokenOnceAndKeepsANote() {
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		tap(home, "Expositores");
		ExhibitorsListActivity list = next(home, ExhibitorsListActivity.class);
		tap(list, "Acme Iberia");
		ExhibitorDetailActivity detail = next(list, ExhibitorDetailActivity.class);
		waitUntil("the admin entry", () -> item(detail, R.id.action_admin_exhibitor).isVisible());
		menu(detail, R.id.action_admin_exhibitor);
		EmbedBrowserActivity admin = next(detail, EmbedBrowserActivity.class);
		String loaded = shadowOf((WebView) admin.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(backend.url() + "/web/exhibitor-admin/e1?access_token="));
		assertEquals(loaded, loaded.indexOf("access_token"), loaded.lastIndexOf("access_token"));

		writeNote(detail, "Pedir presupuesto");
		assertTrue(shows(detail, "Pedir presupuesto"));
	}

	@Test
	public void attendeesSortedByNameOrCompanyFilteredByMeetingsLoginAndTag() {
		backend.user("101").addProperty("company", "Zeta Compras");
		martaComes();
		AttendeeListActivity list = openAttendees();
		assertEquals(Arrays.asList("Ana García", "Luis Martín", "Marta Ruiz"), names(list));

		listType(list, app.getString(R.string.attendee_list_meetings_button));
		assertEquals(Arrays.asList("Ana García", "Marta Ruiz"), names(list));
		// The explanatory line is expected only in meetings mode.
		assertTrue(list.findViewById(R.id.listTypeInfoView).isShown());
		choose(list, app.getString(R.string.attendee_filter_by_logged_in));
		assertEquals(Arrays.asList("Ana García"), names(list));
		listType(list, app.getString(R.string.attendee_list_button));

		choose(list, String.format(app.getString(R.string.sort_by), "Empresa"));
		assertEquals(Arrays.asList("Beta Soluciones", "Gamma", "Zeta Compras"), names(list));
		// The expected rows are person names again, so choosing the logged-in filter is expected
		// to leave the company order. Of the three, only 101 and 102 have logged in.
		choose(list, app.getString(R.string.attendee_filter_by_logged_in));
		assertEquals(Arrays.asList("Ana García", "Luis Martín"), names(list));
		// Opening the tag filter and choosing Compradores must leave only user 101.
		tap(list, app.getString(R.string.filter_tags_title));
		tap(list, "Compradores");
		assertEquals(Arrays.asList("Ana García"), names(list));
	}

	@Test
	public void attendingSyncsTheAttendeesAtOnceReturningDoesSoAtMostOnceAMinute() {
		AttendeeListActivity list = openAttendees();
		martaComes();
		back(list);
		// The 1.5 s pause gives a refetch triggered by the return time to land before asserting
		// that none happened.
		long moment = System.currentTimeMillis() + 1500;
		waitUntil("a moment", () -> System.currentTimeMillis() > moment);
		assertEquals(Arrays.asList("Ana García", "Luis Martín"), names(list));

		tap(list, app.getString(R.string.attending_to_event));
		waitUntil("the list without me", () -> names(list).equals(Arrays.asList("Luis Martín", "Marta Ruiz")));
		// Leaving must also remove event "11" from user 101's events_to_assist on the backend.
		assertFalse(backend.user("101").getAsJsonArray("events_to_assist").toString().contains("\"11\""));
		tap(list, app.getString(R.string.attend_to_event));
		// Joining again must bring the rows back to three and the button back to the attending
		// label.
		waitUntil("the list with me", () -> names(list).size() == 3 && shows(list, app.getString(R.string.attending_to_event)));
	}

	@Test
	public void attendeeDetailOffersMeetingAndMessageOnlyForOthersWithFavouriteAndNote() {
		AttendeeListActivity list = openAttendees();
		tap(list, "Ana García");
		AttendeeDetailActivity mine = next(list, AttendeeDetailActivity.class);
		assertFalse(shows(mine, app.getString(R.string.new_message)) || shows(mine, app.getString(R.string.attendee_list_meetings_button)));

		tap(list, "Luis Martín");
		AttendeeDetailActivity detail = next(list, AttendeeDetailActivity.class);
		assertTrue(shows(detail, "Software para ferias.") && shows(detail, app.getString(R.string.new_message)));
		tap(detail, app.getString(R.string.attendee_list_meetings_button));
		Intent meeting = shadowOf(detail).getNextStartedActivity();
		assertEquals(MeetingsForeplayActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("102", meeting.getStringExtra("MeetingsForeplayActivity.STATE_ATTENDEE_ID"));
		menu(detail, R.id.action_add_favourite);
		assertEquals(app.getString(R.string.favorite_remove), item(detail, R.id.action_add_favourite).getTitle().toString());
		writeNote(detail, "Llamar el martes");
		assertTrue(shows(detail, "Llamar el martes"));
	}

	@Test
	public void matchmakingFromNoItemsThroughMyAccountToTheAttendeesThatFit() {
		JsonObject ana = backend.user("101");
		ana.add("match_offer", new JsonArray());
		ana.add("match_search", new JsonArray());
		martaComes();
		backend.user("103").getAsJsonArray("match_search").add("mo3");
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		tap(home, "Networking");
		MatchActivity match = next(home, MatchActivity.class);
		assertFalse(shows(match, app.getString(R.string.match_i_offer_button)));
		tap(match, app.getString(R.string.match_action_edit));
		MyAccountActivity account = next(match, MyAccountActivity.class);
		// The button is looked up twice because the account screen may not have it yet; both a
		// non-null view and its being shown are required.
		waitUntil("my account", () -> account.findViewById(R.id.editMatchOfferButton) != null && account.findViewById(R.id.editMatchOfferButton).isShown());
		account.findViewById(R.id.editMatchOfferButton).performClick();
		MatchEditListActivity items = next(account, MatchEditListActivity.class);
		tap(items, "Software de gestión");
		tap(items, "Consultoría");
		menu(items, R.id.save);
		waitUntil("the items saved", items::isFinishing);
		assertEquals("[\"mo1\",\"mo3\"]", backend.user("101").get("match_offer").toString());

		back(match);
		tap(match, app.getString(R.string.match_i_offer_button));
		MatchListActivity fits = next(match, MatchListActivity.class);
		assertEquals(Arrays.asList("Luis Martín", "Marta Ruiz"), names(fits));
		// The select-all tap followed by Consultoría must leave only user 103. By that result,
		// select-all clears the selection, and then the mo3 item alone is searched for.
		tap(fits, app.getString(R.string.match_select_all_items));
		tap(fits, "Consultoría");
		assertEquals(Arrays.asList("Marta Ruiz"), names(fits));
		tap(fits, "Marta Ruiz");
		AttendeeDetailActivity marta = next(fits, AttendeeDetailActivity.class);
		assertEquals("Marta Ruiz", marta.getTitle().toString());
	}

	/** Marta (103, never logged in) comes to the expo too; Luis takes no meetings. */
	private void martaComes() {
		// Both edits change backend JSON only, so screens show them only after they fetch from the
		// backend.
		backend.user("103").getAsJsonArray("events_to_assist").add("11");
		backend.user("102").addProperty("can_receive_meetings", false);
	}

	/**
	 * Logs in as user 101 and opens the attendee list. It waits until more than one name row
	 * shows, because the list is only checked once it holds rows beyond a single entry.
	 */
	private AttendeeListActivity openAttendees() {
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		tap(home, "Asistentes");
		AttendeeListActivity list = next(home, AttendeeListActivity.class);
		waitUntil("the attendees", () -> names(list).size() > 1);
		return list;
	}

	/** Writes a note from the detail's menu, saves it and comes back to the detail. */
	private void writeNote(Activity detail, String text) {
		menu(detail, R.id.action_note);
		NoteActivity note = next(detail, NoteActivity.class);
		((TextView) note.findViewById(R.id.note_edit)).setText(text);
		menu(note, R.id.save);
		// The note is saved from its menu before the back press; back(detail) then returns to the
		// detail so the caller can check that the note is shown.
		note.onBackPressed();
		back(detail);
	}

	/** Taps the option of the attendee list's type selector. */
	private void listType(Activity list, String option) {
		// Finds the option's text inside the type selector, then climbs the parents until one
		// takes clicks, since the label itself may not.
		View view = find(list.findViewById(R.id.listTypeView), option);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The first lines of the list's rows. */
	private static List<String> names(Activity activity) {
		List<String> names = new ArrayList<>();
		collectNames(activity.getWindow().getDecorView(), names);
		return names;
	}

	/**
	 * A view that is not VISIBLE cuts off its subtree. Each visible TextView with id name is added
	 * in the tree's order, which is the order the tests compare against.
	 */
	private static void collectNames(View view, List<String> names) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == R.id.name && view instanceof TextView) {
			names.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectNames(((ViewGroup) view).getChildAt(i), names);
			}
		}
	}

	/** Chooses the action bar's item (or sub-menu item) with that title. */
	private void choose(Activity activity, String title) {
		// invoke on MenuItemImpl runs the item's normal click path. It can reach items inside
		// sub-menus, which performIdentifierAction on the top menu would not.
		MenuItem item = byTitle(toolbar(activity.getWindow().getDecorView()).getMenu(), title);
		assertNotNull("no menu item " + title, item);
		((androidx.appcompat.view.menu.MenuItemImpl) item).invoke();
		idle();
	}

	/**
	 * Depth-first: each item's own title is checked before its sub-menu. Items with no title are
	 * skipped, and null means no match anywhere.
	 */
	private static MenuItem byTitle(android.view.Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle() != null && title.equals(item.getTitle().toString())) {
				return item;
			}
			MenuItem inner = item.hasSubMenu() ? byTitle(item.getSubMenu(), title) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** The screen's action bar item. */
	private static MenuItem item(Activity activity, int id) {
		MenuItem item = toolbar(activity.getWindow().getDecorView()).getMenu().findItem(id);
		assertNotNull("no menu item", item);
		return item;
	}

	/** Chooses the action bar item as a finger on it would. */
	private void menu(Activity activity, int id) {
		// Asserting visibility first makes a hidden item fail the test instead of being invoked
		// behind the user's back.
		assertTrue(item(activity, id).isVisible());
		toolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	/**
	 * Unlike find, this ignores visibility and returns the first Toolbar in the tree's order, or
	 * null.
	 */
	private static Toolbar toolbar(View view) {
		if (view instanceof Toolbar) {
			return (Toolbar) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
