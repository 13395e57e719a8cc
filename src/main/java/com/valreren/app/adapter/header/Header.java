package com.valreren.app.adapter.header;

/**
 * Titled separator row of a mixed list (FavouriteListAdapter).
 */
public class Header {

    private final String title;

    public Header(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
