package com.valreren.app.ui.widget.select;

/**
 * Choice made in a ListSelectableView: selected is true for the first list, value is the key of
 * the chosen row (HashMapAdapter.DEFAULT for the default row).
 */
public interface OnItemSelected {
    void selected(boolean selected, String value);
}
