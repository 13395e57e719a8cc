/*
 * Reads the sponsor favourites of one event and collects their item ids. It passes those ids,
 * together with the filters, to the sponsor repository and returns that repository's result typed
 * as sponsors.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Favourite;

import java.util.ArrayList;
import java.util.HashMap;

public class SponsorManager extends BaseManager {

    public SponsorManager(Context context) {
        super(context);
    }

    /**
     * The sponsors of the event marked as favourite, narrowed by the filters.
     */
    public ArrayList<Sponsor> getFromFavourites(String appEventId, HashMap<String, Filter> filters) {
        DatabaseManager databaseManager = this.valrerenContext.getDatabaseManager();
        ArrayList<Favourite> favourites = databaseManager.getFavouriteRepository().findAllByTypeAndEvent("sponsor", appEventId);
        ArrayList<String> ids = new ArrayList<String>();
        for (Favourite favourite : favourites) {
            ids.add(favourite.itemId);
        }
        // The cast through the raw ArrayList returns the repository's own list object without
        // copying it. With no favourites, an empty id list is still passed on.
        return (ArrayList<Sponsor>) (ArrayList) databaseManager.getSponsorRepository().findByIds(appEventId, ids, filters);
    }
}
