package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationRepository extends BaseRepository {

	protected NotificationStatusRepository notificationStatusRepository;

	public NotificationRepository(DatabaseHelper databaseHelper, NotificationStatusRepository notificationStatusRepository) {
		super(databaseHelper, Notification.class);
		this.notificationStatusRepository = notificationStatusRepository;
	}

	@Override
	public Notification findOneById(String id) {
		return (Notification) super.findOneById(id);
	}

	/**
	 * The event's notifications that pass the filters; with a null appEventId, the global ones
	 * (no event).
	 */
	@Override
	public ArrayList<?> getAllByFilter(String appEventId, HashMap<String, Filter> filters) {
		if (appEventId != null) {
			return super.getAllByFilter(appEventId, filters);
		}
		try {
			QueryBuilder qb = dao.queryBuilder();
			Where where = qb.where();
			where.or(where.isNull("appEventId"), where.eq("appEventId", ""));
			applyFilters(qb, where, filters);
			qb.setWhere(where);
			applyOrder(qb);
			return query(qb);
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}

	/**
	 * Newest first.
	 */
	@Override
	protected void applyOrder(QueryBuilder qb) {
		qb.orderBy(Notification.KEY_DATE_SEND, false);
	}

	/**
	 * The newest notification of the event (of all events when appEvent is null), or null.
	 */
	public Notification getLastNotification(AppEvent appEvent) {
		try {
			QueryBuilder<Notification, String> qb = dao.queryBuilder();
			if (appEvent != null) {
				qb.where().eq("appEventId", appEvent.id);
			}
			qb.orderBy(Notification.KEY_DATE_SEND, false);
			return qb.queryForFirst();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}

	/**
	 * The number of notifications not read (by the logged user, whose read state is stored on the
	 * notifications).
	 */
	public long countNotRead() {
		try {
			QueryBuilder<Notification, String> qb = dao.queryBuilder();
			Where<Notification, String> where = qb.where();
			where.or(where.isNull(Notification.FIELD_IS_READ), where.eq(Notification.FIELD_IS_READ, false));
			return qb.countOf();
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return 0;
	}
}
