/*
 * Keeps one ORMLite open helper per database name and queries documents and notification read
 * states through DAOs. getInstance caches helpers in a static map and builds a new one when the
 * name is absent or its cached helper has been closed. The schema config comes from a raw resource
 * at version 44, and the create and upgrade hooks do nothing.
 */
package app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.R;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.next.documents.DocumentFile;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper2 extends OrmLiteSqliteOpenHelper {
    /**
     * Keyed by database name and guarded by the class lock in getInstance.
     */
    private static HashMap instances = new HashMap();

    private DatabaseHelper2(Context context, String dbName) {
        super(context, dbName, null, 44, R.raw.ormlite_config);
    }

    public static synchronized DatabaseHelper2 getInstance(Context context, String dbName) {
        DatabaseHelper2 databaseHelper2;
        synchronized (DatabaseHelper2.class) {
            if (!instances.containsKey(dbName) || !((DatabaseHelper2) instances.get(dbName)).isOpen()) {
                // Uses the application context, so the cached helper does not keep the caller's
                // activity alive.
                instances.put(dbName, new DatabaseHelper2(context.getApplicationContext(), dbName));
            }
            databaseHelper2 = (DatabaseHelper2) instances.get(dbName);
        }
        return databaseHelper2;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public DocumentFile getDocumentById(String documentId) throws SQLException {
        QueryBuilder<DocumentFile, ?> queryBuilder = getDao(DocumentFile.class).queryBuilder();
        // Returns the first row whose id column equals documentId, or null when none matches.
        return queryBuilder.where().eq("id", documentId).queryForFirst();
    }

    public ArrayList getReadNotificationIds() throws SQLException {
        Dao<NotificationStatus, String> dao = getDao(NotificationStatus.class);
        QueryBuilder<NotificationStatus, String> queryBuilder = dao.queryBuilder();
        // Only rows with read set to true are fetched, and only their notification ids are kept.
        List<NotificationStatus> results = queryBuilder.where().eq("read", true).query();
        ArrayList<String> readNotifications = new ArrayList<>();
        for (NotificationStatus status : results) {
            readNotifications.add(status.notificationId);
        }
        return readNotifications;
    }
}
