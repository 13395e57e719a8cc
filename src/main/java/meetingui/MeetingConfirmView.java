/*
 * Inflates the confirmation layout once and caches its four text views. setInterval then fills
 * them from one interval and from a time-zone label supplied by the caller. The day is parsed from
 * the API start time and shown in the device's short date format, the hours come from
 * DateFormatter, and the channel comes from the interval's title resource.
 */
package meetingui;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import datetime.DateFormatter;

/**
 * Body of the meeting request confirmation: day, hours and channel of the chosen slot and the
 * time zone they are given in.
 */
public class MeetingConfirmView extends LinearLayout {

    private final TextView dayView;
    private final TextView hoursView;
    private final TextView channelsView;
    private final TextView timezoneView;

    public MeetingConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.next_app_section_meetings_foreplay_request_confirm, this, true);
        dayView = (TextView) findViewById(R.id.day);
        hoursView = (TextView) findViewById(R.id.hours);
        channelsView = (TextView) findViewById(R.id.channels);
        timezoneView = (TextView) findViewById(R.id.subtitle);
    }

    public void setInterval(MeetingInterval interval, String timezone) {
        try {
            // An unparsable start time is shown as raw text instead of failing the whole view.
            dayView.setText(DateFormat.getDateFormat(getContext()).format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(interval.getStartTime())));
        } catch (ParseException e) {
            dayView.setText(interval.getStartTime());
        }
        hoursView.setText(DateFormatter.formatHours(interval));
        channelsView.setText(interval.getTitleRes());
        // The timezone string is shown as given; none of the times above are converted to it.
        timezoneView.setText(timezone);
    }
}
