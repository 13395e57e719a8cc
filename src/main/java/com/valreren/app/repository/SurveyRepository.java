/*
 * Finds the event's surveys tied to one agenda item. Any SQL error is logged and leaves the result
 * empty.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import java.util.ArrayList;
import java.sql.SQLException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valreren.app.utils.Tools;
import com.valreren.app.model.Survey;

public class SurveyRepository extends BaseRepository {

	public SurveyRepository(DatabaseHelper databaseHelper) {
		super(databaseHelper, Survey.class);
	}

	/**
	 * The event's surveys linked to the agenda item.
	 */
	public ArrayList<Survey> findByAgendaItemId(String appEventId, String agendaItemId) {
		ArrayList<Survey> result = new ArrayList<>();
		try {
			QueryBuilder<Survey, String> qb = dao.queryBuilder();
			// The LIKE on the agenda text only narrows the rows inside the database. The loop
			// below then keeps a survey only when getAgendaId equals the id exactly, so a null
			// agendaItemId always gives an empty list.
			qb.where().eq("appEventId", appEventId).and().like("agenda", "%" + agendaItemId + "%");
			applyOrder(qb);
			for (Survey survey : qb.query()) {
				if (agendaItemId != null && agendaItemId.equals(survey.getAgendaId())) {
					result.add(survey);
				}
			}
		} catch (SQLException e) {
			Tools.logErrorMessage(e.getMessage());
		}
		return result;
	}
}
