/*
 * Shows the user's meetings under three tabs (upcoming, past, cancelled), with buttons to
 * configure and to create a meeting. The constructor inflates the layout, sets up the category
 * menu and creates the adapter with the current user's attendee id. bind() then supplies the time
 * zone, the screen listener and the full meeting list. refreshMeetings filters that list by the
 * selected tab, sorts it and hands it to MeetingAdapter, which draws each row around the other
 * participant and sends button taps to the listener. While the view is attached, a Handler repeats
 * the refresh every second.
 */
package com.valreren.app.next.app.section.meetings.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.DateUtils2;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.Meeting;
import com.valreren.app.next.app.ImageLoader;
import com.valreren.app.next.app.section.meetings.TimeZoneView;
import com.valreren.app.next.ui.ListTypeView;

import datetime.DateFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class MeetingsStateOkView extends LinearLayout {
    private final TimeZoneView timeZoneView;
    private final Button configureButton;
    private final Button newMeetingButton;
    private final ListView meetingsList;

    private final ListTypeView categoryMenu;
    /**
     * Full, unfiltered list from bind(); it stays null until bind() runs. refreshMeetings iterates
     * it, so bind() must come before any refresh or category tap.
     */
    private ArrayList meetings;
    /**
     * Zone used by hasEnded when filtering; the adapter keeps its own copy for its button rules.
     */
    private String timeZoneId;
    private MeetingAdapter adapter;

    final Handler refreshHandler = new Handler();
    final int refreshIntervalMs = 1000;
    /**
     * One shared instance, so removeCallbacks in bind and in the attach and detach callbacks can
     * find and drop the pending post.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {


            refreshMeetings();
            // Re-posting itself after each refresh keeps the list updated once a second, so
            // meetings move from upcoming to past as their end time passes. The callback is removed
            // when the view is detached and posted again when it is reattached.
            refreshHandler.postDelayed(this, refreshIntervalMs);

        }

    };

    public MeetingsStateOkView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_list_meetings_state_ok, this, true);

        timeZoneView = findViewById(R.id.timeZoneView);
        configureButton = findViewById(R.id.configureButton);
        newMeetingButton = findViewById(R.id.newMeetingButton);
        meetingsList = findViewById(R.id.meetingsList);

        categoryMenu = findViewById(R.id.menu);
        // These ids, "1" to "3", are the type strings that filterMeetings compares against, so the
        // two places must change together.
        categoryMenu.setItems(new ArrayList<ListTypeView.Option>() {{
            add(new ListTypeView.Option("1", context.getString(R.string.next_meetings)));
            add(new ListTypeView.Option("2", context.getString(R.string.past_meetings)));
            add(new ListTypeView.Option("3", context.getString(R.string.cancelled_meetings)));
        }});

        // Preselecting "1" makes the first refresh show upcoming meetings.
        categoryMenu.setSelectedItem("1");
        categoryMenu.setOnClickOptionListener(category -> onCategorySelected(category));

        adapter = new MeetingAdapter();
        // The adapter compares this id with each meeting's organizer id to decide which
        // participant a row shows.
        adapter.setUserId(ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id);

        meetingsList.setAdapter(adapter);
    }

    private static void onConfigureClick(final ScreenActionListener listener, View button) {
        listener.onConfigure();
    }

    private static void onNewMeetingClick(final ScreenActionListener listener, View button) {
        listener.onNewMeeting();
    }

    /**
     * Orders newer starts first: if m1 starts at 09:00 and m2 at 10:00 on the same day,
     * date2.compareTo(date1) is positive, so m2 sorts before m1. If either start fails to parse,
     * it returns 0 and the pair counts as equal.
     */
    private static int compareStartDesc(Meeting m1, Meeting m2) {
        int result = 0;

        // The pattern has no zone part, so both strings are read in the same default zone, and
        // their relative order does not depend on timeZoneId.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date date1;
        Date date2;
        try {
            date1 = format.parse(m1.getStartDate());
            date2 = format.parse(m2.getStartDate());
            result = date2.compareTo(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Mirror of compareStartDesc: earlier starts first, and 0 when either start fails to parse.
     */
    private static int compareStartAsc(Meeting m1, Meeting m2) {
        int result = 0;

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        Date date1;
        Date date2;
        try {
            date1 = format.parse(m1.getStartDate());
            date2 = format.parse(m2.getStartDate());
            result = date1.compareTo(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sorts the given list in place rather than returning a copy.
     */
    private void sortDescending(ArrayList meetings) {
        Collections.sort(meetings, (m1, m2) -> compareStartDesc((Meeting) m1, (Meeting) m2));
    }

    private void sortAscending(ArrayList meetings) {
        Collections.sort(meetings, (m1, m2) -> compareStartAsc((Meeting) m1, (Meeting) m2));
    }

    // type "1": upcoming, "2": past, "3": cancelled
    private ArrayList filterMeetings(ArrayList meetings, String type) {
        // A fresh list is built, so the bound list keeps every meeting and can be filtered again
        // on the next tick.
        ArrayList list = new ArrayList<>();

        Iterator<Meeting> iterator = meetings.iterator();
        while (iterator.hasNext()) {
            Meeting meeting = iterator.next();
            // Only "cancelled" and "confirmed" statuses reach any tab; a meeting with any other
            // status matches no branch and is dropped.
            if (type.equals("3") && meeting.getStatus().equals("cancelled")) {
                list.add(meeting);
            } else if (type.equals("1") && meeting.getStatus().equals("confirmed")) {
                // hasEnded checks only the end time, so a meeting that is under way stays in the
                // upcoming tab until it ends.
                if (!hasEnded(meeting, timeZoneId)) {
                    list.add(meeting);
                }
            } else if (type.equals("2") && meeting.getStatus().equals("confirmed") && hasEnded(meeting, timeZoneId)) {
                list.add(meeting);
            }
        }

        // Past and cancelled tabs show the newest meeting first; upcoming shows the soonest first.
        if (type.equals("2") || type.equals("3")) {
            sortDescending(list);
        } else {
            sortAscending(list);
        }

        return list;
    }

    private void onCategorySelected(String category) {
        refreshMeetings();
    }

    /**
     * Each call filters the full list again, so hasEnded is checked against the current time on
     * every one-second tick.
     */
    private void refreshMeetings() {
        adapter.setMeetings(filterMeetings(meetings, categoryMenu.getSelectedItem()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinding replaces the data, the zone and the click listeners, and restarts the refresh
     * loop.
     */
    public void bind(final String timeZoneId, final ScreenActionListener listener, ArrayList meetings) {
        this.meetings = meetings;
        this.timeZoneId = timeZoneId;

        adapter.setTimeZone(timeZoneId);

        timeZoneView.setTimeZone(timeZoneId);
        configureButton.setOnClickListener(button -> onConfigureClick(listener, button));
        newMeetingButton.setOnClickListener(button -> onNewMeetingClick(listener, button));

        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        // The New meeting button is hidden when the section manager has no attendee section.
        if (valrerenContext.getSectionManager().getAttendeeSection() == null) newMeetingButton.setVisibility(View.GONE);

        // Wraps the screen listener, so the adapter sees only the four row actions and none of the
        // screen-level ones.
        adapter.setListener(new MeetingActionListener() {
            @Override
            public void onCancelMeeting(Meeting meeting) {
                listener.onCancelMeeting(meeting);
            }

            @Override
            public void onJoinMeeting(Meeting meeting) {
                listener.onJoinMeeting(meeting);
            }

            @Override
            public void onNotesMeeting(Meeting meeting) {
                listener.onNotesMeeting(meeting);
            }

            @Override
            public void onAttendeeClick(Attendee attendee) {
                listener.onAttendeeClick(attendee);
            }
        });

        refreshMeetings();
        // Any pending copy of the refresh task is removed first, so only one refresh loop runs.
        refreshHandler.removeCallbacks(refreshTask);
        // The first tick is delayed, since refreshMeetings has just run.
        refreshHandler.postDelayed(refreshTask, refreshIntervalMs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop restarts only if bind() has already supplied a list, because refreshMeetings
        // filters that list.
        if (meetings != null) {
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks while the view is off the window; onAttachedToWindow posts them again.
        refreshHandler.removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    /**
     * Renders the list passed to setMeetings. setUserId and setTimeZone must run before getView,
     * because isOrganizedByMe and the button rules read those fields. The caller calls
     * notifyDataSetChanged after setMeetings.
     */
    public static class MeetingAdapter extends BaseAdapter {
        private String timeZoneId;
        private String userId;
        private MeetingActionListener listener;

        ArrayList meetings = new ArrayList<>();

        /**
         * Stored in the row's tag, so a recycled row reuses its looked-up child views.
         */
        static class MeetingViewHolder {
            ImageView photo;
            TextView nameText;
            TextView titleText;
            TextView dateText;
            TextView hoursText;
            Button cancelButton;
            Button joinButton;
            Button notesButton;
            ViewGroup placeContainer;
            TextView placeText;
            TextView channelsText;
        }

        /**
         * Returns the guest when the current user organized the meeting, otherwise the organizer.
         * The name, avatar and subtitle helpers use the same choice.
         */
        private Attendee getOtherAttendee(Meeting meeting) {
            return isOrganizedByMe(meeting) ? meeting.getGuest() : meeting.getOrganizer();
        }


        private String getOtherName(Meeting meeting) {
            return isOrganizedByMe(meeting) ? meeting.getGuest().getName() : meeting.getOrganizer().getName();
        }

        private String getOtherAvatarUrl(Meeting meeting) {
            return isOrganizedByMe(meeting) ? meeting.getGuest().getPhoto().getUrl() : meeting.getOrganizer().getPhoto().getUrl();
        }

        private String getOtherSubtitle(Meeting meeting) {
            return isOrganizedByMe(meeting) ? meeting.getGuest().getTitle() : meeting.getOrganizer().getTitle();
        }

        private boolean isOrganizedByMe(Meeting meeting) {
            Attendee organizer = meeting.getOrganizer();
            return userId.equals(organizer.getId());
        }

        /**
         * Cancellation is offered only before the start: ongoing and ended meetings are both
         * excluded. A meeting running 10:00–11:00 loses the button at 10:00.
         */
        private boolean canCancel(Meeting meeting) {
            return !meeting.getStatus().equals("cancelled") && !isOngoing(meeting, timeZoneId) && !hasEnded(meeting, timeZoneId);
        }

        /**
         * Unlike cancel, join stays available while the meeting runs and disappears only once the
         * end time has passed.
         */
        private boolean canJoin(Meeting meeting) {
            return meeting.isJoinable() && !meeting.getStatus().equals("cancelled") && !hasEnded(meeting, timeZoneId);
        }

        private void dispatchCancel(Meeting meeting) {
            listener.onCancelMeeting(meeting);
        }

        private void dispatchJoin(Meeting meeting) {
            listener.onJoinMeeting(meeting);
        }

        private void dispatchNotes(Meeting meeting) {
            listener.onNotesMeeting(meeting);
        }

        private void bindSubtitle(MeetingViewHolder holder, Meeting meeting) {
            String text = getOtherSubtitle(meeting);
            // Hiding the view when there is no subtitle stops a recycled row from showing the
            // previous meeting's subtitle.
            if (text != null) {
                holder.titleText.setVisibility(VISIBLE);
                holder.titleText.setText(text);
            } else {
                holder.titleText.setVisibility(GONE);
            }
        }

        private void onPhotoClick(Meeting meeting, View photo) {
            listener.onAttendeeClick(getOtherAttendee(meeting));
        }

        private void onCancelClick(Meeting meeting, View button) {
            dispatchCancel(meeting);
        }

        private void onJoinClick(Meeting meeting, View button) {
            dispatchJoin(meeting);
        }

        private void onNotesClick(Meeting meeting, View button) {
            dispatchNotes(meeting);
        }

        @Override
        public int getCount() {
            return meetings.size();
        }

        @Override
        public Object getItem(int position) {
            return meetings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so the same meeting can get a different id after a
            // refresh reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            Context context = parent.getContext();

            // Only new rows are inflated and given a holder; a recycled convertView already
            // carries one in its tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.next_app_section_meetings_meetings_list, parent, false);

                MeetingViewHolder holder = new MeetingViewHolder();
                holder.photo = row.findViewById(R.id.photo);
                holder.nameText = row.findViewById(R.id.name);
                holder.titleText = row.findViewById(R.id.title);
                holder.dateText = row.findViewById(R.id.date);
                holder.hoursText = row.findViewById(R.id.hours);
                holder.channelsText = row.findViewById(R.id.channels);
                holder.cancelButton = row.findViewById(R.id.cancel_meeting);
                holder.joinButton = row.findViewById(R.id.joinMeetingButton);
                holder.notesButton = row.findViewById(R.id.notesButton);
                holder.placeContainer = row.findViewById(R.id.placeContainer);
                holder.placeText = row.findViewById(R.id.place);
                row.setTag(holder);
            }

            MeetingViewHolder holder = (MeetingViewHolder) row.getTag();
            Meeting meeting = (Meeting) getItem(position);

            holder.nameText.setText(getOtherName(meeting));
            bindSubtitle(holder, meeting);
            ImageLoader.loadImage(holder.photo, 50, getOtherAvatarUrl(meeting), R.drawable.default_avatar, Color.GRAY);
            // Listeners are set on every bind because a recycled row may now hold a different
            // meeting.
            holder.photo.setOnClickListener(photo -> onPhotoClick(meeting, photo));
            holder.dateText.setText(DateFormatter.format(meeting.getStartDate(), "dd/MM/yyyy"));
            holder.hoursText.setText(DateFormatter.format(meeting.getStartDate(), "HH:mm").concat(" - ").concat(DateFormatter.format(meeting.getEndDate(), "HH:mm")));
            holder.channelsText.setText(meeting.getChannels());

            // Both branches set visibility, so a recycled row never keeps the cancel or join
            // button from a meeting it showed before.
            if (canCancel(meeting)) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setOnClickListener(button -> onCancelClick(meeting, button));
            } else {
                holder.cancelButton.setVisibility(View.GONE);
            }

            if (canJoin(meeting)) {
                holder.joinButton.setVisibility(View.VISIBLE);
                holder.joinButton.setOnClickListener(button -> onJoinClick(meeting, button));
            } else {
                holder.joinButton.setVisibility(View.GONE);
            }

            // The notes button is wired for every meeting, whatever its status or time.
            holder.notesButton.setOnClickListener(button -> onNotesClick(meeting, button));

            //Agregamos la sala si existe
            if (meeting.getPlace() != null) {
                holder.placeContainer.setVisibility(VISIBLE);
                holder.placeText.setText(meeting.getPlace());
            } else {
                holder.placeContainer.setVisibility(GONE);
            }

            return row;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setMeetings(ArrayList meetings) {
            this.meetings = meetings;
        }

        public void setListener(MeetingActionListener listener) {
            this.listener = listener;
        }

        public void setTimeZone(String timeZoneId) {
            this.timeZoneId = timeZoneId;
        }
    }

    public interface MeetingActionListener {
        void onCancelMeeting(Meeting meeting);

        void onJoinMeeting(Meeting meeting);

        void onNotesMeeting(Meeting meeting);

        void onAttendeeClick(Attendee attendee);
    }

    /**
     * The four row actions of MeetingActionListener, plus the two screen buttons.
     */
    public interface ScreenActionListener {
        void onCancelMeeting(Meeting meeting);

        void onJoinMeeting(Meeting meeting);

        void onNotesMeeting(Meeting meeting);

        void onAttendeeClick(Attendee attendee);

        void onConfigure();

        void onNewMeeting();
    }

    /**
     * True only when the current time is strictly after the end time, read in the given zone. If
     * the end fails to parse, it returns false, so a confirmed meeting with an unreadable end
     * counts as upcoming.
     */
    protected static boolean hasEnded(Meeting meeting, String timeZoneId) {
        Date now = new Date();

        boolean finished = false;

        try {
            finished = now.compareTo(DateUtils2.parseDateTime(meeting.getEndDate(), timeZoneId)) > 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finished;
    }

    /**
     * Both bounds are inclusive: the meeting counts as ongoing at its exact start and end times.
     * It returns false if either date fails to parse.
     */
    protected static boolean isOngoing(Meeting meeting, String timeZoneId) {
        Date currentDate = new Date();

        boolean ongoing = false;

        try {
            ongoing = currentDate.compareTo(DateUtils2.parseDateTime(meeting.getStartDate(), timeZoneId)) >= 0 && currentDate.compareTo(DateUtils2.parseDateTime(meeting.getEndDate(), timeZoneId)) <= 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ongoing;
    }
}
