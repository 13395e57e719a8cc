package com.valreren.app.adapter.header;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.model.AppEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Start-time row of the agenda list, built from a "yyyyMMddHHmmss" time of the event
 * (AgendaItemManager.getDayHour), so it sorts right before the items starting then.
 */
public class AgendaHourHeader implements DatableComparator {

    private final Date date;

    public AgendaHourHeader(String hour) {
        this.date = parse(hour, "yyyyMMddHHmmss");
    }

    @Override
    public Date getDateToCompare() {
        return date;
    }

    /**
     * Reads the value in the zone AgendaItemManager wrote it in: the current event's, else the
     * device's.
     */
    static Date parse(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        AppEvent appEvent = ValrerenContext.getInstance().getCurrentAppEvent();
        if (appEvent != null && appEvent.timezone != null) {
            format.setTimeZone(TimeZone.getTimeZone(appEvent.timezone));
        }
        try {
            return format.parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad agenda header value: " + value, e);
        }
    }
}
