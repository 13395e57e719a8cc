package com.valreren.app.cursor;

import android.database.MatrixCursor;

/**
 * A cursor with no rows, with the "_id" column CursorAdapter asks for.
 */
public class EmptyCursor extends MatrixCursor {

    public EmptyCursor() {
        super(new String[]{"_id"});
    }
}
