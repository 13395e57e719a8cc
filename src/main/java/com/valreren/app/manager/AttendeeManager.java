/*
 * Resolves the event's favourite attendees by collecting the item ids of favourites of type
 * "attendee" and passing them, with the filters, to the attendee repository.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Favourite;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendeeManager extends BaseManager {

    public AttendeeManager(Context context) {
        super(context);
    }

    /**
     * The attendees of the event marked as favourite, narrowed by the filters.
     */
    public ArrayList<Attendee> getFromFavourites(String appEventId, HashMap<String, Filter> filters) {
        DatabaseManager databaseManager = this.valrerenContext.getDatabaseManager();
        ArrayList<Favourite> favourites = databaseManager.getFavouriteRepository().findAllByTypeAndEvent("attendee", appEventId);
        ArrayList<String> ids = new ArrayList<String>();
        for (Favourite favourite : favourites) {
            ids.add(favourite.itemId);
        }
        // The double cast through a raw ArrayList only retypes the repository's list; no element
        // is checked or copied here.
        return (ArrayList<Attendee>) (ArrayList) databaseManager.getAttendeeRepository().findByIds(appEventId, ids, filters);
    }
}
