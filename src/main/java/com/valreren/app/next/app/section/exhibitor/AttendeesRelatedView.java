/*
 * Lists attendees related to an exhibitor as a vertical set of AttendeeItemView rows inside the
 * inflated container. bindAttendees rebuilds every row from the given list. It wires each row's
 * click so that the listener receives that attendee's id.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import views.AttendeeItemView;

import java.util.ArrayList;

public class AttendeesRelatedView extends LinearLayout {

    private final ViewGroup attendeesContainer;

    public AttendeesRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_attendees_related_view, this, true);
        attendeesContainer = root.findViewById(R.id.attendees);
    }

    public void bindAttendees(ArrayList<ExhibitorResponseItem.Attendee> attendees, OnAttendeeClickListener onAttendeeClickListener) {
        // Clearing first lets bindAttendees be called again without duplicating rows.
        attendeesContainer.removeAllViews();

        for (int i = 0; i < attendees.size(); i++) {
            AttendeeItemView itemView = new AttendeeItemView(getContext(), null);
            itemView.bind(attendees.get(i), true);
            // The loop index is copied into an effectively final local so the lambda can capture
            // it. The attendee is looked up by that index in the same list when the click fires,
            // so the list must not change after binding.
            final int finalI = i;
            itemView.setOnClickListener((view) -> onAttendeeItemClick(onAttendeeClickListener, attendees, finalI, view));
            attendeesContainer.addView(itemView);
        }
    }

    private static void onAttendeeItemClick(OnAttendeeClickListener onAttendeeClickListener, ArrayList<ExhibitorResponseItem.Attendee> attendees, int i, View view) {
        // Reports only the nested attendee's id, not the whole item; the clicked View is ignored.
        onAttendeeClickListener.onClick(attendees.get(i).attendee.id);
    }


    /**
     * Callback that receives the id of the clicked attendee.
     */
    public interface OnAttendeeClickListener {
        void onClick(String attendeeId);
    }
}
