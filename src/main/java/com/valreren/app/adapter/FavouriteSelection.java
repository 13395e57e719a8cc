package com.valreren.app.adapter;

import android.view.View;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.base.IdInterface;

import java.util.LinkedHashMap;

/**
 * The rows picked in a list's contextual action mode, kept by id, and their adding to or removal
 * from the favourites of the current event. Shared by the adapters that implement
 * SelectableListAdapterInterface.
 */
class FavouriteSelection {

	private final LinkedHashMap<String, IdInterface> selected = new LinkedHashMap<String, IdInterface>();

	void toggle(IdInterface item) {
		if (selected.remove(item.getId()) == null) {
			selected.put(item.getId(), item);
		}
	}

	boolean isSelected(Object item) {
		return item instanceof IdInterface && selected.containsKey(((IdInterface) item).getId());
	}

	void clear() {
		selected.clear();
	}

	int count() {
		return selected.size();
	}

	void addToFavourites() {
		setFavourite(true);
	}

	void removeFromFavourites() {
		setFavourite(false);
	}

	/**
	 * Toggles only the picked items whose state differs, so adding a favourite twice keeps one.
	 */
	private void setFavourite(boolean favourite) {
		ValrerenContext valrerenContext = ValrerenContext.getInstance();
		String appEventId = valrerenContext.getCurrentAppEvent().id;
		for (IdInterface item : selected.values()) {
			String type = getFavouriteType(item);
			if (type == null) {
				continue;
			}
			boolean isFavourite = valrerenContext.getDatabaseManager().getFavouriteRepository().isFavourite(item.getId(), type, appEventId);
			if (isFavourite != favourite) {
				valrerenContext.getFavouriteManager().toggleFavourite(item.getId(), type, appEventId);
			}
		}
	}

	/**
	 * The favourite type names the detail screens use; null for items that cannot be favourites.
	 */
	static String getFavouriteType(Object item) {
		if (item instanceof Speaker) return "speaker";
		if (item instanceof Exhibitor) return "exhibitor";
		if (item instanceof Attendee) return "attendee";
		if (item instanceof Sponsor) return "sponsor";
		if (item instanceof AgendaItem) return "agenda_item";
		return null;
	}

	/**
	 * Marks a picked row with the active background; other rows get none.
	 */
	void paint(View row, Object item) {
		if (isSelected(item)) {
			row.setBackgroundColor(row.getResources().getColor(R.color.PartDrawermenuItemBackgroundActive));
		} else {
			row.setBackgroundColor(0);
		}
	}
}
