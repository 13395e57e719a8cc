/*
 * Lists meeting intervals below a time zone label and reports a tapped interval to a listener.
 * IntervalAdapter binds each interval to a row that holds an optional day header, the hours text
 * and a title resource. The day header appears only on the first row of each calendar day, found
 * by comparing a row's formatted day with that of the row before it. Rows are reused through a
 * ViewHolder stored in each row view's tag.
 */
package com.valreren.app.next.app.section.meetings.foreplay;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.app.section.meetings.TimeZoneView;

import datetime.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MeetingIntervalListView extends LinearLayout {

    private final ListView intervalList;
    private final TimeZoneView timeZoneView;

    public MeetingIntervalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.next_app_section_meetings_foreplay_list_view, this, true);

        intervalList = (ListView) findViewById(R.id.list);
        timeZoneView = (TimeZoneView) findViewById(R.id.timeZoneView);
    }

    /**
     * Each call puts a new adapter over the given list, which is used as passed in.
     */
    public void setIntervals(ArrayList intervals, String timeZone) {
        intervalList.setAdapter(new IntervalAdapter(intervals));
        timeZoneView.setTimeZone(timeZone);
    }

    public void setOnItemClickListener(OnIntervalClickListener listener) {
        // Tapping position i passes the adapter's item at i to onIntervalClick.
        intervalList.setOnItemClickListener((adapterView, view, i, l) -> dispatchItemClick(listener, adapterView, view, i, l));
    }

    public interface OnIntervalClickListener {
        void onIntervalClick(MeetingInterval interval);
    }

    /**
     * Casts the adapter item, so every element of the list must be a MeetingInterval.
     */
    private static void dispatchItemClick(OnIntervalClickListener listener, AdapterView adapterView, View view, int i, long l) {
        MeetingInterval interval = (MeetingInterval) adapterView.getAdapter().getItem(i);
        listener.onIntervalClick(interval);
    }

    public static class IntervalAdapter extends BaseAdapter {

        ArrayList intervals;

        public IntervalAdapter(ArrayList intervals) {
            this.intervals = intervals;
        }

        @Override
        public int getCount() {
            return intervals.size();
        }

        @Override
        public Object getItem(int i) {
            return intervals.get(i);
        }

        /**
         * Uses the position as the id, so an id belongs to a row position rather than to an
         * interval.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();

            final ViewHolder viewHolder;

            // Inflates the row and looks up the three text views only for a new row. A recycled
            // row gets them back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.next_app_section_meetings_foreplay_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dayView = (TextView) convertView.findViewById(R.id.day);
                viewHolder.hoursView = (TextView) convertView.findViewById(R.id.hours);
                viewHolder.channelsView = (TextView) convertView.findViewById(R.id.channels);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MeetingInterval interval = (MeetingInterval) getItem(i);

            try {
                if (isFirstOfDay(i, context)) {
                    viewHolder.dayView.setVisibility(View.VISIBLE);
                    viewHolder.dayView.setText(formatDay(interval, viewHolder.dayView.getContext()));
                } else {
                    viewHolder.dayView.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            viewHolder.hoursView.setText(DateFormatter.formatHours(interval));
            viewHolder.channelsView.setText(interval.getTitleRes());

            return convertView;
        }

        /**
         * Row 0 always starts a day. Example: rows starting at 09:00 and 14:00 on the same day
         * give the same day string, so the 14:00 row hides its header, while a row on the next day
         * shows one. Throws when a start time can't be parsed.
         */
        private boolean isFirstOfDay(int position, Context context) throws ParseException {
            if (position == 0) return true;

            return !formatDay((MeetingInterval) intervals.get(position), context)
                        .equals(formatDay((MeetingInterval) intervals.get(position - 1), context));
        }

        /**
         * Parses the start time with a fixed pattern that has no zone field, so it is read in the
         * device's default time zone. Only the date part is then formatted, in the device's date
         * style. Each call builds a new SimpleDateFormat.
         */
        private String formatDay(MeetingInterval interval, Context context) throws ParseException {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(interval.getStartTime());
            return DateFormat.getDateFormat(context).format(date);
        }

        static class ViewHolder {
            TextView dayView;
            TextView hoursView;
            TextView channelsView;
        }

    }

}
