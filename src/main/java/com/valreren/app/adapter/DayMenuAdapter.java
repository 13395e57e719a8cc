/*
 * Lists a leading "all days" entry followed by the day values in items and marks the one equal to
 * activeDay. getCount adds one row for the leading entry, and getItem shifts positions by one and
 * returns null at position 0, so getView reads null as "all days". That entry is active when
 * activeDay is also null. Each call inflates a fresh row, because the active and inactive rows use
 * different layouts.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.DateHelper;

import java.util.Date;

/**
 * Vertical day filter menu: row 0 is "all days", rows 1..n the days (Long millis). The active row
 * uses list_item_tag, the others list_item_tag_off.
 */
public class DayMenuAdapter extends BaseListAdapter {

    private Long activeDay;

    public DayMenuAdapter(Context context) {
        super(context);
    }

    public void setActiveDay(Long activeDay) {
        this.activeDay = activeDay;
    }

    @Override
    public int getCount() {
        // Example: three days in items give four rows, and position 2 maps to items.get(1).
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Long day = (Long) getItem(position);
        boolean active = day == null ? activeDay == null : day.equals(activeDay);

        // convertView is not reused, since a recycled row may have been inflated with the other
        // layout.
        View view = LayoutInflater.from(context).inflate(active ? R.layout.list_item_tag : R.layout.list_item_tag_off, parent, false);
        TextView text = (TextView) view.findViewById(R.id.tag);
        if (day == null) {
            text.setText(R.string.all_days);
        } else {
            text.setText(DateHelper.formatDate(context, new Date(day), "dd/MM/yyyy", true));
        }
        return view;
    }
}
