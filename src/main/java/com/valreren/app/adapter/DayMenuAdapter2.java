/*
 * Shows days, held as Long milliseconds, as chips with the day number and the short week day.
 * setActiveDay chooses which chip gets the theme colour background with white text; the others get
 * day_bg with text in the theme colour. hasDay checks whether an exact day value is listed, and
 * executeCompare compares two days by their millisecond values.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;

import java.util.Date;

/**
 * Horizontal day chips (day_select_view: day number and week day); the active day is drawn in the
 * theme colour.
 */
public class DayMenuAdapter2 extends BaseListAdapter {

    private Long activeDay;

    public DayMenuAdapter2(Context context) {
        super(context);
    }

    public void setActiveDay(Long activeDay) {
        this.activeDay = activeDay;
    }

    public boolean hasDay(long dayMillis) {
        // The long is boxed to a Long, so it only matches an item with exactly the same
        // millisecond value; another time within the same calendar day does not match.
        return items.contains(dayMillis);
    }

    @Override
    protected int executeCompare(Object o1, Object o2) {
        return ((Long) o1).compareTo((Long) o2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so any recycled view can be rebound.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.day_select_view, parent, false);
        }
        Long day = (Long) getItem(position);
        Date date = new Date(day);

        TextView dayNumber = (TextView) view.findViewById(R.id.dayNumber);
        TextView dayWeek = (TextView) view.findViewById(R.id.dayWeek);
        dayNumber.setText(DateHelper.formatDate(context, date, "dd", true));
        dayWeek.setText(DateHelper.formatDate(context, date, "EEE", true));

        // equals is false when activeDay is null, so then no chip is active. Both branches set the
        // background and text colours, so a recycled chip does not keep the look of its previous
        // day.
        if (day.equals(activeDay)) {
            view.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
            dayNumber.setTextColor(Color.WHITE);
            dayWeek.setTextColor(Color.WHITE);
        } else {
            view.setBackgroundResource(R.drawable.day_bg);
            dayNumber.setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
            dayWeek.setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        }
        return view;
    }
}
