package com.valreren.app.adapter;

import android.view.View;

import com.valreren.app.model.base.Categorizable;
import com.valreren.app.utils.Tools;

/**
 * The category colour strip of a list row, as AgendaListAdapter paints it.
 */
class CategoryColor {

	private CategoryColor() {
	}

	/**
	 * While the list is filtered by a category, an item with no colour of its own shows none (the
	 * whole list is that category); otherwise the item's colour, or its category's, is shown.
	 */
	static void apply(View color, Categorizable item, String categoryId) {
		if (categoryId != null && item.getColor() == null) {
			color.setBackgroundColor(0);
		} else {
			Tools.applyColorCategory(color, item);
		}
	}
}
