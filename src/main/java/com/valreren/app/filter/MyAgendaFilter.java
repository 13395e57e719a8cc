/*
 * Limits a query to the agenda items the user marked as favourite in the current event. It
 * collects the itemId of each "agenda_item" favourite and ANDs an _id IN clause onto the caller's
 * where.
 */
package com.valreren.app.filter;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Favourite;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * "My agenda": the agenda items the user marked as favourite in the current event.
 */
public class MyAgendaFilter extends Filter {

    public MyAgendaFilter() {
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        ArrayList<Favourite> favourites = valrerenContext.getDatabaseManager().getFavouriteRepository()
                .findAllByTypeAndEvent("agenda_item", valrerenContext.getCurrentAppEvent().id);
        ArrayList<String> ids = new ArrayList<>();
        // A null favourites list is treated like an empty one, so the IN clause still receives a
        // list.
        if (favourites != null) {
            for (Favourite favourite : favourites) {
                ids.add(favourite.itemId);
            }
        }
        where.and().in("_id", ids);
    }

    /**
     * Adds nothing; only the where overload narrows the query.
     */
    @Override
    public void applyFilter(QueryBuilder<?, ?> builder, Where<?, ?> where) throws SQLException {
    }

    @Override
    public String getValue() {
        return null;
    }
}
