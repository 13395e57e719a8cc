/*
 * Reads and prunes the stored messages, which are grouped by threadId. It can delete the messages
 * of one thread, or those of every thread not listed, and can return an ordered cursor over one
 * thread.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.android.AndroidDatabaseResults;
import android.database.Cursor;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Message;

public class MessageRepository extends BaseRepository {

	public MessageRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Message.class);
	}

	public int deleteByThreadId(String threadId) {
		try {
			DeleteBuilder<Message, String> db = dao.deleteBuilder();
			db.where().eq("threadId", threadId);
			// Gives the number of rows deleted; this is 0 both when the thread has no messages
			// and, below, when the delete fails.
			return db.delete();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return 0;
	}

	/**
	 * Deletes the messages of every thread not in threadIds.
	 */
	public int deleteNotInThreadsIds(ArrayList<String> threadIds) {
		try {
			DeleteBuilder<Message, String> db = dao.deleteBuilder();
			db.where().notIn("threadId", threadIds);
			return db.delete();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return 0;
	}

	/**
	 * The thread's messages, oldest first, as the raw cursor of an open iterator (the caller
	 * closes it).
	 */
	public Cursor getAllByThreadIdCursor(String threadId) {
		try {
			QueryBuilder<Message, String> qb = dao.queryBuilder();
			qb.where().eq("threadId", threadId);
			// Ascending createdAt puts the oldest message at the cursor's first position.
			qb.orderBy("createdAt", true);
			// Only the raw Android cursor is returned, not the ORMLite iterator; the method gives
			// null when the query fails.
			return ((AndroidDatabaseResults) dao.iterator(qb.prepare()).getRawResults()).getRawCursor();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
}
