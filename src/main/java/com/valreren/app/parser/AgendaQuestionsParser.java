/*
 * Reads the agenda-questions reply, held as Gson's untyped maps and lists, into AgendaQuestion
 * objects and a list of voted question ids. parseContent builds one AgendaQuestion for each list
 * item. For the speaker, it looks the id up among the stored speakers through ValrerenContext's
 * database manager. parseData collects user_voted_ids. Both fill lists held by the instance, and
 * the getters hand those lists out as they are.
 */
package com.valreren.app.parser;

import com.google.gson.internal.LinkedTreeMap;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions to the speakers of a session (content) and the ids of the ones the user voted
 * (data.user_voted_ids). The speaker of a question is read from the event's stored speakers.
 */
public class AgendaQuestionsParser extends BaseParser {

    private final ArrayList<AgendaQuestion> agendaQuestions = new ArrayList<>();
    private final ArrayList<String> userVotedIds = new ArrayList<>();

    public AgendaQuestionsParser(String json) {
        super(json);
    }

    @Override
    protected void parseContent(Object map) {
        if (!(map instanceof List)) {
            return;
        }
        for (Object item : (List) map) {
            LinkedTreeMap<String, Object> question = (LinkedTreeMap<String, Object>) item;
            AgendaQuestion agendaQuestion = new AgendaQuestion();
            Object questionId = getValue(question, "id");
            // Gson's untyped maps hold every JSON number as a Double, so an id sent as 42 arrives
            // as 42.0 and is rounded back to "42". A string id is kept as it is, and a missing one
            // becomes the string "null".
            agendaQuestion.id = questionId instanceof Double ? String.valueOf(Math.round((Double) questionId)) : String.valueOf(questionId);
            agendaQuestion.agendaId = (String) getValue(question, "agenda_id");
            agendaQuestion.fullName = (String) getValue(question, "full_name");
            agendaQuestion.body = (String) getValue(question, "body");
            agendaQuestion.createdAt = getDateValue(question, "created_at");
            agendaQuestion.voteNum = getIntValue(question, "vote_num");
            Object speaker = getValue(question, "speaker");
            // A speaker that is absent or is not an object leaves agendaQuestion.speaker unset.
            if (speaker instanceof LinkedTreeMap) {
                Object rawSpeakerId = getValue(speaker, "id");
                String speakerId = rawSpeakerId instanceof Double ? String.valueOf(Math.round((Double) rawSpeakerId)) : String.valueOf(rawSpeakerId);
                agendaQuestion.speaker = ValrerenContext.getInstance().getDatabaseManager().getSpeakerRepository().findOneById(speakerId);
                // A speaker that is not stored locally is still attached, as a bare Speaker
                // holding only the id and the name sent with the question.
                if (agendaQuestion.speaker == null) {
                    agendaQuestion.speaker = new Speaker();
                    agendaQuestion.speaker.id = speakerId;
                    agendaQuestion.speaker.name = (String) getValue(speaker, "name");
                }
            }
            agendaQuestions.add(agendaQuestion);
        }
    }

    @Override
    protected void parseData(Object map) {
        if (map == null) {
            return;
        }
        Object ids = getValue(map, "user_voted_ids");
        if (ids instanceof List) {
            for (Object id : (List) ids) {
                // Converted the same way as the question ids, so a voted id compares equal to
                // AgendaQuestion.id for the same question.
                userVotedIds.add(id instanceof Double ? String.valueOf(Math.round((Double) id)) : String.valueOf(id));
            }
        }
    }

    public List<AgendaQuestion> getAgendaQuestions() {
        return agendaQuestions;
    }

    public ArrayList<String> getUserVotedIds() {
        return userVotedIds;
    }
}
