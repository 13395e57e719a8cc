/*
 * Exercises the meetings and private-message screens end to end under Robolectric against the stub
 * backend, each test first reaching the event's home through openHome and then logging in as Ana.
 * Each step finds a view by its visible text and taps it, then polls with waitUntil, which runs
 * the main looper until the expected text or screen shows. The next and follow helpers start
 * whatever activity the previous screen launched, so the steps must follow the order in which the
 * app opens its screens. Results from finished screens are passed back with returnResult, and a
 * requested service is run by hand.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.MessageThread;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.next.app.section.meetings.MeetingsEditNoteActivity;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.next.app.section.meetings.configure.ConfigureMeetingAvailabilityActivity;
import com.valreren.app.next.app.section.meetings.foreplay.MeetingsForeplayActivity;
import com.valreren.app.next.meetings.AskForMeetingAvailabilityActivity;
import com.valreren.app.next.app.section.meetings.list.MeetingsValrerenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MeetingJobsTest extends ScreenTestBase {

	/**
	 * Fixes Ana's credentials for enterPrivate. The tile opens the section, the section asks for a
	 * login, and after login and the event update the section is started again. The instance
	 * returned is that later one, not the first.
	 */
	private <T extends Activity> T enter(HomeActivity home, String tile, Class<T> section) {
		return enterPrivate(home, tile, section, "ana@example.com", "ana12345");
	}

	/** Ana's two meetings with Luis: she joins the online one, notes the one at the stand, then cancels it. */
	@Test
	public void myMeetingsJoinNoteAndCancel() {
		HomeActivity home = openHome();
		MeetingsValrerenActivity meetings = enter(home, "Reuniones", MeetingsValrerenActivity.class);
		waitUntil("the meetings", () -> shows(meetings, "Mesa 4"));

		tap(meetings, app.getString(R.string.join_meeting));
		// peek leaves the intent queued, and getNextStartedActivity then removes it. Without that,
		// the follow call for the notes screen would find this room intent instead.
		waitUntil("the room", () -> shadowOf(meetings).peekNextStartedActivity() != null);
		Intent room = shadowOf(meetings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, room.getAction());
		// The actual URL is the failure message, and a prefix match lets anything follow the room
		// path.
		assertTrue(room.getDataString(), room.getDataString().startsWith(backend.url() + "/web/room/m2"));

		tap(meetings, app.getString(R.string.notes));
		MeetingsEditNoteActivity note = follow(meetings, MeetingsEditNoteActivity.class);
		note.findViewById(R.id.editButton).performClick();
		((TextView) note.findViewById(R.id.note_edit)).setText("Llevar catálogo");
		tapMenu(note, app.getString(R.string.save));
		// RESULT_OK is the sign that the save went through.
		waitUntil("the note saved", () -> shadowOf(note).getResultCode() == Activity.RESULT_OK);
		// returnResult asserts that the screen is finishing, so the test finishes it here.
		note.finish();
		// The meetings screen gets the note's result the way the system would deliver it, and
		// reloads its list, which is why the next line waits again.
		returnResult(note, meetings);
		waitUntil("the meetings again", () -> shows(meetings, "Mesa 4"));
		tap(meetings, app.getString(R.string.notes));
		// Opening the notes a second time proves the text was stored, not just left in the field.
		assertTrue(shows(follow(meetings, MeetingsEditNoteActivity.class), "Llevar catálogo"));

		tap(meetings, app.getString(R.string.cancel_meeting));
		tapDialog(app.getString(R.string.cancel_meeting));
		// Once the online meeting is cancelled it leaves the active list, while the stand meeting
		// stays.
		waitUntil("the list without it", () -> !shows(meetings, "online") && shows(meetings, "Mesa 4"));
		tap(meetings, app.getString(R.string.cancelled_meetings));
		// The cancelled tab shows the reverse: only the online meeting.
		waitUntil("the cancelled one", () -> shows(meetings, "online") && !shows(meetings, "Mesa 4"));
	}

	/** From "new meeting", Ana picks Luis and books the one slot both have free. */
	@Test
	public void requestMeetingWithAnAttendee() {
		HomeActivity home = openHome();
		MeetingsValrerenActivity meetings = enter(home, "Reuniones", MeetingsValrerenActivity.class);
		waitUntil("the meetings", () -> shows(meetings, "Mesa 4"));
		tap(meetings, app.getString(R.string.new_meeting));
		// New meeting goes through the attendee list, so the list must load before Luis can be
		// tapped.
		AttendeeListActivity attendees = next(meetings, AttendeeListActivity.class);
		waitUntil("the attendees", () -> shows(attendees, "Luis Martín"));
		tap(attendees, "Luis Martín");
		AttendeeDetailActivity luis = next(attendees, AttendeeDetailActivity.class);
		tap(luis, app.getString(R.string.attendee_list_meetings_button));
		MeetingsForeplayActivity foreplay = next(luis, MeetingsForeplayActivity.class);
		waitUntil("the free slots", () -> shows(foreplay, "16:00"));
		tap(foreplay, "16:00");
		tapDialog(app.getString(R.string.meetings_confirm));
		// The booking screen closing after the dialog is confirmed marks the request as sent.
		waitUntil("the request", foreplay::isFinishing);

		// Ana is already logged in, so the tile opens the section without a login this time.
		tap(home, "Reuniones");
		MeetingsValrerenActivity again = next(home, MeetingsValrerenActivity.class);
		// The new meeting shows as a half-hour slot, from 16:00 to 16:30.
		waitUntil("the new meeting", () -> shows(again, "16:00 - 16:30"));
	}

	/** Ana keeps only a slot she is already busy in: no meeting can be had, and the app offers to set her availability. */
	@Test
	public void availabilityWithoutFreeSlotsOffersToChangeIt() {
		HomeActivity home = openHome();
		MeetingsValrerenActivity meetings = enter(home, "Reuniones", MeetingsValrerenActivity.class);
		waitUntil("the meetings", () -> shows(meetings, "Mesa 4"));
		tap(meetings, app.getString(R.string.meetings_configure_my_availability));
		ConfigureMeetingAvailabilityActivity configure = next(meetings, ConfigureMeetingAvailabilityActivity.class);
		waitUntil("the intervals", () -> shows(configure, "10:30"));
		tap(configure, "10:30 - 11:00");
		tap(configure, "16:00 - 16:30");
		tap(configure, app.getString(R.string.save));
		// The configure screen closes itself once the availability is saved.
		waitUntil("the saved availability", configure::isFinishing);

		// The session carries over, so the attendee tile needs no login.
		tap(home, "Asistentes");
		AttendeeListActivity attendees = next(home, AttendeeListActivity.class);
		waitUntil("the attendees", () -> shows(attendees, "Luis Martín"));
		tap(attendees, "Luis Martín");
		AttendeeDetailActivity luis = next(attendees, AttendeeDetailActivity.class);
		tap(luis, app.getString(R.string.attendee_list_meetings_button));
		MeetingsForeplayActivity foreplay = next(luis, MeetingsForeplayActivity.class);
		// Without a free slot, the booking screen shows a message instead of a list of slots.
		waitUntil("the answer", () -> shows(foreplay, app.getString(R.string.meeting_request_not_possible_requester_without_available_slots)));
		tap(foreplay, app.getString(R.string.meetings_select_my_availability));
		// next fails unless the offer opens the configure screen.
		next(foreplay, ConfigureMeetingAvailabilityActivity.class);
	}

	/** After a sync the app asks Ana about the new slots; saving none is refused, then she adds one. */
	@Test
	public void askForAvailabilityAfterSync() {
		// Here the login goes through the drawer rather than a private tile; after the update, the
		// app opens the ask screen on its own.
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		AskForMeetingAvailabilityActivity ask = next(home, AskForMeetingAvailabilityActivity.class);
		waitUntil("the new slots", () -> shows(ask, "10:00"));
		tap(ask, app.getString(R.string.save));
		// tap already idled the looper, so any refusal toast has been posted, and the screen stays
		// open.
		assertEquals(app.getString(R.string.meetings_select_availability_error_at_least_one_required), ShadowToast.getTextOfLatestToast());
		tap(ask, "10:00 - 10:30");
		tap(ask, app.getString(R.string.save));
		waitUntil("the saved availability", ask::isFinishing);
	}

	/** Ana reads her threads from the tile, an unread one marked read, and answers one; an empty answer is refused. */
	@Test
	public void privateMessagesAreListedReadAndAnswered() {
		HomeActivity home = openHome();
		MessagesThreadListActivity threads = enter(home, "Mensajes", MessagesThreadListActivity.class);
		waitUntil("the threads", () -> shows(threads, "Reunión en el stand") && shows(threads, "Keynote"));
		// Luis's unread thread is read on opening, on the server and on the device.
		tap(threads, "Keynote");
		// The device's copy of the thread, read from the local database.
		MessageThreadRepository local = ValrerenContext.getInstance().getDatabaseManager().getMessageThreadRepository();
		waitUntil("the thread read", () -> ((MessageThread) local.findOneById("mt2")).isRead);
		// The stub backend's record for user 101 holds the threads marked read on the server.
		assertTrue(backend.user("101").getAsJsonObject("read_threads").has("mt2"));
		tap(threads, "Reunión en el stand");
		// Opening a thread shows its messages in a dialog; the list is the failure message.
		assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("Hola Ana, ¿nos vemos en el stand?"));
		tapDialog(app.getString(R.string.reply));
		MessageCreateActivity reply = next(threads, MessageCreateActivity.class);
		assertEquals("Reunión en el stand", ((TextView) reply.findViewById(R.id.subject)).getText().toString());
		tap(reply, app.getString(R.string.send));
		// An empty send puts an error on the text field and leaves the screen open.
		assertEquals(app.getString(R.string.cant_be_empty), ((TextView) reply.findViewById(R.id.new_message_text_edit)).getError());
		type(reply, app.getString(R.string.new_message), "Perfecto, allí estaré.");
		tap(reply, app.getString(R.string.send));
		waitUntil("the message sent", reply::isFinishing);
		// The system runs the update check the app asked for, which brings the thread anew.
		Intent check = shadowOf(app).getNextStartedService();
		while (check != null && !check.getComponent().getClassName().equals(CheckUpdatesBackgroundService.class.getName())) {
			check = shadowOf(app).getNextStartedService();
		}
		// The test creates the service and handles the intent itself, on this thread.
		Robolectric.buildIntentService(CheckUpdatesBackgroundService.class, check).create().handleIntent();

		// back restarts the list screen, as returning to it on a device would.
		back(threads);
		tap(threads, "Reunión en el stand");
		waitUntil("the answer in the thread", () -> dialogTexts().toString().contains("Perfecto, allí estaré."));
	}

	/** The thread list is also reached from My Account's menu. */
	@Test
	public void privateMessagesFromMyAccount() {
		// Set before openHome so the app reads the key from its first screen.
		setConfig("EDIT_USER_PROFILE", true);
		HomeActivity home = openHome();
		MessagesThreadListActivity threads = enter(home, "Mensajes", MessagesThreadListActivity.class);
		openDrawer(threads);
		// The drawer shows the logged-in user's name, and tapping it opens My Account.
		tap(threads, "Ana García");
		MyAccountActivity account = next(threads, MyAccountActivity.class);
		tapMenu(account, app.getString(R.string.messages));
		MessagesThreadListActivity fromAccount = next(account, MessagesThreadListActivity.class);
		waitUntil("the threads", () -> shows(fromAccount, "Reunión en el stand"));
	}
}
