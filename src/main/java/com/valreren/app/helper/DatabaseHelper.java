/*
 * Keeps every entity table in TABLES and runs createTables over it on creation, on each writable
 * open and after an upgrade, so the schema is present however the file was first opened. An
 * upgrade drops each listed table before recreating them empty.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.R;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Note;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.Tag2Page;
import com.valreren.app.model.Tag2Section;
import com.valreren.app.model.Tag2Speaker;
import com.valreren.app.model.Tag2AppEvent;
import com.valreren.app.model.Tag2Video;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import app.common.AppUtils;

/**
 * The app's ORMLite helper (schema version 44) on the same database file as DatabaseHelper2. It
 * creates every table; as DatabaseHelper2 creates none and may open the file first, the tables are
 * also created, when missing, each time the database is opened.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes the next open call onUpgrade, which drops and recreates every
     * table in TABLES, losing their rows.
     */
    private static final int DATABASE_VERSION = 44;

    /**
     * Every entity class must appear here: a class left out is neither created nor dropped by this
     * helper.
     */
    static final Class<?>[] TABLES = {
            AgendaItem.class, App.class, AppEvent.class, Attendee.class, AttendeeEvent.class,
            Category.class, Communication.class, Document.class, DocumentFile.class, Exhibitor.class,
            Favourite.class, GenericItem.class, Map.class, MatchItem.class, Message.class,
            MessageThread.class, Note.class, Notification.class, NotificationStatus.class, Page.class,
            Section.class, SocialMedia.class, Speaker.class, Sponsor.class, Survey.class,
            SurveyAnswer.class, Tag.class, Tag2.class, TagAttendee.class, Tag2AgendaItem.class,
            Tag2Document.class, Tag2Exhibitor.class, Tag2GenericItem.class, Tag2Map.class,
            Tag2Page.class, Tag2Section.class, Tag2Speaker.class, Tag2Video.class, Video.class,
            Tag2AppEvent.class
    };

    public DatabaseHelper(Context context) {
        // The database name comes from AppUtils; R.raw.ormlite_config is the ORMLite table
        // configuration file, which spares the DAOs annotation scanning at runtime.
        super(context, AppUtils.getDatabaseName(), null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        // A read-only database cannot take CREATE TABLE, so creation is skipped there; the
        // database already open is wrapped in an AndroidConnectionSource because onOpen is not
        // handed the helper's own connection source.
        if (!database.isReadOnly()) {
            createTables(new AndroidConnectionSource(database));
        }
    }

    /**
     * The content is downloaded again by the next sync, so an old schema is dropped and created
     * anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag tells ORMLite to ignore errors from the drop, such as a table that
                // does not exist yet; any other exception ends the drop loop, is logged, and table
                // creation still follows.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        for (Class<?> table : TABLES) {
            // Each table has its own try, so one failing class is logged and the rest are still
            // created; createTableIfNotExists makes the repeated call on each open a no-op for
            // existing tables.
            try {
                TableUtils.createTableIfNotExists(connectionSource, table);
            } catch (SQLException e) {
                Tools.logErrorMessage(e.getMessage());
            }
        }
    }
}
