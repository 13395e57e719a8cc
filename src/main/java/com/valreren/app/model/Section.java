/*
 * Describes one section of an event as a database row and maps it to what the app shows.
 * parseFromLinkedTreeMap fills it from the sync payload and keeps data and tags as JSON text.
 * getActivityByType looks the type up in a static table of screens, and two icon tables map the
 * icon name to a home tile drawable and a drawer drawable. The typed getters (page, link item,
 * generic item, survey and voting track) each decode data afresh through parseData and return null
 * when data is absent or not valid JSON. Both static tables are filled once, when the class is
 * first loaded.
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.activity.AccessControlActivity;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AttendeeDocumentActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.FavouriteListActivity;
import com.valreren.app.activity.FotoFestActivity;
import com.valreren.app.activity.GalleryActivity;
import com.valreren.app.activity.GalleryActivity2;
import com.valreren.app.activity.GalleryCommentsActivity;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.GenericItemSingleActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LinkIndividualItemActivity;
import com.valreren.app.activity.MapsListActivity;
import com.valreren.app.activity.MatchActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.QuestionsToSpeakersActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.SinglePageActivity;
import com.valreren.app.activity.SingleSurveyActivity;
import com.valreren.app.activity.SocialMediaListActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.activity.SurveyListActivity;
import com.valreren.app.activity.UserCustomPropertyActivity;
import com.valreren.app.activity.VideoListActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.next.app.section.meetings.list.MeetingsValrerenActivity;
import com.valreren.app.next.virtual_card.VirtualCardBeginActivity;
import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A section of the event (a home tile and a drawer entry). type chooses the screen; data holds the
 * JSON of the type's own settings (page_id, survey_id, generic_item_id, link_item{subtype, id},
 * voting_track{id, name, url}).
 */
@DatabaseTable
public class Section extends BaseDocument implements Serializable {

    /**
     * Primary key, stored in the _id column.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    /**
     * Key into the activities table, for example "agenda" or "voting_track".
     */
    @DatabaseField
    public String type;
    /**
     * Icon name such as "icon_type_agenda", looked up in iconResources and iconDrawerResources.
     */
    @DatabaseField
    public String icon;
    @DatabaseField
    public String iconUrl;
    @DatabaseField
    public String empty_label;
    /**
     * An Integer, so a payload without a position stores null.
     */
    @DatabaseField
    public Integer position;
    @DatabaseField
    public boolean colored;
    /**
     * Filled from the payload key "group", not "section_group".
     */
    @DatabaseField
    public String sectionGroup;
    @DatabaseField
    public boolean isPrivate;
    /**
     * Raw JSON text; parseData decodes it on every typed getter call, so a change to this field is
     * seen at once.
     */
    @DatabaseField
    public String data;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String tags;

    /**
     * Used as the key in the activities table, so the type has a single spelling.
     */
    private static final String TYPE_VOTING_TRACK = "voting_track";

    /**
     * Icon name ("icon_type_agenda", ...) to the home tile drawable.
     */
    public static HashMap<String, Integer> iconResources = new HashMap<>();
    /**
     * Icon name to the drawer drawable.
     */
    public static HashMap<String, Integer> iconDrawerResources = new HashMap<>();

    static {
        // Static initializers run in textual order, so both maps declared above already exist
        // here. Each call adds the same key to both maps, so "agenda" is stored as
        // "icon_type_agenda".
        putIcon("agenda", R.drawable.ic_menu_item_dashboard_agenda, R.drawable.ic_menu_item_drawer_agenda);
        putIcon("all_events", R.drawable.ic_menu_item_dashboard_all_events, R.drawable.ic_menu_item_drawer_all_events);
        putIcon("attendee", R.drawable.ic_menu_item_dashboard_attendee, R.drawable.ic_menu_item_drawer_attendee);
        putIcon("boat", R.drawable.ic_menu_item_dashboard_boat, R.drawable.ic_menu_item_drawer_boat);
        putIcon("building", R.drawable.ic_menu_item_dashboard_building, R.drawable.ic_menu_item_drawer_building);
        putIcon("challenge", R.drawable.ic_menu_item_dashboard_challenge, R.drawable.ic_menu_item_drawer_challenge);
        putIcon("comments", R.drawable.ic_menu_item_dashboard_comments, R.drawable.ic_menu_item_drawer_comments);
        putIcon("dev_settings", R.drawable.ic_menu_item_dashboard_dev_settings, R.drawable.ic_menu_item_drawer_dev_settings);
        putIcon("documents", R.drawable.ic_menu_item_dashboard_documents, R.drawable.ic_menu_item_drawer_documents);
        putIcon("exhibitor", R.drawable.ic_menu_item_dashboard_exhibitor, R.drawable.ic_menu_item_drawer_exhibitor);
        putIcon("favourites", R.drawable.ic_menu_item_dashboard_favourites, R.drawable.ic_menu_item_drawer_favourites);
        putIcon("gallery", R.drawable.ic_menu_item_dashboard_gallery, R.drawable.ic_menu_item_drawer_gallery);
        putIcon("home", R.drawable.ic_menu_item_dashboard_home, R.drawable.ic_menu_item_drawer_home);
        putIcon("hotel", R.drawable.ic_menu_item_dashboard_hotel, R.drawable.ic_menu_item_drawer_hotel);
        putIcon("info", R.drawable.ic_menu_item_dashboard_info, R.drawable.ic_menu_item_drawer_info);
        putIcon("instant_voting", R.drawable.ic_menu_item_dashboard_instant_voting, R.drawable.ic_menu_item_drawer_instant_voting);
        putIcon("map", R.drawable.ic_menu_item_dashboard_map, R.drawable.ic_menu_item_drawer_map);
        putIcon("match", R.drawable.ic_menu_item_dashboard_match, R.drawable.ic_menu_item_drawer_match);
        putIcon("meetings", R.drawable.ic_menu_item_dashboard_meetings, R.drawable.ic_menu_item_drawer_meetings);
        putIcon("messages", R.drawable.ic_menu_item_dashboard_messages, R.drawable.ic_menu_item_drawer_messages);
        putIcon("my_account", R.drawable.ic_menu_item_dashboard_my_account, R.drawable.ic_menu_item_drawer_my_account);
        putIcon("my_events", R.drawable.ic_menu_item_dashboard_my_events, R.drawable.ic_menu_item_drawer_my_events);
        putIcon("networking", R.drawable.ic_menu_item_dashboard_networking, R.drawable.ic_menu_item_drawer_networking);
        putIcon("notifications", R.drawable.ic_menu_item_dashboard_notifications, R.drawable.ic_menu_item_drawer_notifications);
        putIcon("page", R.drawable.ic_menu_item_dashboard_page, R.drawable.ic_menu_item_drawer_page);
        putIcon("place_interest", R.drawable.ic_menu_item_dashboard_place_interest, R.drawable.ic_menu_item_drawer_place_interest);
        putIcon("plane", R.drawable.ic_menu_item_dashboard_plane, R.drawable.ic_menu_item_drawer_plane);
        putIcon("presentation", R.drawable.ic_menu_item_dashboard_presentation, R.drawable.ic_menu_item_drawer_presentation);
        putIcon("qr", R.drawable.ic_menu_item_dashboard_qr, R.drawable.ic_menu_item_drawer_qr);
        putIcon("questions_to_speakers", R.drawable.ic_menu_item_dashboard_questions_to_speakers, R.drawable.ic_menu_item_drawer_questions_to_speakers);
        putIcon("quiz", R.drawable.ic_menu_item_dashboard_quiz, R.drawable.ic_menu_item_drawer_quiz);
        putIcon("register", R.drawable.ic_menu_item_dashboard_register, R.drawable.ic_menu_item_drawer_register);
        putIcon("restaurant", R.drawable.ic_menu_item_dashboard_restaurant, R.drawable.ic_menu_item_drawer_restaurant);
        putIcon("search", R.drawable.ic_menu_item_dashboard_search, R.drawable.ic_menu_item_drawer_search);
        putIcon("social_media", R.drawable.ic_menu_item_dashboard_social_media, R.drawable.ic_menu_item_drawer_social_media);
        putIcon("speaker", R.drawable.ic_menu_item_dashboard_speaker, R.drawable.ic_menu_item_drawer_speaker);
        putIcon("sponsor", R.drawable.ic_menu_item_dashboard_sponsor, R.drawable.ic_menu_item_drawer_sponsor);
        putIcon("survey", R.drawable.ic_menu_item_dashboard_survey, R.drawable.ic_menu_item_drawer_survey);
        putIcon("url", R.drawable.ic_menu_item_dashboard_url, R.drawable.ic_menu_item_drawer_url);
        putIcon("video", R.drawable.ic_menu_item_dashboard_video, R.drawable.ic_menu_item_drawer_video);
        putIcon("voting", R.drawable.ic_menu_item_dashboard_voting, R.drawable.ic_menu_item_drawer_voting);
        putIcon("weather", R.drawable.ic_menu_item_dashboard_weather, R.drawable.ic_menu_item_drawer_weather);
    }

    /**
     * Prefixes the name with "icon_type_", the form the icon column holds, and puts the pair into
     * both maps so they always share the same keys; a name not listed above gives null from either
     * map.
     */
    private static void putIcon(String name, int dashboardResource, int drawerResource) {
        iconResources.put("icon_type_" + name, dashboardResource);
        iconDrawerResources.put("icon_type_" + name, drawerResource);
    }

    /**
     * Section type to the screen that shows it.
     */
    private static final HashMap<String, Class<?>> activities = new HashMap<>();

    static {
        // Several types share a screen, and similar names can differ: "gallery" opens
        // GalleryActivity2 while "photo_gallery" opens GalleryActivity.
        activities.put("home", HomeActivity.class);
        activities.put("agenda", AgendaListActivity.class);
        activities.put("speakers", SpeakersListActivity.class);
        activities.put("sponsors", SponsorsListActivity.class);
        activities.put("exhibitor", ExhibitorsListActivity.class);
        activities.put("attendees", AttendeeListActivity.class);
        activities.put("messages", MessagesThreadListActivity.class);
        activities.put("notifications", NotificationListActivity.class);
        activities.put("maps", MapsListActivity.class);
        activities.put("match", MatchActivity.class);
        activities.put("meetings_valreren", MeetingsValrerenActivity.class);
        activities.put("virtual_card", VirtualCardBeginActivity.class);
        activities.put("survey", SingleSurveyActivity.class);
        activities.put("documentation", DocumentListActivity.class);
        activities.put("generic_section", GenericItemListActivity.class);
        activities.put("generic_item", GenericItemSingleActivity.class);
        activities.put("info", SinglePageActivity.class);
        activities.put("all_events", AllEventsActivity.class);
        activities.put("comment_wall", CommentChannelActivity.class);
        activities.put("gallery", GalleryActivity2.class);
        activities.put("photo_gallery", GalleryActivity.class);
        activities.put("my_documents", AttendeeDocumentActivity.class);
        activities.put("social_media", SocialMediaListActivity.class);
        activities.put("communication", CommunicationActivity.class);
        activities.put("favourites", FavouriteListActivity.class);
        activities.put("link_item", LinkIndividualItemActivity.class);
        activities.put("qr", AccessControlActivity.class);
        activities.put(TYPE_VOTING_TRACK, VotingTrackActivity.class);
        // The spelling with a space is a second key for the same screen as "social_media", so
        // either value of type opens it.
        activities.put("social media", SocialMediaListActivity.class);
        activities.put("my_events", MyEventsActivity.class);
        activities.put("my_account", MyAccountActivity.class);
        activities.put("global_notifications", GlobalNotificationListActivity.class);
        activities.put("videos", VideoListActivity.class);
        activities.put("surveys", SurveyListActivity.class);
        activities.put("questions_to_speakers", QuestionsToSpeakersActivity.class);
        activities.put("gallery_comments", GalleryCommentsActivity.class);
        activities.put("fotofest", FotoFestActivity.class);
        activities.put("user_custom_property", UserCustomPropertyActivity.class);
        activities.put("register", RegisterActivity.class);
    }

    public Section() {
    }

    /**
     * Reads a section of the sync payload (snake_case keys; data and tags kept as JSON text).
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        // Each cast throws ClassCastException if getValue returns an object that is not a String.
        id = (String) BaseParser.getValue(map, "id");
        name = (String) BaseParser.getValue(map, "name");
        type = (String) BaseParser.getValue(map, "type");
        icon = (String) BaseParser.getValue(map, "icon");
        iconUrl = (String) BaseParser.getValue(map, "icon_url");
        empty_label = (String) BaseParser.getValue(map, "empty_label");
        position = BaseParser.getIntValue(map, "position");
        colored = BaseParser.getBoolean(map, "colored");
        sectionGroup = (String) BaseParser.getValue(map, "group");
        // Either key can mark the section private: {"private": false, "is_private": true} still
        // gives true.
        isPrivate = BaseParser.getBoolean(map, "private") || BaseParser.getBoolean(map, "is_private");
        data = BaseParser.getValueJson(map, "data");
        tags = BaseParser.getValueJson(map, "tags");
        // Without an event, appEventId keeps its current value.
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    /**
     * The screen of this section's type, or null when the app has none for it.
     */
    public Class<?> getActivityByType() {
        // A type with no entry gives null, for example "weather", which has an icon but no screen;
        // a null type gives null before any lookup.
        return type == null ? null : activities.get(type);
    }

    public boolean hasColored() {
        return colored;
    }

    public boolean hasIconUrl() {
        // A blank or whitespace-only URL counts as no URL.
        return iconUrl != null && iconUrl.trim().length() > 0;
    }

    public String getSectionGroup() {
        return sectionGroup;
    }

    /**
     * True when only logged users may open the section.
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Returns null only when data cannot be decoded; otherwise it returns a new PageData whose id
     * is null if data has no page_id.
     */
    public PageData getPageData() {
        Data sectionData = parseData();
        if (sectionData == null) {
            return null;
        }
        PageData pageData = new PageData();
        pageData.id = sectionData.pageId;
        return pageData;
    }

    /**
     * Returns the LinkItemData that Gson built from link_item, or null when data lacks that key or
     * cannot be decoded.
     */
    public LinkItemData getlinkItemData() {
        Data sectionData = parseData();
        return sectionData == null ? null : sectionData.linkItem;
    }

    /**
     * data may carry the item id as generic_item_id or as plain id (see Data); a new holder is
     * built on every call.
     */
    public GenericItemData getGenericItemData() {
        Data sectionData = parseData();
        if (sectionData == null) {
            return null;
        }
        GenericItemData genericItemData = new GenericItemData();
        genericItemData.id = sectionData.genericItemId;
        return genericItemData;
    }

    /**
     * Follows the same steps as getPageData, reading survey_id instead.
     */
    public SurveyData getSurveyData() {
        Data sectionData = parseData();
        if (sectionData == null) {
            return null;
        }
        SurveyData surveyData = new SurveyData();
        surveyData.id = sectionData.surveyId;
        return surveyData;
    }

    /**
     * The voting track the section opens, or null.
     */
    public VotingTrack getVotingTrackData() {
        // Also null when data decodes but has no voting_track key.
        Data sectionData = parseData();
        return sectionData == null ? null : sectionData.votingTrack;
    }

    /**
     * Builds a new Gson on every call and ignores unknown keys. Malformed text ends in a
     * JsonParseException (JsonSyntaxException is a subclass) and gives null, and the text "null"
     * also gives null.
     */
    private Data parseData() {
        if (data == null) {
            return null;
        }
        try {
            return new Gson().fromJson(data, Data.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The data JSON of the section.
     */
    private static class Data {
        /**
         * Every field is optional; a key absent from data leaves its field null.
         */
        @SerializedName("page_id")
        String pageId;
        @SerializedName("survey_id")
        String surveyId;
        /**
         * The alternate name lets {"id":"42"} fill genericItemId just as {"generic_item_id":"42"}
         * does.
         */
        @SerializedName(value = "generic_item_id", alternate = {"id"})
        String genericItemId;
        @SerializedName("link_item")
        LinkItemData linkItem;
        @SerializedName("voting_track")
        VotingTrack votingTrack;
    }

    /**
     * Hands BaseDocument the raw tags JSON text as stored.
     */
    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * The holders are Serializable like Section itself; since the typed getters build or decode a
     * new one on each call, changing a holder does not touch data.
     */
    public static class PageData implements Serializable {
        public String id;

        public String getPageId() {
            return id;
        }
    }

    /**
     * Filled by Gson directly from data.link_item, as {"subtype": ..., "id": ...}.
     */
    public static class LinkItemData implements Serializable {
        public String subtype;
        public String id;
    }

    public static class GenericItemData implements Serializable {
        public String id;
    }

    public static class SurveyData implements Serializable {
        public String id;

        public String getSurveyId() {
            return id;
        }
    }
}
