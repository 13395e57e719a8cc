package com.valreren.app.repository;

import android.content.Context;

import com.valreren.app.model.Note;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import app.common.AppUtils;
import app.common.DatabaseHelper2;

/**
 * The user's notes, in the app database through DatabaseHelper2. Every method throws SQLException
 * for the caller to handle.
 */
public class NoteRepository {

	private NoteRepository() {
	}

	private static Dao<Note, String> getDao(Context context) throws SQLException {
		return DatabaseHelper2.getInstance(context, AppUtils.getDatabaseName()).getDao(Note.class);
	}

	/**
	 * The user's note on the item, or null.
	 */
	public static Note findFirstNote(Context context, String userId, String entityId) throws SQLException {
		return getDao(context).queryBuilder().where().eq("user_id", userId).and().eq("entity_id", entityId).queryForFirst();
	}

	public static Note findNoteById(Context context, String id) throws SQLException {
		return getDao(context).queryForId(id);
	}

	public static void createOrUpdate(Context context, Note note) throws SQLException {
		getDao(context).createOrUpdate(note);
	}

	public static void deleteNote(Context context, Note note) throws SQLException {
		getDao(context).delete(note);
	}
}
