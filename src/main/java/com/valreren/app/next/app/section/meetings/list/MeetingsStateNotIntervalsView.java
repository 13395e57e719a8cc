/*
 * Static state view for the meetings screen that only inflates its layout into itself; the
 * activity shows it when the server reports no_intervals.
 */
package com.valreren.app.next.app.section.meetings.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valreren.app.R;

public class MeetingsStateNotIntervalsView extends LinearLayout {

    public MeetingsStateNotIntervalsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_list_meetings_state_no_intervals, this, true);
    }

}
