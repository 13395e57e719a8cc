/*
 * Reads the read state of single notifications from the status table. isRead builds on
 * findOneByNotificationId, so a missing row, or a query error (which is only logged), counts as
 * not read.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.NotificationStatus;

public class NotificationStatusRepository extends BaseRepository {

	public NotificationStatusRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, NotificationStatus.class);
	}

	public NotificationStatus findOneByNotificationId(String notificationId) {
		try {
			QueryBuilder<NotificationStatus, String> qb = dao.queryBuilder();
			qb.where().eq("notificationId", notificationId);
			return qb.queryForFirst();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}

	public boolean isRead(String notificationId) {
		NotificationStatus status = findOneByNotificationId(notificationId);
		// When several rows share the notificationId, only the first one returned by the query
		// decides.
		return status != null && status.read;
	}
}
