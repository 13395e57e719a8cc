/*
 * Attendee info view that only overrides getLayout to pick its layout resource, while everything
 * else it does comes from AppInfoView.
 */
package com.valreren.app.next.app.section.attendee;

import android.content.Context;
import android.util.AttributeSet;

import com.valreren.app.R;
import com.valreren.app.next.app.AppInfoView;

public class AttendeeInfoListView extends AppInfoView {

    public AttendeeInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.next_app_section_atendee_attendee_info_view;
    }
}
