/*
 * Maps one app of the multi-app container as an ORMLite row. It builds that row either from a raw
 * database cursor or from the store's payload map. Local flags such as downloaded and last_opened
 * come only from the cursor path. Registration and term-of-use settings come only from the payload
 * path. The attendee form fields stay as JSON text until getAttendeeFormFields decodes them with
 * Gson.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class App {

    /**
     * Primary key kept in the "_id" column, which getAppFromCursor reads back by that name.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField
    public String organizer;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String horizontal_photo_url;
    @DatabaseField
    public String splash;
    /**
     * Set locally and not from the payload; parseFromLinkedTreeMap leaves it as it was.
     */
    @DatabaseField
    public boolean downloaded;
    @DatabaseField
    public boolean show_in_container;
    @DatabaseField
    public boolean downloaded_by_code;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date event_date_from;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date event_date_to;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date last_opened;
    /**
     * Search column built from title and organizer when the payload is parsed.
     */
    @DatabaseField
    public String _search;
    @DatabaseField
    public String timezone;
    @DatabaseField
    public String termOfUse;
    /**
     * Raw JSON array of form fields; Gson decodes it on each call of getAttendeeFormFields.
     */
    @DatabaseField
    public String attendee_form_fields;
    @DatabaseField
    public boolean privateApp;
    @DatabaseField
    public boolean allowUserRegistration;
    @DatabaseField
    public boolean registrationNeedsEmailValidation;
    @DatabaseField
    public boolean hasLinkedinIntegration;
    @DatabaseField
    public boolean hasTermOfUse;
    @DatabaseField
    public boolean usersAttendToEventWhenRegistering;
    @DatabaseField
    public boolean show_logged_filter_in_attendee;

    public App() {
    }

    /**
     * Builds an App from the current row of one of AppRepository's raw cursors (column names as
     * stored).
     */
    public static App getAppFromCursor(Cursor cursor) {
        // Only these columns are read. termOfUse, attendee_form_fields, _search and the
        // registration and integration booleans stay null or false on an app built from a cursor.
        App app = new App();
        app.id = BaseParser.getString(cursor, "_id");
        app.name = BaseParser.getString(cursor, "name");
        app.title = BaseParser.getString(cursor, "title");
        app.description = BaseParser.getString(cursor, "description");
        app.organizer = BaseParser.getString(cursor, "organizer");
        app.icon = BaseParser.getString(cursor, "icon");
        app.horizontal_photo_url = BaseParser.getString(cursor, "horizontal_photo_url");
        app.splash = BaseParser.getString(cursor, "splash");
        app.timezone = BaseParser.getString(cursor, "timezone");
        // Booleans are read from integer columns, where any non-zero value means true.
        app.downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) != 0;
        app.show_in_container = cursor.getInt(cursor.getColumnIndex("show_in_container")) != 0;
        app.downloaded_by_code = cursor.getInt(cursor.getColumnIndex("downloaded_by_code")) != 0;
        // Unlike the boolean columns, the dates tolerate a missing column or an SQL NULL and
        // become null.
        app.event_date_from = getDate(cursor, "event_date_from");
        app.event_date_to = getDate(cursor, "event_date_to");
        app.last_opened = getDate(cursor, "last_opened");
        return app;
    }

    /**
     * Fills the app from the store's app object; the local flags (downloaded, downloaded_by_code,
     * last_opened) are left as they are.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map) {
        // String.valueOf accepts a non-string id. A missing id becomes the text "null".
        id = String.valueOf(BaseParser.getValue(map, "id"));
        name = (String) BaseParser.getValue(map, "name");
        title = (String) BaseParser.getValue(map, "title");
        organizer = (String) BaseParser.getValue(map, "organizer");
        description = (String) BaseParser.getValue(map, "description");
        icon = (String) BaseParser.getValue(map, "icon");
        horizontal_photo_url = (String) BaseParser.getValue(map, "horizontal_photo_url");
        splash = (String) BaseParser.getValue(map, "splash");
        event_date_from = BaseParser.getDateValue(map, "event_date_from");
        event_date_to = BaseParser.getDateValue(map, "event_date_to");
        show_in_container = BaseParser.getBoolean(map, "show_in_container");
        timezone = (String) BaseParser.getValue(map, "timezone");
        privateApp = BaseParser.getBoolean(map, "private_app");
        allowUserRegistration = BaseParser.getBoolean(map, "allow_user_registration");
        registrationNeedsEmailValidation = BaseParser.getBoolean(map, "registration_needs_email_validation");
        hasLinkedinIntegration = BaseParser.getBoolean(map, "has_linkedin_integration");
        hasTermOfUse = BaseParser.getBoolean(map, "has_term_of_use");
        termOfUse = (String) BaseParser.getValue(map, "term_of_use");
        usersAttendToEventWhenRegistering = BaseParser.getBoolean(map, "users_attend_to_event_when_registering");
        show_logged_filter_in_attendee = BaseParser.getBoolean(map, "show_logged_filter_in_attendee");
        attendee_form_fields = BaseParser.getValueJson(map, "attendee_form_fields");
        _search = Tools.createSearchField(title, organizer);
    }

    private static Date getDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column absent from the cursor, so such a date is read as
        // null.
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        // The long is taken as epoch milliseconds, matching the DATE_LONG columns.
        return new Date(cursor.getLong(index));
    }

    /**
     * The profile form fields configured for the app; an empty array when there are none or the
     * stored JSON is invalid.
     */
    public AttendeeFormField[] getAttendeeFormFields() {
        AttendeeFormField[] result = null;
        if (attendee_form_fields != null) {
            try {
                // Gson builds the array directly from the stored JSON array text.
                result = new Gson().fromJson(attendee_form_fields, AttendeeFormField[].class);
            } catch (JsonParseException e) {
                result = null;
            }
        }
        // Callers always get an array, never null. Missing or unparsable JSON yields length zero.
        return result != null ? result : new AttendeeFormField[0];
    }
}
