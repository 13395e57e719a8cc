package com.valreren.app.adapter;

import com.valreren.app.model.base.IdInterface;

/**
 * Adapter whose rows can be picked in the list's contextual action mode and then added to or
 * removed from the favourites together.
 */
public interface SelectableListAdapterInterface<T extends IdInterface> {

    void addSelectedToFavourite();

    void removeSelectedToFavourite();

    void selectItemCabHasMapClear();

    void toggleSelectItemCab(IdInterface item);

    int getCountSelected();
}
