/*
 * Drives the agenda, session, speaker, favourite and note screens against the fake backend from
 * ScreenTestBase, and checks what appears on screen, which intents start and what the backend
 * stored. Most tests start from openHome and reach a screen by tapping visible text. The helpers
 * here open the agenda or a session and wait until it has loaded, and the private helpers at the
 * end simulate a long press, a star rating and the positive button of the latest alert. Tests that
 * rate or write notes log in first, because the stored values are looked up under the signed-in
 * user's id.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AgendaQuestionDetailActivity;
import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.activity.AgendaQuestionsSendActivity;
import com.valreren.app.activity.FavouriteListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.QuestionsToSpeakersActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.SpeakerDetailActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.app.section.agenda.StreamActivity;
import com.valreren.app.repository.NoteRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Agenda, session detail, questions to speakers, speakers, favourites and notes. */
public class AgendaJobsTest extends ScreenTestBase {

	/**
	 * Session titles from the backend data; tests find rows by these exact visible strings, so the
	 * strings must match that data.
	 */
	private static final String KEYNOTE = "Keynote de apertura", WORKSHOP = "Taller de logística",
			ROUND_TABLE = "Mesa redonda de cierre", DEMO = "Demostración en el stand";

	/**
	 * Waits for the keynote row because the list loads asynchronously; returning earlier would let
	 * later taps miss their rows.
	 */
	private AgendaListActivity openAgenda(HomeActivity home) {
		tap(home, "Agenda");
		AgendaListActivity agenda = next(home, AgendaListActivity.class);
		waitUntil("the agenda", () -> shows(agenda, KEYNOTE));
		return agenda;
	}

	/**
	 * Waits for the title on the detail screen, so callers can check its content at once.
	 */
	private AgendaDetailActivity openSession(AgendaListActivity agenda, String title) {
		tap(agenda, title);
		AgendaDetailActivity detail = next(agenda, AgendaDetailActivity.class);
		waitUntil("the session", () -> shows(detail, title));
		return detail;
	}

	@Test
	public void agendaByDayAndTag() {
		AgendaListActivity agenda = openAgenda(openHome());
		assertTrue(shows(agenda, DEMO));
		// The backend's days are relative to today: the second day is the one after tomorrow.
		String secondDay = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Madrid")).plusDays(2).format(java.time.format.DateTimeFormatter.ofPattern("dd"));
		// Tapping the day filters the list to it. Only the round table falls on that day, so the
		// keynote and the workshop disappear.
		tap(agenda, secondDay);
		assertTrue(shows(agenda, ROUND_TABLE));
		assertFalse(shows(agenda, KEYNOTE) || shows(agenda, WORKSHOP));
		tap(agenda, secondDay); // again: all days
		assertTrue(shows(agenda, KEYNOTE));

		// Opens the tag filter and picks one tag, which only the workshop carries.
		tap(agenda, app.getString(R.string.filter_tags_title));
		tap(agenda, "Taller");
		assertTrue(shows(agenda, WORKSHOP));
		assertFalse(shows(agenda, KEYNOTE) || shows(agenda, ROUND_TABLE) || shows(agenda, DEMO));
	}

	// On a phone in another zone than the event's, the headers read the event's day and hour, as the rows do.
	@Test
	public void agendaHeadersReadTheEventsDayAndHour() {
		// Saves the JVM default zone and moves it to New York so that the phone's clock differs
		// from the event's; the finally block restores it so other tests keep their zone.
		java.util.TimeZone phone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try {
			AgendaListActivity agenda = openAgenda(openHome());
			java.util.List<String> shown = texts(agenda);
			// The row just above the keynote is its hour header, which must read the event's 09:30
			// and not the New York hour.
			assertTrue(shown.get(shown.indexOf(KEYNOTE) - 1).startsWith("09:30"));
			java.time.LocalDate day = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Madrid")).plusDays(1);
			// Noon keeps the date away from midnight, so the zone offset cannot push it into a
			// neighbouring day. That day, formatted as the app would, must equal the day header
			// two rows above the keynote.
			long noon = day.atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
			assertEquals(android.text.format.DateUtils.formatDateTime(app, noon, android.text.format.DateUtils.FORMAT_SHOW_DATE), shown.get(shown.indexOf(KEYNOTE) - 2));
		} finally {
			java.util.TimeZone.setDefault(phone);
		}
	}

	@Test
	public void agendaSearchIgnoresAccents() {
		AgendaListActivity agenda = openAgenda(openHome());
		// The search box is an action view in the toolbar, reached through its menu item; setQuery
		// with false filters the list without submitting.
		SearchView search = (SearchView) actionBarItem(agenda, R.id.menu_search).getActionView();
		search.setIconified(false);
		// The query has no accent while the title has one, so a match shows that accents are
		// ignored.
		search.setQuery("demostracion", false);
		idle();
		assertTrue(shows(agenda, DEMO));
		assertFalse(shows(agenda, KEYNOTE));
	}

	@Test
	public void myAgendaHoldsFavouritesAndWarnsOfOverlaps() {
		// My Agenda sits behind a config flag, so the flag is switched on before the screen opens.
		setConfig("CNF_MY_AGENDA_ENABLED", true);
		AgendaListActivity agenda = openAgenda(openHome());
		longTap(agenda, KEYNOTE);
		longTap(agenda, DEMO); // at the same time as the keynote
		// The second favourite at the same hour brings up a warning; confirm accepts it, so both
		// favourites are kept.
		assertTrue(dialogTexts().toString().contains("a la misma hora"));
		confirm();

		// The My Agenda tab then lists only the favourites.
		tap(agenda, "Mi Agenda");
		assertTrue(shows(agenda, KEYNOTE) && shows(agenda, DEMO));
		assertFalse(shows(agenda, WORKSHOP));
	}

	@Test
	public void sessionDetailShowsItsLinksCalendarStreamAndVoting() {
		AgendaDetailActivity detail = openSession(openAgenda(openHome()), KEYNOTE);
		for (String linked : new String[] {"El futuro de las ferias", "Elena Torres", "Jorge Díaz", "Pabellón 1",
				"Programa completo", "Encuesta de la keynote", "Votación en directo", "/web/agenda/a1", "Keynote"}) {
			// Each text must appear somewhere in the detail; the assertion message names the one
			// that is missing.
			assertTrue(linked, shows(detail, linked));
		}
		// Adding to the calendar starts an edit intent that carries the session title, so the test
		// checks the intent and needs no calendar app.
		tapMenu(detail, app.getString(R.string.add));
		Intent calendar = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals(KEYNOTE, calendar.getStringExtra("title"));

		tap(detail, app.getString(R.string.live_stream));
		StreamActivity stream = follow(detail, StreamActivity.class);
		// The stream screen loads HTML with a base URL, so the stream path is searched for in the
		// loaded data rather than in a URL.
		assertTrue(shadowOf((WebView) stream.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("/web/stream/a1"));

		tap(detail, "Votación en directo");
		VotingTrackActivity voting = follow(detail, VotingTrackActivity.class);
		WebView page = voting.findViewById(R.id.web_view);
		// The voting page loads its URL later, so the test waits for it before checking the path.
		waitUntil("the voting page", () -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/web/voting/vt1"));
	}

	@Test
	public void sessionFavouriteInTheDetailWarnsOfAnOverlap() {
		setConfig("CNF_MY_AGENDA_ENABLED", true);
		AgendaListActivity agenda = openAgenda(openHome());
		// The keynote is made a favourite first, so adding the demo from its detail creates an
		// overlap.
		longTap(agenda, KEYNOTE);
		AgendaDetailActivity detail = openSession(agenda, DEMO);
		tapMenu(detail, "Añadir a Mi Agenda");
		assertTrue(dialogTexts().toString().contains("a la misma hora"));
		confirm();
		tapMenu(detail, "Quitar de Mi Agenda"); // now in my agenda: the item offers to remove it
		// a4 is the demo's id in the backend data; after removal it is no longer a favourite.
		assertFalse(ValrerenContext.getInstance().getFavouriteManager().isFavourite("agenda_item", "a4"));
	}

	@Test
	public void sessionRatingIsSentOnceConfirmed() {
		// Logs in because the rating is stored under the user id checked below.
		AgendaDetailActivity detail = openSession(openAgenda(login(openHome(), "ana@example.com", "ana12345")), KEYNOTE);
		RatingBar stars = detail.findViewById(R.id.rating);
		// Four stars bring up a confirmation; only after OK is the rating sent and the bar locked.
		rate(stars, 4);
		assertTrue(dialogTexts().contains(app.getString(R.string.send_rating)));
		tapDialog(app.getString(R.string.ok));
		waitUntil("the answer", () -> dialogTexts().contains(app.getString(R.string.rating_send_success)));
		// The backend keeps the value under the keynote's session id, a1.
		assertEquals(4, backend.user("101").getAsJsonObject("ratings").getAsJsonObject("a1").get("value").getAsInt());
		assertTrue(stars.isIndicator());
	}

	@Test
	public void questionsToTheSpeakerAreListedVotedAndSent() {
		AgendaDetailActivity detail = openSession(openAgenda(openHome()), KEYNOTE);
		tap(detail, app.getString(R.string.ask_to_the_speaker));
		AgendaQuestionsActivity questions = follow(detail, AgendaQuestionsActivity.class);
		waitUntil("the questions", () -> shows(questions, "¿Habrá grabación?"));
		// Tapping the vote counter sends a vote; the test waits until the count reads 1.
		row(questions, "¿Habrá grabación?").findViewById(R.id.voting_num_container).performClick();
		waitUntil("the vote", () -> "1".equals(((TextView) row(questions, "¿Habrá grabación?").findViewById(R.id.voting_num)).getText().toString()));
		tap(questions, "¿Qué papel tendrá la IA?");
		AgendaQuestionDetailActivity question = follow(questions, AgendaQuestionDetailActivity.class);
		assertTrue(shows(question, "Luis Martín") && shows(question, "Elena Torres"));

		tap(questions, app.getString(R.string.send_question));
		AgendaQuestionsSendActivity send = follow(questions, AgendaQuestionsSendActivity.class);
		tap(send, app.getString(R.string.send_question));
		// Sending an empty form marks the question field as required instead of sending anything.
		assertEquals(app.getString(R.string.required), ((EditText) send.findViewById(R.id.question)).getError().toString());
		type(send, app.getString(R.string.name), "Marta");
		type(send, app.getString(R.string.question), "¿Dónde están las diapositivas?");
		// Picks the second speaker, whose id sp2 the stored question must carry.
		tap(send, "Jorge Díaz");
		tap(send, app.getString(R.string.send_question));
		waitUntil("the answer", () -> dialogTexts().contains("Tu pregunta se ha enviado"));
		tapDialog(app.getString(R.string.ok));
		waitUntil("the form to close", send::isFinishing);
		// The newest entry in event 11's question list is the one just sent.
		JsonObject sent = last(backend.event("11").getAsJsonArray("questions"));
		assertEquals("Marta", sent.get("full_name").getAsString());
		assertEquals("sp2", sent.get("speaker").getAsString());
	}

	@Test
	public void questionsSectionAsksForTheSessionOfASpeakerWithSeveral() {
		HomeActivity home = openHome();
		tap(home, "Preguntas");
		QuestionsToSpeakersActivity speakers = next(home, QuestionsToSpeakersActivity.class);
		waitUntil("the speakers", () -> shows(speakers, "Jorge Díaz"));
		assertTrue(shows(speakers, "Elena Torres"));
		tap(speakers, "Jorge Díaz");
		// A speaker with two sessions gets a chooser dialog; picking the last entry opens the
		// questions for the workshop.
		ListView sessions = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, sessions.getCount());
		// performItemClick with a null view still runs the list's item listener.
		sessions.performItemClick(null, sessions.getCount() - 1, 0);
		idle();
		AgendaQuestionsActivity questions = follow(speakers, AgendaQuestionsActivity.class);
		assertEquals(WORKSHOP, questions.getSupportActionBar().getSubtitle());
		// no questions yet: the form opens by itself
		AgendaQuestionsSendActivity send = next(questions, AgendaQuestionsSendActivity.class);
		assertTrue(shows(send, WORKSHOP));
	}

	/**
	 * Opens a speaker from the speakers list and waits for both the list and the detail to load.
	 */
	private SpeakerDetailActivity openSpeaker(HomeActivity home, String name) {
		tap(home, "Ponentes");
		SpeakersListActivity speakers = next(home, SpeakersListActivity.class);
		waitUntil("the speakers", () -> shows(speakers, name));
		tap(speakers, name);
		SpeakerDetailActivity detail = next(speakers, SpeakerDetailActivity.class);
		waitUntil("the speaker", () -> shows(detail, name));
		return detail;
	}

	@Test
	public void speakerDetailFavouriteAndPhoto() {
		SpeakerDetailActivity detail = openSpeaker(openHome(), "Elena Torres");
		assertTrue(shows(detail, "Ingeniera") && shows(detail, KEYNOTE) && shows(detail, ROUND_TABLE));
		tapMenu(detail, app.getString(R.string.favorite_add));
		// The favourite menu item changes its title after each tap, so the second tap removes the
		// favourite.
		tapMenu(detail, app.getString(R.string.favorite_remove)); // the item now offers the way back
		assertFalse(ValrerenContext.getInstance().getFavouriteManager().isFavourite("speaker", "sp1"));

		detail.findViewById(R.id.photo).performClick();
		ShowImageActivity photo = follow(detail, ShowImageActivity.class);
		// The progress bar being hidden marks the end of the image load.
		waitUntil("the photo", () -> photo.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertNotNull(((ImageView) photo.findViewById(R.id.imageView)).getDrawable());
		assertEquals("Elena Torres", photo.getTitle().toString());
	}

	@Test
	public void speakerRatingAndNote() {
		SpeakerDetailActivity detail = openSpeaker(login(openHome(), "ana@example.com", "ana12345"), "Jorge Díaz");
		// Five stars, confirmed with OK; the stored value is read back under the speaker id sp2.
		rate(detail.findViewById(R.id.rating), 5);
		tapDialog(app.getString(R.string.ok));
		waitUntil("the answer", () -> dialogTexts().contains(app.getString(R.string.rating_send_success)));
		assertEquals(5, backend.user("101").getAsJsonObject("ratings").getAsJsonObject("sp2").get("value").getAsInt());

		tapMenu(detail, app.getString(R.string.note));
		NoteActivity note = follow(detail, NoteActivity.class);
		assertEquals("Jorge Díaz", note.getTitle().toString());
		((EditText) note.findViewById(R.id.note_edit)).setText("Pedirle las diapositivas");
		tapMenu(note, app.getString(R.string.save));
		// Back on the detail, the saved note text shows as a preview.
		back(detail);
		assertTrue(shows(detail, "Pedirle las diapositivas"));
	}

	@Test
	public void favouritesListOpensEachItemsDetail() {
		HomeActivity home = openHome();
		SpeakerDetailActivity speaker = openSpeaker(home, "Elena Torres");
		tapMenu(speaker, app.getString(R.string.favorite_add));
		// Returns to home between sections so each section is opened from the home tiles.
		back(home);
		tap(home, "Patrocinadores");
		SponsorsListActivity sponsors = next(home, SponsorsListActivity.class);
		waitUntil("the sponsors", () -> shows(sponsors, "Sigma Foods"));
		tap(sponsors, "Sigma Foods");
		SponsorDetailActivity sponsor = next(sponsors, SponsorDetailActivity.class);
		tapMenu(sponsor, app.getString(R.string.favorite_add));

		back(home);
		tap(home, "Favoritos");
		FavouriteListActivity favourites = next(home, FavouriteListActivity.class);
		waitUntil("the favourites", () -> shows(favourites, "Sigma Foods"));
		// Favourites are grouped under section headers, and a sponsor that was never marked stays
		// out.
		assertTrue(shows(favourites, "Ponentes") && shows(favourites, "Elena Torres") && shows(favourites, "Patrocinadores"));
		assertFalse(shows(favourites, "Omega Bank"));
		tap(favourites, "Elena Torres");
		// Each favourite opens its own detail screen with the item id in the intent.
		assertEquals("sp1", follow(favourites, SpeakerDetailActivity.class).getIntent().getStringExtra("id"));
		tap(favourites, "Sigma Foods");
		assertEquals("so2", follow(favourites, SponsorDetailActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void noteOnASessionIsWrittenEditedSharedAndDeleted() throws Exception {
		AgendaDetailActivity detail = openSession(openAgenda(login(openHome(), "ana@example.com", "ana12345")), KEYNOTE);
		tapMenu(detail, app.getString(R.string.note));
		NoteActivity note = follow(detail, NoteActivity.class);
		EditText text = note.findViewById(R.id.note_edit);
		text.setText("Preguntar por la feria de 2031");
		// Saving before sharing puts the written text in the share intent, with the session title
		// as the subject.
		tapMenu(note, app.getString(R.string.save));
		tapMenu(note, app.getString(R.string.share));
		Intent share = shadowOf(note).getNextStartedActivity();
		assertEquals(KEYNOTE, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Preguntar por la feria de 2031", share.getStringExtra(Intent.EXTRA_TEXT));

		back(detail);
		tap(detail, "Preguntar por la feria"); // the preview opens the saved note
		NoteActivity again = follow(detail, NoteActivity.class);
		tap(again, "Preguntar por la feria"); // to the editor
		((EditText) again.findViewById(R.id.note_edit)).setText("Preguntar por la feria de 2032");
		// Leaving with unsaved edits asks first; choosing save keeps the change and closes the
		// note.
		again.onBackPressed(); // unsaved changes: the app asks
		tapDialog(app.getString(R.string.save));
		assertTrue(again.isFinishing());

		back(detail);
		tap(detail, "Preguntar por la feria de 2032");
		NoteActivity last = follow(detail, NoteActivity.class);
		tapMenu(last, app.getString(R.string.delete));
		// Confirms the deletion in the dialog; afterwards the repository finds no note for user
		// 101 on session a1.
		tapDialog(app.getString(R.string.apps_uninstall));
		assertTrue(last.isFinishing());
		assertNull(NoteRepository.findFirstNote(app, "101", "a1"));
	}

	private static JsonObject last(JsonArray array) {
		// Takes the element at size minus one, so the array must not be empty.
		return array.get(array.size() - 1).getAsJsonObject();
	}

	/** Presses the positive button of the alert shown last. */
	private void confirm() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs idle after the click so its effects are in place before the caller checks them.
		idle();
	}

	/** A finger lifted over the given star of a rating bar. */
	private void rate(RatingBar bar, int stars) {
		// Aims at stars minus 0.2 of the star width, just short of the star's right edge, so
		// rounding cannot land on the next star. For example, 4 stars on a 500 px bar with 5 stars
		// and no padding gives x = 380.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.2f) / bar.getNumStars();
		long now = SystemClock.uptimeMillis();
		// A down event and an up event 50 ms later at the same point reach the bar as a tap on
		// that star.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		idle();
	}

	/** The list row that shows the text. */
	private View row(Activity activity, String text) {
		View row = find(activity.getWindow().getDecorView(), text);
		assertNotNull("nothing shows " + text, row);
		// Climbs from the text view up to the list's direct child, which is the row the list can
		// give a position for.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Long-presses the list row that shows the text. */
	private void longTap(Activity activity, String text) {
		View row = row(activity, text);
		ListView list = (ListView) row.getParent();
		// Calls the long-click listener directly with the row's position and id, as a real long
		// press would.
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The action bar's own item (for its action view). */
	private static MenuItem actionBarItem(Activity activity, int id) {
		// Looks in the toolbar's own menu, where the item with its action view lives, and requires
		// the item to be visible.
		MenuItem item = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
		assertTrue(item != null && item.isVisible());
		return item;
	}
}
