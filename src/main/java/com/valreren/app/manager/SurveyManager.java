/*
 * Holds the in-memory answers of one survey at a time, starting from the copy stored in private
 * preferences. Callers first call initResponses, then read, put and remove answers, then validate
 * them. saveSurvey writes the answers back as one JSON string per survey. A separate preference
 * flag per survey records that it was sent. Both keys include the active app, so equal survey ids
 * in different apps do not collide.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.model.Survey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers of the survey being filled in (question id -> Integer, String or HashMap of value id ->
 * checked), the answers stored on the device and whether each survey was already sent.
 */
public class SurveyManager extends BaseManager {

    public static final String SURVEY_PREFERENCES = "com.valreren.app.manager.SURVEY_MANAGER";
    private static final String ANSWERS_PREFIX = "ANSWERS_";
    private static final String SENT_PREFIX = "SENT_";

    /**
     * Shared by every get, put and remove call. initResponses and a parse failure replace it
     * entirely.
     */
    private HashMap<String, Object> responses = new HashMap<>();
    private final SharedPreferences preferences;

    public SurveyManager(Context context) {
        super(context);
        this.preferences = context.getSharedPreferences(SURVEY_PREFERENCES, Context.MODE_PRIVATE);
    }

    private String key(String prefix, Survey survey) {
        // For example, prefix "ANSWERS_", active app "42" and survey id "7" give the key
        // "ANSWERS_42_7".
        return prefix + valrerenContext.appActive() + "_" + survey.getId();
    }

    /**
     * Starts the answers of this survey from the ones stored on the device (none if never saved).
     */
    public void initResponses(Survey survey) {
        // Resetting first means answers from a previously opened survey never carry over, even
        // when nothing is stored for this one.
        responses = new HashMap<>();
        String json = preferences.getString(key(ANSWERS_PREFIX, survey), null);
        if (json == null) {
            return;
        }
        try {
            JSONObject stored = new JSONObject(json);
            Iterator<String> ids = stored.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject answer = stored.getJSONObject(id);
                // The stored shape is like
                // {"q1":{"int":3},"q2":{"text":"hi"},"q3":{"values":{"v1":true}}}. An entry with
                // none of these keys, as saveSurvey writes for a null answer, is skipped.
                if (answer.has("int")) {
                    responses.put(id, answer.getInt("int"));
                } else if (answer.has("text")) {
                    responses.put(id, answer.getString("text"));
                } else if (answer.has("values")) {
                    HashMap<String, Boolean> values = new HashMap<>();
                    JSONObject checked = answer.getJSONObject("values");
                    Iterator<String> valueIds = checked.keys();
                    while (valueIds.hasNext()) {
                        String valueId = valueIds.next();
                        values.put(valueId, checked.getBoolean(valueId));
                    }
                    responses.put(id, values);
                }
            }
        } catch (JSONException e) {
            // One malformed entry discards every answer read so far, so the survey starts empty.
            responses = new HashMap<>();
        }
    }

    public Object getResponse(String questionId) {
        return responses.get(questionId);
    }

    public void putResponse(String questionId, Object value) {
        responses.put(questionId, value);
    }

    public void removeResponse(String questionId) {
        responses.remove(questionId);
    }

    /**
     * Errors of the current answers, keyed by question id; empty when all are valid.
     */
    public HashMap<String, Survey.Error> validateSurvey2(Survey survey) {
        HashMap<String, Survey.Error> errors = new HashMap<>();
        ArrayList<Survey.Question> questions = survey.getQuestionsList();
        for (int i = 0; i < questions.size(); i++) {
            Survey.Question question = questions.get(i);
            // The question's position in the list is passed to validate along with its current
            // answer, which is null when unanswered.
            Survey.Error error = question.validate(getResponse(question.getId()), i);
            if (error != null) {
                errors.put(question.getId(), error);
            }
        }
        return errors;
    }

    /**
     * Stores the current answers of the survey on the device.
     */
    public void saveSurvey(Survey survey) {
        JSONObject stored = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : responses.entrySet()) {
                JSONObject answer = new JSONObject();
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    // Integer answers are stored under "int" and HashMap answers under "values".
                    // Any other non-null answer is stored as text via String.valueOf. A null
                    // answer becomes an empty object.
                    answer.put("int", value);
                } else if (value instanceof HashMap) {
                    // The checked map is converted into a nested JSON object. Its Boolean values
                    // come back through getBoolean on reload.
                    answer.put("values", new JSONObject((Map) value));
                } else if (value != null) {
                    answer.put("text", String.valueOf(value));
                }
                stored.put(entry.getKey(), answer);
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written, so the previously stored answers stay as they
            // were.
            return;
        }
        // apply commits the change in memory at once and writes it to disk in the background.
        preferences.edit().putString(key(ANSWERS_PREFIX, survey), stored.toString()).apply();
    }

    /**
     * Records that the survey's answers were accepted by the server.
     */
    public void setSurveySent(Survey survey) {
        // The sent flag is stored under its own key, so saving answers again never resets it.
        preferences.edit().putBoolean(key(SENT_PREFIX, survey), true).apply();
    }

    public boolean surveyHasSent(Survey survey) {
        return preferences.getBoolean(key(SENT_PREFIX, survey), false);
    }
}
