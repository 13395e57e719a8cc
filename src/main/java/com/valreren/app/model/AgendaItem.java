/*
 * Maps one agenda entry both as an ORMLite table row and from a map of the sync payload. Nested
 * lists (speakers, maps, documents, tags and the voting track) are kept as raw JSON text and
 * decoded on each access through JsonItems or VotingTrack. The interface overrides supply the id,
 * category, colour, rating type and sort date to shared list, rating and sort code. setSearchField
 * fills the search column from title and description. canSendQuestions decides from the clock
 * whether questions are open.
 */
package com.valreren.app.model;

import com.valreren.app.data.DatableComparator;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable
public class AgendaItem implements Serializable, IdInterface, SearchableInterface, Categorizable, Ratingable, DatableComparator {

    /**
     * Primary key stored in the "_id" column; it is the payload's id.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    /**
     * DATE_LONG stores the dates as epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String url;
    @DatabaseField
    public String stream_html;
    @DatabaseField
    public boolean hasQuestions;
    @DatabaseField
    public Boolean hasRatings;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateTo;
    @DatabaseField
    public String mapDocument;
    @DatabaseField
    public String session;
    /**
     * Raw JSON text of the documents list; getDocumentsIds decodes it on every call.
     */
    @DatabaseField
    public String documents;
    @DatabaseField
    public String votingTrack;
    /**
     * Only the id of the payload's category object is kept, not the category itself.
     */
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String color;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String tags;
    /**
     * Search column, filled only by setSearchField and not by parseFromLinkedTreeMap.
     */
    @DatabaseField
    public String _search;

    public AgendaItem() {
    }

    /**
     * Reads an agenda item of the sync payload: dates in seconds; session (the speakers),
     * map_document, documents, voting_track and tags kept as JSON text.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        id = (String) BaseParser.getValue(map, "id");
        title = (String) BaseParser.getValue(map, "title");
        description = (String) BaseParser.getValue(map, "description");
        dateFrom = BaseParser.getDateValue(map, "date_from");
        dateTo = BaseParser.getDateValue(map, "date_to");
        url = (String) BaseParser.getValue(map, "url");
        stream_html = (String) BaseParser.getValue(map, "stream_html");
        hasQuestions = BaseParser.getBoolean(map, "has_questions");
        hasRatings = BaseParser.getBoolean(map, "has_ratings");
        questionsDateFrom = BaseParser.getDateValue(map, "questions_date_from");
        questionsDateTo = BaseParser.getDateValue(map, "questions_date_to");
        mapDocument = BaseParser.getValueJson(map, "map_document");
        session = BaseParser.getValueJson(map, "session");
        documents = BaseParser.getValueJson(map, "documents");
        votingTrack = BaseParser.getValueJson(map, "voting_track");
        color = (String) BaseParser.getValue(map, "color");
        position = BaseParser.getIntValue(map, "position");
        tags = BaseParser.getValueJson(map, "tags");

        // A missing category leaves categoryId as it was before parsing.
        Object objectTree = BaseParser.getValue(map, "category");
        if (objectTree != null) {
            categoryId = (String) BaseParser.getValue(objectTree, "id");
        }
        // Without an event the item keeps its previous appEventId, which is null on a new object.
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    public ArrayList<String> getSpeakersIds() {
        // The session JSON is parsed again on every call; nothing is cached.
        return JsonItems.ids(session);
    }

    public ArrayList<String> getMapsIds() {
        return JsonItems.ids(mapDocument);
    }

    public ArrayList<String> getDocumentsIds() {
        return JsonItems.ids(documents);
    }

    /**
     * The names of the item's maps joined with ", ", or null when it has none.
     */
    public String getMapsToString() {
        // Example: maps named "Hall A" and "Hall B" give "Hall A, Hall B". The separator is
        // appended only before the second and later names.
        ArrayList<String> names = JsonItems.values(mapDocument, "name");
        if (names.isEmpty()) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (String name : names) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(name);
        }
        return result.toString();
    }

    public VotingTrack getVotingTrack() {
        // The voting track text is parsed afresh on every call.
        return VotingTrack.parse(votingTrack);
    }

    /**
     * Questions are open when the item takes them and now lies within the questions dates (a
     * missing date leaves that side open).
     */
    public boolean canSendQuestions() {
        if (!hasQuestions) {
            return false;
        }
        Date now = new Date();
        // The bounds are inclusive: when now equals questionsDateFrom, compareTo returns 0 and
        // questions are open. Example: from 10:00 to 11:00 is open at 10:30 and closed at 09:59 or
        // 11:01.
        if (questionsDateFrom != null && questionsDateFrom.compareTo(now) > 0) {
            return false;
        }
        if (questionsDateTo != null && questionsDateTo.compareTo(now) < 0) {
            return false;
        }
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getCategory() {
        return categoryId;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public String getRatinableId() {
        return getId();
    }

    @Override
    public String getRatingableObjectType() {
        // Type string reported to the rating code for agenda items.
        return "agenda_items";
    }

    @Override
    public Date getDateToCompare() {
        // Sorting and date grouping use the start date; dateTo plays no part.
        return dateFrom;
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(title, description);
    }
}
