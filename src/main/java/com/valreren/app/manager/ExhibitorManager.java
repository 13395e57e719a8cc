/*
 * Reads the exhibitor favourites of one event and collects their item ids. It passes those ids,
 * together with the filters, to the exhibitor repository and returns that repository's result
 * typed as exhibitors.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;

import java.util.ArrayList;
import java.util.HashMap;

public class ExhibitorManager extends BaseManager {

    public ExhibitorManager(Context context) {
        super(context);
    }

    /**
     * The exhibitors of the event marked as favourite, narrowed by the filters.
     */
    public ArrayList<Exhibitor> getFromFavourites(String appEventId, HashMap<String, Filter> filters) {
        DatabaseManager databaseManager = this.valrerenContext.getDatabaseManager();
        ArrayList<Favourite> favourites = databaseManager.getFavouriteRepository().findAllByTypeAndEvent("exhibitor", appEventId);
        ArrayList<String> ids = new ArrayList<String>();
        for (Favourite favourite : favourites) {
            ids.add(favourite.itemId);
        }
        // The cast through the raw ArrayList hands back the repository's own list object without
        // copying it. No favourites still reaches the repository, as an empty id list.
        return (ArrayList<Exhibitor>) (ArrayList) databaseManager.getExhibitorRepository().findByIds(appEventId, ids, filters);
    }
}
