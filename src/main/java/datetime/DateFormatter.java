package datetime;

import com.valreren.app.next.api.entities.MeetingInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the meetings API's local date-times ("yyyy-MM-dd'T'HH:mm:ss", no offset), read in the
 * device zone like the rest of the meetings screens.
 */
public class DateFormatter {

    private static final String API_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public static String format(String dateTime, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(parse(dateTime));
    }

    /**
     * "HH:mm - HH:mm" of the interval.
     */
    public static String formatHours(MeetingInterval interval) {
        return format(interval.getStartTime(), "HH:mm") + " - " + format(interval.getEndTime(), "HH:mm");
    }

    private static Date parse(String dateTime) {
        try {
            return new SimpleDateFormat(API_PATTERN, Locale.ENGLISH).parse(dateTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date-time: " + dateTime, e);
        }
    }
}
