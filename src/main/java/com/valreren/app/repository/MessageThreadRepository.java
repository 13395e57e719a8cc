/*
 * Prunes the stored message threads to a given id list and counts the unread ones; failures are
 * logged and give 0.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.MessageThread;

public class MessageThreadRepository extends BaseRepository {

	public MessageThreadRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, MessageThread.class);
	}

	/**
	 * Deletes the threads whose id is not in ids.
	 */
	public int deleteNotInIds(ArrayList<String> ids) {
		try {
			DeleteBuilder<MessageThread, String> db = dao.deleteBuilder();
			// Gives the number of threads deleted; their messages are in the Message table and are
			// not touched here.
			db.where().notIn("_id", ids);
			return db.delete();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return 0;
	}

	/**
	 * The number of threads not read yet.
	 */
	public int getMessagesNotReadNb() {
		try {
			// countOf gives a long, which is narrowed to int; each row with isRead false counts
			// once.
			return (int) dao.queryBuilder().where().eq("isRead", false).countOf();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return 0;
	}
}
