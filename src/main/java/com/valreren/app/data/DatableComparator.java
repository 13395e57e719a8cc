package com.valreren.app.data;

import java.util.Date;

/**
 * Rows of the agenda list (items and day or hour headers), compared by this date.
 */
public interface DatableComparator {
    Date getDateToCompare();
}
