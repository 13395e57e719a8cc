/*
 * Downloads every record of one event and rewrites the local database with it. doAction finds the
 * event id (asking for the app's event list when none is given), posts the sync request and hands
 * the "content" object to store. store saves the event row first, then replaces each kind of item
 * table by table through replace, which deletes the event's rows and writes the new ones with
 * their Tag2 rows and tag links. It reports progress after each of 17 steps. The updating flag of
 * ValrerenContext stays set from the start of doAction until it returns or throws.
 */
package com.valreren.app.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.SearchableInterface;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.Tag2Page;
import com.valreren.app.model.Tag2Section;
import com.valreren.app.model.Tag2Speaker;
import com.valreren.app.model.Tag2Video;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.api.gson.SocialNetsTypeAdapter;
import com.valreren.app.next.api.gson.TagsTypeAdapter;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.repository.BaseRepository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Task 1: downloads all the data of an event (POST {api}/api/event/{id}/sync with the redeem code) and
 * replaces the event's rows in the database with it. The result is a SynAppEventEvent with the
 * stored event, also posted on the bus.
 */
public class ApiSyncTask extends ApiTask {

    /**
     * May be null, or have a null id; doAction then syncs the first event the API lists.
     */
    private final AppEvent appEvent;

    public ApiSyncTask(ApiTaskFragment apiTaskFragment, AppEvent appEvent) {
        super(apiTaskFragment);
        this.appEvent = appEvent;
    }

    @Override
    protected Object doAction() {
        // Set before any request and cleared in the finally block, so the flag drops even when a
        // request or a database write throws.
        ValrerenContext.setIsUpdating(true);
        try {
            String appEventId = appEvent != null ? appEvent.id : null;
            // Covers both a null appEvent and an event without id; either way the API's own event
            // list decides which event is synced.
            if (appEventId == null) {
                // an app with a single event: the first (only) event of the app
                List<LinkedTreeMap<String, Object>> events = getContentList(post("/api/events", null));
                // An empty list leaves no event to sync, so the task ends with this ApiException
                // instead of an index error.
                if (events.isEmpty()) {
                    throw new ApiException("no hay eventos");
                }
                appEventId = String.valueOf(events.get(0).get("id"));
            }
            List<NameValuePair> params = new ArrayList<>();
            // The redeem code goes in the form field "code"; when the event is missing or has no
            // previewCode, an empty value is sent.
            params.add(new BasicNameValuePair("code", appEvent != null && appEvent.previewCode != null ? appEvent.previewCode : ""));
            String json = post("/api/event/" + enc(appEventId) + "/sync", params);
            // Gson reads a JSON object into a LinkedTreeMap when the target is Map, so any other
            // shape of "content" (a list, a string, absent) is rejected just below.
            Object content = new Gson().fromJson(json, Map.class).get("content");
            if (!(content instanceof LinkedTreeMap)) {
                throw new ApiException("error al procesar la respuesta");
            }
            AppEvent stored = store((LinkedTreeMap<String, Object>) content);
            SynAppEventEvent event = new SynAppEventEvent(stored);
            // The same SynAppEventEvent is posted on the bus here and returned as the task result.
            ValrerenApplication.bus.post(event);
            return event;
        } finally {
            ValrerenContext.setIsUpdating(false);
        }
    }

    @Override
    protected Integer getAction() {
        // Task id 1, used by ApiTask in the "task_1" id and when reporting the result to the
        // fragment or listener.
        return 1;
    }

    /**
     * Builds a row from one object of the payload.
     */
    private interface RowReader {
        /**
         * Gets the stored event as well, so each row can take the event's id; the exhibitor reader
         * sets it through setEventId.
         */
        Object read(LinkedTreeMap<String, Object> map, AppEvent appEvent);
    }


    private AppEvent store(LinkedTreeMap<String, Object> content) {
        DatabaseManager db = valrerenContext.getDatabaseManager();

        LinkedTreeMap<String, Object> eventMap = (LinkedTreeMap<String, Object>) content.get("app_event");
        if (eventMap == null) {
            throw new ApiException("error al procesar la respuesta");
        }
        AppEvent event = new AppEvent();
        event.parseFromLinkedTreeMap(eventMap);
        Object appId = eventMap.get("app_id");
        // Prefers the payload's app_id; without it the current app's id is used, and null when no
        // app is loaded.
        event.app_id = appId != null ? String.valueOf(appId)
                : valrerenContext.getApp() != null ? valrerenContext.getApp().id : null;
        event.downloaded = true;
        // Records whether a user was logged in when the data was downloaded.
        event.synLogged = valrerenContext.getApiManager().isUserLogged();
        event.setSearchField();
        save(db.getAppEventRepository(), event);

        // the tags of every kind of item of the event are written again below
        deleteOfEvent(db.getTag2Repository(), event.id);
        saveTag2Rows(eventMap.get("tags"), event.id);

        // Equals the number of reportProgress calls below. After the fifth step ApiTask stores 5 *
        // 100 / 17 = 29 as the percent progress.
        int total = 17;
        int done = 0;

        replace(db.getSectionRepository(), list(content, "sections"), event, (map, ev) -> {
            Section row = new Section();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2SectionRepository(), Tag2Section::new);
        reportProgress(++done, total);

        replace(db.getAgendaRepository(), list(content, "agenda"), event, (map, ev) -> {
            AgendaItem row = new AgendaItem();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2AgendaItemRepository(), Tag2AgendaItem::new);
        reportProgress(++done, total);

        replace(db.getSpeakerRepository(), list(content, "speakers"), event, (map, ev) -> {
            Speaker row = new Speaker();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2SpeakerRepository(), Tag2Speaker::new);
        reportProgress(++done, total);

        // Built once and reused for every exhibitor; the adapters read the item's tags and social
        // networks into their ExhibitorResponseItem types.
        final Gson exhibitorGson = new GsonBuilder()
                .registerTypeAdapter(ExhibitorResponseItem.Tags.class, new TagsTypeAdapter())
                .registerTypeAdapter(ExhibitorResponseItem.SocialNets.class, new SocialNetsTypeAdapter())
                .create();
        replace(db.getExhibitorRepository(), list(content, "exhibitors"), event, (map, ev) -> {
            // The map is turned back into a JSON tree so the typed adapters can read it, which
            // parseFromLinkedTreeMap does not use for exhibitors.
            ExhibitorResponseItem item = exhibitorGson.fromJson(exhibitorGson.toJsonTree(map), ExhibitorResponseItem.class);
            item.setEventId(ev.id);
            Exhibitor row = new Exhibitor();
            row.parseFromResponse(item);
            return row;
        }, db.getTag2ExhibitorRepository(), Tag2Exhibitor::new);
        reportProgress(++done, total);

        replace(db.getSponsorRepository(), list(content, "sponsors"), event, (map, ev) -> {
            Sponsor row = new Sponsor();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, null, null);
        // Sponsors have no tag link table: their rows are replaced and their tags still become
        // Tag2 rows, but no links are written.
        reportProgress(++done, total);

        replace(db.getDocumentRepository(), list(content, "documents"), event, (map, ev) -> {
            Document row = new Document();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2DocumentRepository(), Tag2Document::new);
        reportProgress(++done, total);

        replace(db.getMapRepository(), list(content, "maps"), event, (map, ev) -> {
            com.valreren.app.model.Map row = new com.valreren.app.model.Map();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2MapRepository(), Tag2Map::new);
        reportProgress(++done, total);

        replace(db.getPageRepository(), list(content, "pages"), event, (map, ev) -> {
            Page row = new Page();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2PageRepository(), Tag2Page::new);
        reportProgress(++done, total);

        replace(db.getGenericItemRepository(), list(content, "generic_items"), event, (map, ev) -> {
            GenericItem row = new GenericItem();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2GenericItemRepository(), Tag2GenericItem::new);
        reportProgress(++done, total);

        replace(db.getVideoRepository(), list(content, "videos"), event, (map, ev) -> {
            Video row = new Video();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, db.getTag2VideoRepository(), Tag2Video::new);
        reportProgress(++done, total);

        replace(db.getSurveyRepository(), list(content, "surveys"), event, (map, ev) -> {
            Survey row = new Survey();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, null, null);
        reportProgress(++done, total);

        replace(db.getSocialMediaRepository(), list(content, "social_media"), event, (map, ev) -> {
            SocialMedia row = new SocialMedia();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, null, null);
        reportProgress(++done, total);

        replace(db.getCommunicationRepository(), list(content, "communications"), event, (map, ev) -> {
            Communication row = new Communication();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, null, null);
        reportProgress(++done, total);

        replace(db.getCategoryRepository(), list(content, "categories"), event, (map, ev) -> {
            Category row = new Category();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, null, null);
        reportProgress(++done, total);

        replace(db.getNotificationRepository(), list(content, "notifications"), event, (map, ev) -> {
            Notification row = new Notification();
            row.parseFromLinkedTreeMap(map, ev);
            return row;
        }, null, null);
        reportProgress(++done, total);

        storeAttendees(db, event, list(content, "attendees"), list(content, "tags"));
        reportProgress(++done, total);

        storeMatchItems(db, list(content, "match_items"));
        // Message threads are only updated when the key holds a list; the list is turned back into
        // JSON so readMessageThreads can map it with its own naming and date rules.
        if (content.get("message_threads") instanceof List) {
            new com.valreren.app.manager.MessageThreadManager(valrerenContext.getContext(), db.getMessageThreadRepository(), db.getMessageRepository()).updateMessageThreads(readMessageThreads(new Gson().toJson(content.get("message_threads"))));
        }
        reportProgress(++done, total);

        return event;
    }

    /**
     * A missing key or a non-list value gives an empty list, and entries that are not objects are
     * dropped. Since replace deletes before writing, an absent key empties that table for the
     * event.
     */
    private static List<LinkedTreeMap<String, Object>> list(LinkedTreeMap<String, Object> content, String key) {
        List<LinkedTreeMap<String, Object>> items = new ArrayList<>();
        Object value = content.get(key);
        if (value instanceof List) {
            for (Object item : (List) value) {
                if (item instanceof LinkedTreeMap) {
                    items.add((LinkedTreeMap<String, Object>) item);
                }
            }
        }
        return items;
    }

    /**
     * Removes the event's rows of the table and stores the listed items, with their tags.
     */
    private void replace(BaseRepository repository, List<LinkedTreeMap<String, Object>> items, AppEvent event,
                         RowReader reader, BaseRepository tagLinkRepository, TagLinkFactory tagLinkFactory) {
        // Deleting first means items dropped on the server vanish locally; rows of other events
        // are untouched because the delete filters on appEventId.
        deleteOfEvent(repository, event.id);
        if (tagLinkRepository != null) {
            deleteOfEvent(tagLinkRepository, event.id);
        }
        for (LinkedTreeMap<String, Object> map : items) {
            Object row = reader.read(map, event);
            // Rows that support search get their search field filled before saving, so searches
            // see the new text.
            if (row instanceof SearchableInterface) {
                ((SearchableInterface) row).setSearchField();
            }
            save(repository, row);
            saveTag2Rows(map.get("tags"), event.id);
            if (tagLinkRepository != null) {
                // Links use the item's "id" as sent in the payload, turned into a string, matching
                // the id the reader gave the row.
                saveTag2Links(map.get("tags"), String.valueOf(map.get("id")), event.id, tagLinkRepository, tagLinkFactory);
            }
        }
    }

    /**
     * The event's attendees with their links and attendee tags; attendees of other events stay.
     */
    private void storeAttendees(DatabaseManager db, AppEvent event, List<LinkedTreeMap<String, Object>> attendees,
                                List<LinkedTreeMap<String, Object>> tags) {
        // Tags and attendee-tag links of this event are rebuilt from scratch; the "tags" list here
        // is the content's top-level one, not the event's.
        deleteOfEvent(db.getTagRepository(), event.id);
        deleteOfEvent(db.getTagAttendeeRepository(), event.id);
        for (LinkedTreeMap<String, Object> map : tags) {
            Tag tag = new Tag();
            tag.id = String.valueOf(map.get("id"));
            tag.name = (String) map.get("name");
            tag.appEventId = event.id;
            save(db.getTagRepository(), tag);
        }
        ArrayList<String> ids = new ArrayList<>();
        for (LinkedTreeMap<String, Object> map : attendees) {
            Attendee attendee = new Attendee();
            attendee.parseFromLinkedTreeMap(map);
            // Each attendee is saved through ApiTaskFragment.saveAttendee, and its id is kept for
            // the final cleanup call.
            ApiTaskFragment.saveAttendee(event, attendee);
            ids.add(attendee.id);
            for (LinkedTreeMap<String, Object> tagMap : list(map, "tags")) {
                // A link is only made for tags already stored from the top-level list above; tag
                // ids of an attendee that are not there are skipped.
                Tag tag = db.getTagRepository().findOneById(String.valueOf(tagMap.get("id")));
                if (tag != null) {
                    TagAttendee link = new TagAttendee();
                    link.tag = tag;
                    link.attendee = attendee;
                    link.appEventId = event.id;
                    save(db.getTagAttendeeRepository(), link);
                }
            }
        }
        // Receives the ids of all attendees just stored, so that call can keep those and handle
        // the rest of the event's attendee links.
        db.getAttendeeEventRepository().deleteByAppEventAndAttendee(event, ids);
    }

    private void storeMatchItems(DatabaseManager db, List<LinkedTreeMap<String, Object>> items) {
        // An empty or missing list keeps the existing match items; otherwise the whole table is
        // cleared, across all events, and refilled.
        if (items.isEmpty()) {
            return;
        }
        db.getMatchItemRepository().deleteAll();
        for (LinkedTreeMap<String, Object> map : items) {
            MatchItem item = new MatchItem();
            item.id = String.valueOf(map.get("id"));
            item.name = (String) map.get("name");
            save(db.getMatchItemRepository(), item);
        }
    }

    /**
     * Message threads of the user (JSON keys in snake case, dates in Unix seconds); each message
     * gets its thread id.
     */
    public static ArrayList<MessageThread> readMessageThreads(String json) {
        // Field names map from snake case, so a JSON key like thread_id fills threadId; dates come
        // as Unix seconds, so 90 becomes a Date of 90000 ms.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(java.util.Date.class, (com.google.gson.JsonDeserializer<java.util.Date>)
                        (element, type, context) -> new java.util.Date(element.getAsLong() * 1000L))
                .create();
        MessageThread[] threads = gson.fromJson(json, MessageThread[].class);
        ArrayList<MessageThread> list = new ArrayList<>();
        // Gson returns null for a JSON null, which gives an empty list here.
        if (threads != null) {
            for (MessageThread thread : threads) {
                for (com.valreren.app.model.Message message : thread.messages) {
                    // Each message takes the id of the thread it came in, since the payload nests
                    // messages inside their thread.
                    message.threadId = thread.id;
                }
                list.add(thread);
            }
        }
        return list;
    }

    private static void deleteOfEvent(BaseRepository repository, String appEventId) {
        try {
            // Deletes every row whose appEventId column equals the id; each table passed here must
            // have that column.
            DeleteBuilder deleteBuilder = repository.getDao().deleteBuilder();
            deleteBuilder.where().eq("appEventId", appEventId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            // The SQLException is turned into an ApiException, which ApiTask keeps and reports as
            // the task's error.
            throw new ApiException("error al guardar los datos del evento");
        }
    }

    private static void save(BaseRepository repository, Object row) {
        try {
            Dao dao = repository.getDao();
            // createOrUpdate inserts a row with a new id and updates one with an existing id, so
            // repeated ids in the payload leave a single row.
            dao.createOrUpdate(row);
        } catch (SQLException e) {
            throw new ApiException("error al guardar los datos del evento");
        }
    }
}
