/*
 * Empty-state view for the availability screen that only inflates its layout into itself; the
 * activity shows it when there are no future intervals to pick.
 */
package com.valreren.app.next.app.section.meetings.configure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valreren.app.R;

public class ConfigureMeetingsNotItemsView extends LinearLayout {

    public ConfigureMeetingsNotItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.next_app_section_meetings_configure_meeting_no_items_view, this, true);
    }

}
