/*
 * Compound view holding the time zone label, a vertical interval list and a save button for the
 * availability screen. showAvailability builds the list's adapter. A save click forwards that
 * adapter to the SaveClickListener the owning activity set, so the activity can read the items and
 * the selection.
 */
package com.valreren.app.next.app.section.meetings.configure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;
import com.valreren.app.next.app.section.meetings.TimeZoneView;

import java.util.ArrayList;
import java.util.HashSet;

import intervals.IntervalsAdapter;

public class ConfigureMeetingView extends LinearLayout {

    private final TimeZoneView timeZoneView;
    private final RecyclerView intervalsList;
    private IntervalsAdapter adapter;
    private SaveClickListener saveListener;

    public ConfigureMeetingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this layout itself with attach-to-root, so the ids looked up below are
        // found among this view's own children.
        inflater.inflate(R.layout.next_app_section_meetings_configure_meeting_view, this, true);

        timeZoneView = (TimeZoneView) findViewById(R.id.timeZoneView);
        intervalsList = (RecyclerView) findViewById(R.id.listIntervals);

        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        intervalsList.setLayoutManager(layout);
        intervalsList.setHasFixedSize(true);

        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::onSaveButtonClicked);
    }

    private void onSaveButtonClicked(View v) {
        // Does nothing if no listener is set. The adapter handed over is null until
        // showAvailability has run.
        if (saveListener != null) saveListener.onSaveClick(adapter);
    }

    /**
     * Each call creates a fresh adapter over the given set and list and replaces any earlier one
     * on the RecyclerView.
     */
    public void showAvailability(HashSet selectedIds, ArrayList intervals) {
        adapter = new IntervalsAdapter();
        adapter.setSelectedIds(selectedIds);
        adapter.setItems(intervals);

        intervalsList.setAdapter(adapter);
    }

    public void setOnSaveButtonClick(SaveClickListener listener) {
        this.saveListener = listener;
    }

    public void setTimeZone(String timezone) {
        timeZoneView.setTimeZone(timezone);
    }

    /**
     * Callback used by the save button. It receives whichever adapter is shown at the moment of
     * the click.
     */
    interface SaveClickListener {
        void onSaveClick(IntervalsAdapter adapter);
    }

}
