package com.valreren.app.model;

/**
 * Models that fill their _search column from their own text fields.
 */
public interface SearchableInterface {
    void setSearchField();
}
