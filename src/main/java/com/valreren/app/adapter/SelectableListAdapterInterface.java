package com.valreren.app.adapter;

import com.valreren.app.model.base.IdInterface;

/**
 * Adapter whose rows can be picked in the list's contextual action mode and then added to or
 * removed from the favourites together. The picked rows are kept in the adapter's FavouriteSelection.
 */
public interface SelectableListAdapterInterface<T extends IdInterface> {

    FavouriteSelection getSelection();

    default void addSelectedToFavourite() {
        getSelection().addToFavourites();
    }

    default void removeSelectedToFavourite() {
        getSelection().removeFromFavourites();
    }

    default void selectItemCabHasMapClear() {
        getSelection().clear();
    }

    default void toggleSelectItemCab(IdInterface item) {
        getSelection().toggle(item);
    }

    default int getCountSelected() {
        return getSelection().count();
    }
}
