/*
 * Turns stored agenda items into display data for the current app event. This covers day and
 * start-time keys computed in the event zone, a flat list of day headers, hour headers and items,
 * hour-range labels, favourite lookups, and an intent that opens the device calendar editor for an
 * item. getDay and getDayHour read one static calendar that getGregorianCalendar resets and
 * re-zones on every call, so its fields must be read before the next call.
 */
package com.valreren.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Favourite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class AgendaItemManager extends BaseManager {

    private static TimeZone defaultTimezone;
    private static GregorianCalendar gregorianCalendar;

    FavouriteManager favouriteManager;

    public AgendaItemManager(Context context) {
        super(context);
        this.favouriteManager = this.valrerenContext.getFavouriteManager();
    }

    /**
     * The item must exist and a current event must be set, since both are dereferenced. Setting
     * the event zone leaves the stored millis unchanged, so beginTime and endTime are absolute
     * instants. The zone only goes into eventTimezone, which holds the device zone's ID when the
     * event has none.
     */
    public void addToCalendar(Activity activity, String agendaItemId) {
        DatabaseManager databaseManager = this.valrerenContext.getDatabaseManager();
        AgendaItem agendaItem = databaseManager.getAgendaRepository().findOneById(agendaItemId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(agendaItem.dateFrom);
        if (this.valrerenContext.getCurrentAppEvent().timezone != null) {
            calendar.setTimeZone(TimeZone.getTimeZone(this.valrerenContext.getCurrentAppEvent().timezone));
        }

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", calendar.getTimeInMillis());
        calendar.setTime(agendaItem.dateTo);
        intent.putExtra("eventTimezone", calendar.getTimeZone().getID());
        intent.putExtra("endTime", calendar.getTimeInMillis());
        intent.putExtra("title", agendaItem.title);

        activity.startActivity(intent);
    }

    /**
     * Builds a key from the year and a zero-padded month and day; month index 2 with day 5 gives
     * the suffix "0305". The fixed width makes string order match date order for four-digit years,
     * which the TreeMaps in groupInDays rely on.
     */
    public String getDay(Date date) {
        GregorianCalendar gregorianCalendar = this.getGregorianCalendar(date);
        return String.format("%s%02d%02d", gregorianCalendar.get(GregorianCalendar.YEAR), gregorianCalendar.get(GregorianCalendar.MONTH) + 1, gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH));
    }

    /**
     * Extends the day key with a two-digit hour and minute plus a constant "00" for seconds, so
     * 9:05 adds "090500".
     */
    public String getDayHour(Date date) {
        GregorianCalendar gregorianCalendar = this.getGregorianCalendar(date);
        return String.format("%s%02d%02d%02d%02d00", gregorianCalendar.get(GregorianCalendar.YEAR), gregorianCalendar.get(GregorianCalendar.MONTH) + 1, gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH), gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY), gregorianCalendar.get(GregorianCalendar.MINUTE));
    }

    /**
     * Collects the ids of this event's favourites of type "agenda_item" and lets the repository
     * apply the filters; the cast expects the repository to return an ArrayList.
     */
    public ArrayList<AgendaItem> getFromFavourites(String appEventId, HashMap<String, Filter> filters) {
        DatabaseManager databaseManager = this.valrerenContext.getDatabaseManager();
        ArrayList<Favourite> favourites = databaseManager.getFavouriteRepository().findAllByTypeAndEvent("agenda_item", appEventId);
        ArrayList<String> ids = new ArrayList<String>();
        for (Favourite favourite : favourites) {
            ids.add(favourite.itemId);
        }
        return (ArrayList<AgendaItem>) databaseManager.getAgendaRepository().findByIds(appEventId, ids, filters);
    }

    /**
     * Returns the shared static instance, not a copy. Resetting to defaultTimezone, captured on
     * first use, drops any zone from the previous call; without an event zone the calendar stays
     * in that device zone.
     */
    public GregorianCalendar getGregorianCalendar(Date date) {
        if (gregorianCalendar == null) {
            gregorianCalendar = new GregorianCalendar();
            defaultTimezone = gregorianCalendar.getTimeZone();
        }
        gregorianCalendar.setTimeZone(defaultTimezone);
        gregorianCalendar.setTime(date);
        String timezone = this.valrerenContext.getCurrentAppEvent().timezone;
        if (timezone != null) {
            gregorianCalendar.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return gregorianCalendar;
    }

    /**
     * Produces text such as "09:00 - 10:30", or 12-hour text when the device uses it, in the event
     * zone when one is set. The current event must be non-null.
     */
    public String getHoursRange(final AgendaItem agendaItem) {
        AppEvent appEvent = this.valrerenContext.getCurrentAppEvent();
        StringBuilder hours = new StringBuilder();
        String dateFrom = DateHelper.formatDate(this.context, agendaItem.dateFrom, DateHelper.DATE_FORMAT_HOUR, appEvent.timezone != null);
        hours.append(dateFrom);
        hours.append(" - ");
        String dateTo = DateHelper.formatDate(this.context, agendaItem.dateTo, DateHelper.DATE_FORMAT_HOUR, appEvent.timezone != null);
        hours.append(dateTo);
        return hours.toString();
    }

    /**
     * Returns, for each day, a day header, then each start-time header followed by its items. Days
     * and hours come out sorted in chronological order.
     */
    public List<?> groupInDays(ArrayList<AgendaItem> agendaItems) {

        ArrayList<Object> itemsWithHeaders = new ArrayList<Object>();
        TreeMap<String, TreeMap<String, ArrayList<AgendaItem>>> itemsByDay = new TreeMap<String, TreeMap<String, ArrayList<AgendaItem>>>();
        // Items that share a day and a start minute land in one list in input order; an empty
        // input yields an empty list.
        for (AgendaItem agendaItem : agendaItems) {
            String day = this.getDay(agendaItem.dateFrom);
            String hour = this.getDayHour(agendaItem.dateFrom);

            if (!itemsByDay.containsKey(day)) {
                itemsByDay.put(day, new TreeMap<String, ArrayList<AgendaItem>>());
            }
            if (!itemsByDay.get(day).containsKey(hour)) {
                itemsByDay.get(day).put(hour, new ArrayList<AgendaItem>());
            }
            itemsByDay.get(day).get(hour).add(agendaItem);
        }
        for (Map.Entry<String, TreeMap<String, ArrayList<AgendaItem>>> dayItem : itemsByDay.entrySet()) {
            String day = dayItem.getKey();
            TreeMap<String, ArrayList<AgendaItem>> itemGroupedByHour = dayItem.getValue();
            // The headers receive the raw sortable keys, not formatted text.
            itemsWithHeaders.add(new AgendaDayHeader(day));
            for (Map.Entry<String, ArrayList<AgendaItem>> hourItem : itemGroupedByHour.entrySet()) {
                String hour = hourItem.getKey();
                ArrayList<AgendaItem> hourItems = hourItem.getValue();
                itemsWithHeaders.add(new AgendaHourHeader(hour));
                for (AgendaItem item : hourItems) {
                    itemsWithHeaders.add(item);
                }
            }
        }
        return itemsWithHeaders;
    }

    /**
     * Uses the same "agenda_item" type string as getFromFavourites.
     */
    public boolean isFavourite(AgendaItem agendaItem) {
        return this.favouriteManager.isFavourite("agenda_item", agendaItem.id);
    }

}
