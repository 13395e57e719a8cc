/*
 * Stores one survey as an ORMLite row, filled either from a Gson data object by parseFromParse or
 * from a parsed JSON map by parseFromLinkedTreeMap. The agenda and the questions are kept as JSON
 * strings. getQuestionsList parses the questions string again on every call and builds a Question
 * subclass for each entry based on its numeric type: type 1 is a numeric range, type 2 a list of
 * choices and type 3 free text. Each question's validate takes the answer in the form its type
 * expects and returns an Error with a localized message, or null when the answer passes. inAgenda
 * compares a given agenda id with the id inside the stored agenda JSON.
 */
package com.valreren.app.model;

import android.content.Context;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Survey implements IdInterface, SearchableInterface {
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;

    @DatabaseField
    public String description;
    @DatabaseField
    public String end_message;
    /**
     * DATE_LONG stores both dates as millisecond long values in the database.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)

    public Date dateTo;
    /**
     * Holds a JSON object string or null; getAgendaId reads its "id" key.
     */
    @DatabaseField
    public String agenda;

    /**
     * Holds a JSON array string that populate turns into Question objects.
     */
    @DatabaseField
    public String questions;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String _search;


    /**
     * This field has no column annotation and is replaced on every getQuestionsList call.
     */
    ArrayList<Question> questionsList;
    public static final String KEY_NAME = "name";

    @Override
    public void setSearchField()
    {
        _search = Tools.createSearchField(name, description);
    }


    /**
     * Builds questions in array order. A JSONException stops the whole loop, but questions already
     * built are still returned, so text that is not a JSON array yields an empty list.
     */
    private ArrayList<Question> populate(Context context, String jsonArrayString) {
        ArrayList<Question> result = new ArrayList<>();

        JSONArray jsonArray = null;
        JSONObject object = null;
        Question question = null;

        try {
            jsonArray = new JSONArray(jsonArrayString);

            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);

                question = null;
                // Each case creates an inner-class instance, which is why this Survey must be the
                // enclosing instance.
                switch (object.getInt("type")) {
                    case Question.TYPE_1: {
                        question = new QuestionType1(context);
                    }
                    break;

                    case Question.TYPE_2: {
                        question = new QuestionType2(context);
                    }
                    break;

                    case Question.TYPE_3: {
                        question = new QuestionType3(context);
                    }
                    break;
                }

                // A type other than 1, 2 or 3 leaves question null, and that element is skipped.
                if (question != null) {
                    question.populate(object);
                    result.add(question);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each call creates new Question objects using the application-wide context from
     * ValrerenContext, which validate later uses for its localized strings.
     */
    public ArrayList<Question> getQuestionsList() {
        this.questionsList = this.populate(ValrerenContext.getInstance().getContext(), this.questions);
        return this.questionsList;
    }

    /**
     * currentAgendaId must be non-null because equals is called on it. When the survey has no
     * agenda, getAgendaId returns null and the result is false.
     */
    public boolean inAgenda(String currentAgendaId) {
        return currentAgendaId.equals(this.getAgendaId());
    }

    /**
     * Gson returns null for a null agenda string, and the ternary turns that into a null id.
     */
    public String getAgendaId() {
        Gson gson = new Gson();

        java.util.Map<String, String> jsonMap = gson.fromJson(this.agenda, java.util.Map.class);

        return jsonMap == null ? null : jsonMap.get("id");
    }

    public String getId() {
        return this.id;
    }

    /**
     * The source dates are in seconds; multiplying by the long literal 1000L gives milliseconds in
     * long arithmetic, so 90 becomes 90000. info.questions must be non-null because toString is
     * called on it.
     */
    public void parseFromParse(com.valreren.app.parser.gson.data.Survey info, String appEventId) {
        this.id = info.id;
        this.name = info.name;
        this.description = info.description;
        this.end_message = info.end_message;
        this.dateFrom = new Date(info.date_from * 1000L);
        this.dateTo = new Date(info.date_to * 1000L);

        // The agenda is kept only when it is a JsonObject; any other element, including JsonNull,
        // is stored as null.
        this.agenda = info.agenda instanceof JsonObject ? info.agenda.toString() : null;

        this.position = info.position;

        this.questions = info.questions.toString();

        this.appEventId = appEventId;
    }

    /**
     * appEvent must be non-null here, because its id is read without a check.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(map, "id");
        this.name = (String) BaseParser.getValue(map, "name");

        this.description = (String) BaseParser.getValue(map, "description");
        this.end_message = (String) BaseParser.getValue(map, "end_message");
        this.dateFrom = (Date) BaseParser.getDateValue(map, "date_from");
        this.dateTo = (Date) BaseParser.getDateValue(map, "date_to");

        this.agenda = (String) BaseParser.getValueJson(map, "agenda");
        this.position = (Integer) BaseParser.getIntValue(map, "position");

        this.questions = (String) BaseParser.getValueJson(map, "questions");

        this.appEventId = appEvent.id;
    }
//    QUESTIONS

    public abstract class Question {
        /**
         * Values of the JSON "type" field that populate maps to QuestionType1, QuestionType2 and
         * QuestionType3.
         */
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;

        /**
         * The context is kept so that validate can load localized error strings.
         */
        protected Question(Context _context) {
            super();
            context = _context;
        }

        Context context;
        boolean required;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public boolean isRequired() {
            return required;
        }

        String id;

        /**
         * position is the zero-based index of the question in the form and is shown to the user as
         * position + 1. The method returns null when the answer is valid.
         */
        public abstract Error validate(Object answer, Integer position);

        int type;

        String title;

        /**
         * Read from the JSON; it is separate from the position argument that validate receives.
         */
        int position;


        /**
         * All five common keys are mandatory, and a missing one throws JSONException, which ends
         * the loop in Survey.populate. customPopulate runs only after the common fields are set.
         */
        public void populate(JSONObject jsonObject) throws JSONException {
            this.id = jsonObject.getString("id");
            this.type = jsonObject.getInt("type");
            this.title = jsonObject.getString("title");
            this.position = jsonObject.getInt("position");
            this.required = jsonObject.getBoolean("required");

            this.customPopulate(jsonObject);
        }

        protected abstract void customPopulate(JSONObject jsonObject) throws JSONException;

        public abstract Object getWidgetValue(Object value);

        public abstract Object getRealValue(Object value);
    }

    public class QuestionType1 extends Question {
        protected QuestionType1(Context context) {
            super(context);
        }

        /**
         * Bounds of the answer scale, both inclusive.
         */
        int rangeFrom;
        int rangeTo;
        boolean show_stars;

        /**
         * The Object overloads return null. The Integer overloads below do the real conversion,
         * and which overload runs depends on the compile-time type of the argument.
         */
        public Object getWidgetValue(Object value) {
            return null;
        }

        public Object getRealValue(Object value) {
            return null;
        }

        /**
         * A widget value of 0 means no answer and maps to null. Otherwise the widget index counts
         * up from rangeFrom, so with rangeFrom 5, index 1 gives 5 and index 3 gives 7. A null
         * argument throws on unboxing.
         */
        public Integer getRealValue(Integer realValue) {
            return realValue == 0 ? null : rangeFrom + realValue - 1;
        }

        /**
         * This is the inverse of getRealValue: with rangeFrom 5, the value 7 maps to index 3.
         */
        public Integer getWidgetValue(Integer value) {
            return value - rangeFrom + 1;
        }

        @Override
        protected void customPopulate(JSONObject jsonObject) throws JSONException {
            this.rangeFrom = jsonObject.getInt("range_from");
            this.rangeTo = jsonObject.getInt("range_to");

            // show_stars is optional; isNull is true both for a missing key and for JSON null, and
            // both give false.
            this.show_stars = jsonObject.isNull("show_stars") ? false : jsonObject.getBoolean("show_stars");
        }

        /**
         * Lists every value from rangeFrom to rangeTo as text, so 1 to 5 gives "1" through "5".
         * The list is empty when rangeFrom is greater than rangeTo.
         */
        public ArrayList<String> getValues() {
            ArrayList<String> result = new ArrayList<>();

            for (int i = rangeFrom; i <= rangeTo; i++) {
                result.add(String.valueOf(i));
            }

            return result;
        }

        public int rangeTo() {
            return this.rangeTo;
        }

        public boolean showStars() {
            return this.show_stars;
        }

        /**
         * The answer must be an Integer or null, or the cast throws. A value of 0 counts as
         * unanswered, the same as in getRealValue, and an optional question always passes.
         */
        @Override
        public Error validate(Object answer, Integer position) {
            Integer value = (Integer) answer;

            if (this.required && (value == null || value == 0)) {
                return new Error(this.title, String.format(this.context.getString(R.string.survey_invalid_question), position + 1), position);
            }

            return null;
        }
    }

    public class QuestionType2 extends Question {
        protected QuestionType2(Context context) {
            super(context);
        }

        Boolean allowMultiplesValues;

        public Boolean getAllowMultiplesValues() {
            return allowMultiplesValues;
        }

        public Object getWidgetValue(Object value) {
            return null;
        }

        public Object getRealValue(Object value) {
            return null;
        }

        public ArrayList<Value> getValues() {
            return values;
        }

        ArrayList<Value> values;

        public class Value {
            public String id;
            public String title;
        }

        @Override
        protected void customPopulate(JSONObject jsonObject) throws JSONException {
            // The key is spelled "allows_multiple_values" in the JSON but stored in
            // allowMultiplesValues.
            this.allowMultiplesValues = jsonObject.getBoolean("allows_multiple_values");

            // "values" is read as a string and parsed again as a JSON array; each element must
            // have an id and a title.
            JSONArray valuesArray = new JSONArray(jsonObject.getString("values"));
            this.values = new ArrayList<>();
            for (int i = 0; i < valuesArray.length(); i++) {
                Value value = new Value();
                value.id = valuesArray.getJSONObject(i).getString("id");
                value.title = valuesArray.getJSONObject(i).getString("title");

                this.values.add(value);
            }
        }

        /**
         * The answer is a map from value id to a selected flag. For a required question, a null
         * map returns the numbered invalid-question message, and a map with no true entry returns
         * the general survey_invalid message. An optional question always passes.
         */
        @Override
        public Error validate(Object answer, Integer position) {

            HashMap<String, Boolean> value = (HashMap<String, Boolean>) answer;

            if (this.required) {
                if (value == null) {
                    return new Error(this.title, String.format(this.context.getString(R.string.survey_invalid_question), position + 1), position);
                } else {
                    int count = 0;
                    for (HashMap.Entry<String, Boolean> entry : value.entrySet()) {
                        String id = entry.getKey();
                        Boolean selected = entry.getValue();

                        if (selected) {
                            count++;
                        }
                    }

                    if (count == 0) {
                        return new Error(this.title, this.context.getString(R.string.survey_invalid), position);
                    }
                }
            }

            return null;
        }
    }

    public class QuestionType3 extends Question {
        /**
         * Upper limit on the answer length; customPopulate always sets it from "max_length".
         */
        Integer maxLength;

        protected QuestionType3(Context context) {
            super(context);
        }

        public Integer getMaxLength() {
            return this.maxLength;
        }

        public Object getWidgetValue(Object value) {
            return null;
        }

        public Object getRealValue(Object value) {
            return null;
        }

        @Override
        protected void customPopulate(JSONObject jsonObject) throws JSONException {
            this.maxLength = jsonObject.getInt("max_length");
        }

        /**
         * The required check runs first, so an empty required answer reports the required error. A
         * non-null answer longer than maxLength fails even when the question is optional; with
         * maxLength 10, a 12-character answer returns the max-length error.
         */
        @Override
        public Error validate(Object answer, Integer position) {
            String value = (String) answer;

            if (required) {
                if (value == null || value.length() == 0) {
                    return new Error(this.title, String.format(this.context.getString(R.string.survey_invalid_question), position + 1), position);
                }
            }

            if (value != null && value.length() > this.maxLength) {
                return new Error(this.title, this.context.getString(R.string.survey_invalid_question_max_length), position);
            }

            return null;
        }
    }

    /**
     * question_id holds the position index passed to validate, not the question's id string.
     */
    public class Error {
        public Error(String title, String message, Integer question_id) {
            this.title = title;
            this.question_id = question_id;
            this.message = message;
        }

        public String title;
        public Integer question_id;
        public String message;

        public String getMessage() {
            return message;
        }
    }
}
