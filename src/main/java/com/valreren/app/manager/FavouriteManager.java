package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.FavouriteRepository;
import com.valreren.app.utils.FlurryTools;

import java.util.ArrayList;

/**
 * Field initialisers run after the BaseManager constructor, so valrerenContext is already set when
 * favouriteRepository is looked up.
 */
public class FavouriteManager extends BaseManager {

    FavouriteRepository favouriteRepository = valrerenContext.getDatabaseManager().getFavouriteRepository();

    public FavouriteManager(Context context) {
        super(context);
    }

    public boolean isAgendaItemOverlap(String agendaItemId) {
        AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaItemId);
        return isAgendaItemOverlap(agendaItem);
    }

    /**
     * Returns true if any favourite agenda item of the current event overlaps the given item in
     * time. The test uses strict inequalities, so two items where one ends exactly when the other
     * starts, such as 10:00-11:00 and 11:00-12:00, do not count as overlapping. An item that is
     * itself a favourite matches its own time range.
     */
    public boolean isAgendaItemOverlap(AgendaItem agendaItem) {
        ArrayList<Favourite> listFavourite = favouriteRepository.findAllByTypeAndEvent("agenda_item", valrerenContext.getCurrentAppEvent().id);
        ArrayList<String> favouriteIds = new ArrayList<String>();
        for (Favourite favourite : listFavourite) {
            favouriteIds.add(favourite.itemId);
        }
        // When there are no favourites, favouriteIds is empty and is passed straight to findByIds.
        ArrayList<AgendaItem> items = (ArrayList<AgendaItem>) (ArrayList) valrerenContext.getDatabaseManager().getAgendaRepository().findByIds(valrerenContext.getCurrentAppEvent().id, favouriteIds, null);
        for (AgendaItem item : items) {
            if (item.dateFrom.getTime() < agendaItem.dateTo.getTime() && item.dateTo.getTime() > agendaItem.dateFrom.getTime()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Looks up the display title for analytics logging. An unknown type gives null, and a dangling
     * itemId makes findOneById return null, which then throws when its field is read.
     */
    private String getFavouriteTitle(Favourite favourite) {
        if (favourite.type.equals("speaker")) {
            return valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(favourite.itemId).title;
        } else if (favourite.type.equals("exhibitor")) {
            return valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(favourite.itemId).name;
        } else if (favourite.type.equals("agenda_item")) {
            return valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(favourite.itemId).title;
        } else if (favourite.type.equals("attendee")) {
            return ((Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(favourite.itemId)).title;
        } else if (favourite.type.equals("sponsor")) {
            return valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(favourite.itemId).name;
        }
        return null;
    }

    public boolean isFavourite(String type, String itemId) {
        return favouriteRepository.isFavourite(itemId, type, valrerenContext.getCurrentAppEvent().id);
    }

    /**
     * The lookup uses the current event's id when one is set, but a newly created favourite is stored with the
     * appEventId passed in. If the two differ, the next toggle will not find the favourite it just
     * created.
     */
    public void toggleFavourite(String itemId, String type, String appEventId) {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        Favourite favourite = favouriteRepository.findOneByTypeAndItem(type, itemId, appEvent != null ? appEvent.id : appEventId);
        if (favourite != null) {
            //delete the favourite
            FlurryTools.logEvent("delete Favourite", FlurryTools.getParams(favourite.itemId, favourite.type, getFavouriteTitle(favourite), appEvent != null ? appEvent.id : null));
            favouriteRepository.delete(favourite);
        } else {
            //create a new favourite
            favourite = new Favourite();
            favourite.itemId = itemId;
            favourite.type = type;
            favourite.appEventId = appEventId;
            favouriteRepository.create(favourite);
            // The favourite is created before this log call, so the title lookup reads saved data.
            FlurryTools.logEvent("add Favourite", FlurryTools.getParams(favourite.itemId, favourite.type, getFavouriteTitle(favourite), appEvent != null ? appEvent.id : null));

        }
    }
}
