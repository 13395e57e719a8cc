package com.valreren.app.adapter.header;

import com.valreren.app.data.DatableComparator;

import java.util.Date;

/**
 * Day row of the agenda list, built from a "yyyyMMdd" day of the event (AgendaItemManager.getDay).
 */
public class AgendaDayHeader implements DatableComparator {

    private final Date date;

    public AgendaDayHeader(String day) {
        this.date = AgendaHourHeader.parse(day, "yyyyMMdd");
    }

    /**
     * Midnight of the day, in the event's time zone.
     */
    @Override
    public Date getDateToCompare() {
        return date;
    }
}
