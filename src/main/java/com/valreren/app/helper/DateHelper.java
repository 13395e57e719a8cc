/*
 * Formats, parses, compares and shifts Date values, many of them optionally in the current app
 * event's time zone read from ValrerenContext. Formatting picks a 12- or 24-hour pattern from the
 * device setting. It then either sets the event zone on the formatter or moves the epoch millis by
 * the event-minus-device offset, so that a device-zone formatter prints event wall-clock time.
 * Comparison and range helpers throw IllegalArgumentException on null, and the calendar helpers
 * work in the device default zone.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.text.format.DateUtils;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * These three constants hold the same text and formatDate compares with equals, so passing any
     * of them takes the day-and-hour branch with its 12-hour switch.
     */
    public static final String DATE_FORMAT_NOTIFICATION = "MMMM dd, y HH:mm";
    public static final String DATE_FORMAT_DAY_AND_HOUR = "MMMM dd, y HH:mm";
    public static final String DATE_FORMAT_AGENDA_ITEM = "MMMM dd, y HH:mm";
    public static final String DATE_FORMAT_HOUR = "HH:mm";

    public static final String DATE_FORMAT_DAY = "dd/MM/yyyy";
    public static final String DATE_FORMAT_DAY_2 = "dd/MM/yy";

    public static final char MONDAY = '1';
    public static final char TUESDAY = '2';
    public static final char WEDNESDAY = '3';
    public static final char THURSDAY = '4';
    public static final char FRIDAY = '5';
    public static final char SATURDAY = '6';
    public static final char SUNDAY = '7';

    /**
     * Shared by dateToString and stringToDate so each parses what the other writes; the time of
     * day is not kept.
     */
    public static final String DATE_PATTERN = "ddMMyyyy";

    /**
     * Created lazily by getOffsetBetweenAppAndMobile and shared across its calls; defaultTimezone
     * is the device zone captured on that first call.
     */
    private static Calendar gregorianCalendar;
    private static TimeZone defaultTimezone;

    /**
     * When the device is not in 24-hour mode the hour patterns switch to an "hh:mm a" form, so
     * 14:05 prints as 02:05 PM; any other pattern is used as given. checkTimeZone only sets the
     * formatter's zone to the event's, leaving the instant unchanged; with no event or no zone it
     * stays in the device zone.
     */
    @Deprecated
    public static String formatDate(Context context, Date date, String dateFormat, boolean checkTimeZone) {
        DateFormat dateFormatter = null;
        if (dateFormat.equals(DATE_FORMAT_HOUR)) {
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                dateFormatter = new SimpleDateFormat("hh:mm a");
            } else {
                dateFormatter = new SimpleDateFormat(DATE_FORMAT_HOUR);
            }
        } else if (dateFormat.equals(DATE_FORMAT_DAY_AND_HOUR)) {
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                dateFormatter = new SimpleDateFormat("MMMM dd, y hh:mm a");
            } else {
                dateFormatter = new SimpleDateFormat(DATE_FORMAT_DAY_AND_HOUR);
            }

        } else {
            dateFormatter = new SimpleDateFormat(dateFormat);
        }

        if (checkTimeZone) {
            ValrerenContext valreRenContext = ValrerenContext.getInstance();
            AppEvent appEvent = valreRenContext.getCurrentAppEvent();
            if (appEvent != null && appEvent.timezone != null) {
                dateFormatter.setTimeZone(TimeZone.getTimeZone(appEvent.timezone));
            }
        }

        return dateFormatter.format(date);
    }

    /**
     * DateUtils renders in the device zone, so to show event wall-clock time the millis are
     * shifted by event offset minus device offset, both taken at the original instant. Example:
     * device at UTC+1 (3,600,000 ms) and event at UTC-3 (-10,800,000 ms) give a shift of
     * -14,400,000 ms, so an instant the device shows as 15:00 prints as 11:00.
     */
    public static String formatDate2(Context context, Date date, int flags, boolean checkTimezone) {
        Long time = date.getTime();

        if (checkTimezone) {
            AppEvent appEvent = ValrerenContext.getInstance().getCurrentAppEvent();
            if ((appEvent != null) && (appEvent.timezone != null)) {
                TimeZone deviceTimeZone = TimeZone.getDefault();
                TimeZone appEventTimeZone = TimeZone.getTimeZone(appEvent.timezone);
                time -= deviceTimeZone.getOffset(date.getTime());
                time += appEventTimeZone.getOffset(date.getTime());
            }
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * Applies the same millis shift as the DateUtils overload, then formats with a device-zone
     * SimpleDateFormat that has no 12/24-hour switch; the Date passed in is left unchanged.
     */
    public static String formatDate2(Date date, String dateFormat, boolean checkTimeZone) {

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        Long time = date.getTime();

        if (checkTimeZone) {
            ValrerenContext valreRenContext = ValrerenContext.getInstance();
            AppEvent appEvent = valreRenContext.getCurrentAppEvent();
            if (appEvent != null) {
                if (appEvent.timezone != null) {
                    TimeZone deviceTimeZone = TimeZone.getDefault();
                    TimeZone appEventTimeZone = TimeZone.getTimeZone(appEvent.timezone);
                    time -= deviceTimeZone.getOffset(date.getTime());
                    time += appEventTimeZone.getOffset(date.getTime());
                }
            }
        }
        Date newDate = new Date(time);

        return sdf.format(newDate);
    }

    public static String formatDate(Long timestamp, String dateFormat) {
        Date date = new Date();
        date.setTime(timestamp);

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(date);
    }

    /**
     * Makes the same 12/24-hour choice as formatDate, but takes the zone as an ID from the caller
     * instead of from the event. A null ID keeps the device zone, and TimeZone.getTimeZone falls
     * back to GMT for an ID it does not recognise.
     */
    public static String formatDate2(Context context, Date date, String dateFormat, String timezone) {
        DateFormat dateFormatter = null;

        if (dateFormat.equals(DATE_FORMAT_HOUR)) {
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                dateFormatter = new SimpleDateFormat("hh:mm a");
            } else {
                dateFormatter = new SimpleDateFormat(DATE_FORMAT_HOUR);
            }
        } else if (dateFormat.equals(DATE_FORMAT_DAY_AND_HOUR)) {
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                dateFormatter = new SimpleDateFormat("MMMM dd, y hh:mm a");
            } else {
                dateFormatter = new SimpleDateFormat(DATE_FORMAT_DAY_AND_HOUR);
            }

        } else {
            dateFormatter = new SimpleDateFormat(dateFormat);
        }

        if (timezone != null) {
            dateFormatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        return dateFormatter.format(date);
    }

    private DateHelper() {

    }

    /**
     * Adds calendar days in the device zone, keeping the time of day; a negative amount moves
     * back.
     */
    public static Date addDays(Date date, int amount) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        gregorianCalendar.add(Calendar.DAY_OF_MONTH, amount);
        return gregorianCalendar.getTime();
    }

    /**
     * Two nulls or the same reference are equal, and one null is not; otherwise equal epoch millis
     * decide.
     */
    public static boolean areEquals(Date date1, Date date2) {
        if (date1 == date2) {
            return true;
        }
        if (date1 == null || date2 == null) {
            return false;
        }
        if (date1.getTime() != date2.getTime()) {
            return false;
        }
        return true;
    }

    /**
     * monthOfYear is 1-based, so 3 becomes Calendar.MARCH (2). Out-of-range values are normalised
     * leniently when the time is read.
     */
    private static Calendar createCalendar(int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                                           int minute, int second, int millisecond) {
        Calendar calendar = createEmptyUTCCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar;
    }

    public static Date createDate(int year, int monthOfYear, int dayOfMonth) {
        return createCalendar(year, monthOfYear, dayOfMonth, 0, 0, 0, 0).getTime();
    }

    /**
     * Calendar.getInstance uses the device default zone. clear() unsets every field, so
     * createCalendar builds only from the passed values and not on top of the current time.
     */
    private static Calendar createEmptyUTCCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        return calendar;
    }

    /**
     * Inclusive at both ends. If initialDate is after endDate, no date passes both checks and the
     * result is false.
     */
    public static boolean dateIncludedInRange(Date date, Date initialDate, Date endDate) {
        if (initialDate == null || endDate == null || date == null) {
            throw new IllegalArgumentException();
        }
        return DateHelper.isGreaterThanOrEquals(date, initialDate)
                && DateHelper.isGreaterThanOrEquals(endDate, date);
    }

    /**
     * Exclusive at both ends: a date equal to either bound returns false.
     */
    public static boolean dateStrictlyIncludedInRange(Date date, Date initialDate, Date endDate) {
        if (initialDate == null || endDate == null || date == null) {
            throw new IllegalArgumentException();
        }
        return DateHelper.isGreaterThan(date, initialDate)
                && DateHelper.isGreaterThan(endDate, date);
    }

    /**
     * Joins the locale's long date with formatDate's hour; both parts use the device zone, not the
     * event zone.
     */
    public static String dateStringForShowImages(Context context, Date date) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        String dateDesc = dateFormat.format(date);
        String hour = DateHelper.formatDate(context, date, DATE_FORMAT_HOUR, false);
        return dateDesc.concat(", ").concat(hour);
    }

    public static String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        String sdBirthDate = sdf.format(date);
        return sdBirthDate;
    }

    /**
     * Reads the birth day in the device zone and moves a calendar holding today onto it to get the
     * birth year. The age is the year difference, less one if today's month and day come before
     * the birth month and day. Born in June of year Y and checked in March of Y+30 gives 29. A
     * birth date after today throws IllegalArgumentException.
     */
    public static Integer getAge(Long birthDate) {
        Calendar now = Calendar.getInstance();
        Date now_ = new Date();
        now_.setTime(birthDate);
        now.setTime(now_);
        int year = now.get(Calendar.YEAR);
        int yearMonth = now.get(Calendar.MONTH);
        int mouthDay = now.get(Calendar.DAY_OF_MONTH);

        GregorianCalendar now2 = new GregorianCalendar();
        int year1 = now2.get(Calendar.YEAR);
        int yearMonth1 = now2.get(Calendar.MONTH);
        int mouthDay1 = now2.get(Calendar.DAY_OF_MONTH);

        now2.set(year, yearMonth, mouthDay);

        int year2 = now2.get(Calendar.YEAR);

        int age = year1 - year2;

        int month2 = now2.get(Calendar.MONTH);

        if (yearMonth1 < month2 || (yearMonth1 == month2 && mouthDay1 < now2.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        if (age < 0) throw new IllegalArgumentException("Age < 0");
        return age;
    }

    public static DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    }

    public static DateFormat getDateTimeFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
    }

    public static long getDateYearsAgo(int yearsAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - yearsAgo);
        return calendar.getTime().getTime();
    }

    public static int getDayOfMonth(Date date) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        return gregorianCalendar.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Returns the event offset minus the device offset at the instant, in ms. A device at UTC+1
     * (3,600,000) and an event at UTC-5 (-18,000,000) give -21,600,000; with no event zone the
     * result is 0. The current app event must be non-null because its timezone is read directly.
     */
    public static long getOffsetBetweenAppAndMobile(Date date) {
        if (gregorianCalendar == null) {
            gregorianCalendar = new GregorianCalendar();
            defaultTimezone = gregorianCalendar.getTimeZone();
        }
        // This reset is needed because the shared calendar still holds the event zone from the
        // previous call.
        gregorianCalendar.setTimeZone(defaultTimezone);
        gregorianCalendar.setTime(date);
        int offset1 = gregorianCalendar.getTimeZone().getOffset(date.getTime());

        String timezone = ValrerenContext.getInstance().getCurrentAppEvent().timezone;

        if (timezone != null) {
            gregorianCalendar.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        int offset2 = gregorianCalendar.getTimeZone().getOffset(date.getTime());

        return offset2 - offset1;
    }

    /**
     * Truncates toward zero: 1,999 ms gives 1, and -1,500 ms gives -1.
     */
    public static Long getSeconds(Date date) {
        return date.getTime() / 1000;
    }

    /**
     * @return true if date1 is strictly greater than date2
     * @throws IllegalArgumentException if date1 or date2 is null
     */
    public static boolean isGreaterThan(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException();
        }
        GregorianCalendar gregorianCalendar1 = new GregorianCalendar();
        gregorianCalendar1.setTime(date1);
        GregorianCalendar gregorianCalendar2 = new GregorianCalendar();
        gregorianCalendar2.setTime(date2);
        return gregorianCalendar1.after(gregorianCalendar2);
    }

    /**
     * @return true if date1 is greater than or equals to date2
     * @throws IllegalArgumentException if date1 or date2 is null
     */
    public static boolean isGreaterThanOrEquals(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException();
        }
        GregorianCalendar gregorianCalendar1 = new GregorianCalendar();
        gregorianCalendar1.setTime(date1);
        Calendar gregorianCalendar2 = new GregorianCalendar();
        gregorianCalendar2.setTime(date2);
        // Calendar.equals also compares zone and calendar settings. These match because both
        // calendars use the same defaults, so it is true exactly when the instants are equal.
        return gregorianCalendar1.after(gregorianCalendar2) || gregorianCalendar1.equals(gregorianCalendar2);
    }

    /**
     * The calendar is lenient: day 0 gives the last day of the previous month, and 31 in a 30-day
     * month rolls over to the 1st of the next.
     */
    public static Date setDayOfMonth(Date date, int day) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, day);
        return gregorianCalendar.getTime();
    }

    /**
     * Parse failures come back as IllegalArgumentException wrapping the cause. The lenient parser
     * rolls a day such as 32 into the next month instead of failing.
     */
    public static Date stringToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        try {
            return sdf.parse(date);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The sign of amount is dropped, so -3 and 3 both go back three days.
     */
    public static Date subDays(Date date, int amount) {
        return DateHelper.addDays(date, -Math.abs(amount));
    }

    /**
     * Returns a timestamp, not a duration: the epoch millis of the instant that many milliseconds
     * before now.
     */
    public static long timeStampDiference(long milliseconds) {
        Date now = new Date();
        long then = now.getTime() - milliseconds;
        return then;
    }

}
