/*
 * Builds the detail screen of one attendee in onCreateView: it loads the attendee by the id
 * argument, fills the text, bio, photo and social nets, and shows the meeting and message entries
 * only when isOtherAttendee and hasSection allow them. The loaded attendee is kept in a field that
 * getObjectTitle and the click listeners read later. onResume, after the base class logs the page
 * view, refreshes the note preview from NoteRepository.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Note;
import com.valreren.app.model.User;
import com.valreren.app.next.app.section.meetings.foreplay.MeetingsForeplayActivity;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.sql.SQLException;

/**
 * Attendee detail: photo, name, title and company, bio, social nets and note preview. For another
 * attendee a logged-in user also gets a "request meeting" entry (when the event has a meetings
 * section and the attendee can receive meetings) and a "send message" entry (when the event has a
 * messages section).
 */
public class AttendeeDetailFragment extends ValrerenDetailFragment
{
    /**
     * Null until onCreateView finds the attendee, and stays null when the id matches no row; the
     * click listeners read it when tapped, not when they are set.
     */
    Attendee attendee;

    @Override
    protected String getSectionType()
    {
        // Passed by the base onResume to the page-view log as the section name.
        return "attendees";
    }

    @Override
    protected String getObjectTitle()
    {
        return attendee != null ? attendee.name : null;
    }

    /**
     * Looks up a section of that type in the current event; false when there is no current event
     * or no such section.
     */
    private boolean hasSection(String type)
    {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        return appEvent != null && valrerenContext.getDatabaseManager().getSectionRepository().findOneByType(type, appEvent.id) != null;
    }

    /**
     * True when a logged user with an attendee looks at someone else.
     */
    private boolean isOtherAttendee()
    {
        User user = valrerenContext.getUserManager().getUser();
        // Expects attendee already loaded, which holds because onCreateView calls it only after
        // its null check. A logged user without an attendee record gets false, as does one viewing
        // their own profile, whose ids are equal.
        return user.getLogged() && user.getAttendee() != null && !attendee.id.equals(user.getAttendee().id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.fragment_detail_attendee, container, false);

        // When nothing matches the id, the inflated layout comes back with none of its views
        // filled and no entries wired.
        attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(getObjectId());
        if (attendee == null) {
            return contentView;
        }

        getActivity().setTitle(attendee.name);
        ((TextView) contentView.findViewById(R.id.name)).setText(attendee.name);
        ((TextView) contentView.findViewById(R.id.title)).setText(attendee.title);
        ((TextView) contentView.findViewById(R.id.company)).setText(attendee.company);

        View bioContainer = contentView.findViewById(R.id.bioContainer);
        // Null and empty bios both hide the bio container instead of showing an empty text.
        if (attendee.bio == null || attendee.bio.length() == 0) {
            bioContainer.setVisibility(View.GONE);
        } else {
            Tools.populateFromHTML((TextView) contentView.findViewById(R.id.bio), attendee.bio);
        }

        ImageView photo = (ImageView) contentView.findViewById(R.id.photo);
        new ImageDownloader().download(attendee.getPhotoObject().detailMediumRect, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeDetailConfig());

        // Tapping opens the full image only when a full-size url exists.
        if (attendee.getPhotoObject().real != null && attendee.getPhotoObject().real.length() > 0) {
            photo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Intent imageActivity = new Intent(getActivity(), ShowImageActivity.class);
                    imageActivity.putExtra("url", attendee.getPhotoObject().real);
                    imageActivity.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", attendee.name);
                    startActivity(imageActivity);
                }
            });
        }

        populateSocialNets((LinearLayout) contentView.findViewById(R.id.social_nets), inflater, attendee.getSocialNetsObject());

        View goMeetings = contentView.findViewById(R.id.go_meetings);
        // All three must hold: for example a logged user opening their own profile never sees the
        // entry, even when the event has a meetings_valreren section.
        if (isOtherAttendee() && attendee.canReceiveMeetings && hasSection("meetings_valreren")) {
            goMeetings.setVisibility(View.VISIBLE);
            goMeetings.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Intent intent = new Intent(getActivity(), MeetingsForeplayActivity.class);
                    // The target attendee travels under this key; the receiving activity must read
                    // the same string.
                    intent.putExtra("MeetingsForeplayActivity.STATE_ATTENDEE_ID", attendee.id);
                    startActivity(intent);
                }
            });
        } else {
            goMeetings.setVisibility(View.GONE);
        }

        View sendMessage = contentView.findViewById(R.id.sendMessageContainer);
        // Unlike the meetings entry, messaging does not check canReceiveMeetings or any other
        // attendee flag.
        if (isOtherAttendee() && hasSection("messages")) {
            sendMessage.setVisibility(View.VISIBLE);
            sendMessage.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Intent intent = new Intent(getActivity(), MessageCreateActivity.class);
                    intent.putExtra("id", attendee.id);
                    startActivity(intent);
                }
            });
        } else {
            sendMessage.setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void onResume()
    {
        // Calls the base first, so the page-view log, which reads getObjectTitle and hence the
        // attendee loaded in onCreateView, runs before the note preview refresh.
        super.onResume();
        View notesWidget = getView();
        // notesActive guarantees a logged user whose attendee has an id, which the lookup below
        // relies on; getView is null when no view was created.
        if (notesActive() && notesWidget != null) {
            try {
                final TextView notePreview = (TextView) notesWidget.findViewById(R.id.note_preview);
                // Runs on every resume, so a note added or changed in NoteActivity shows once the
                // user comes back.
                final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                if (note != null) {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);
                    notePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                } else {
                    notePreview.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
