/*
 * Inflates a layout with a vertical interval list and a save button, and fills that list with
 * meeting intervals and a set of selected values through an IntervalsAdapter. showIntervals
 * supplies the data and the save listener together. The save button only forwards to that
 * listener, so the caller does any validation and saving.
 */
package com.valreren.app.next.app.section.meetings.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;

import java.util.ArrayList;
import java.util.HashSet;

import intervals.IntervalsAdapter;

public class MeetingsStateAttendeeNeedsToSelectAvailabilityView extends LinearLayout {

    private final IntervalsAdapter adapter;
    private final RecyclerView intervalsList;
    /**
     * This stays null until showIntervals is first called, so a save click before then does
     * nothing.
     */
    private SaveListener listener;

    public interface SaveListener {
        void onSave();
    }

    public MeetingsStateAttendeeNeedsToSelectAvailabilityView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_list_meetings_state_attendee_needs_to_select_availability, this, true);

        // Lista
        intervalsList = (RecyclerView) findViewById(R.id.listIntervals);
        intervalsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Fixed size tells the RecyclerView that item changes do not resize the list view itself.
        intervalsList.setHasFixedSize(true);

        adapter = new IntervalsAdapter();

        ((Button) findViewById(R.id.saveButton)).setOnClickListener(this::onSaveClicked);

        intervalsList.setAdapter(adapter);
    }

    private void onSaveClicked(View v) {
        if (listener != null) {
            listener.onSave();
        }
    }

    /**
     * Each call replaces the listener, so only the listener from the latest call is used.
     */
    public void showIntervals(ArrayList<MeetingInterval> intervals, HashSet values, SaveListener listener) {
        this.listener = listener;

        // The selection and the intervals are handed over before refreshItems runs, and then
        // notifyDataSetChanged redraws every row with the new data.
        adapter.setSelectedValues(values);
        adapter.setIntervals(intervals);
        adapter.refreshItems();

        adapter.notifyDataSetChanged();
    }

}
