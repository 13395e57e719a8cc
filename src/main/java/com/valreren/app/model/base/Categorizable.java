package com.valreren.app.model.base;

/**
 * Items that belong to a category. getColor returns the item's own colour, or null to use the
 * category's.
 */
public interface Categorizable {
    String getCategory();

    String getColor();
}
