package com.valreren.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valreren.app.R;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sections of the current event, the fake sections of multi-event apps (my events, all events,
 * global notifications, my account) and the start of a section's activity.
 */
public class SectionManager extends BaseManager {

    public static final String SECTION_ID = "section_id";
    public static final String SECTION_TYPE = "section_type";

    public static final String GROUP_DEFAULT = "default";
    public static final String GROUP_GLOBAL = "global";

    public static final String TYPE_MY_EVENTS = "my_events";
    public static final String TYPE_ALL_EVENTS = "all_events";
    public static final String TYPE_GLOBAL_NOTIFICATIONS = "global_notifications";
    public static final String TYPE_MY_ACCOUNT = "my_account";

    public SectionManager(Context context) {
        super(context);
    }

    private List<Section> getEventSections() {
        List<Section> sections = new ArrayList<>();
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (appEvent != null) {
            sections.addAll((List<Section>) valrerenContext.getDatabaseManager().getSectionRepository().getAll(appEvent.id));
        }
        return sections;
    }

    /**
     * Sections of the current event (none without event) plus the fake ones, so a screen opened
     * for a fake section (global notifications, my account...) finds it by id.
     */
    public List<Section> getAllSections() {
        List<Section> sections = getEventSections();
        sections.addAll(getMultieventFakeSections());
        return sections;
    }

    public List<Section> getAllDashBoardSections() {
        return getEventSections();
    }

    public Collection<Section> getMultieventFakeSections() {
        List<Section> sections = new ArrayList<>();
        sections.add(getMyEventsSection());
        sections.add(getAllEventsSection());
        sections.add(getGlobalNotificationsSection());
        sections.add(getMyAccountSection());
        return sections;
    }

    private Section fakeSection(String type, String icon, int nameRes, int position) {
        Section section = new Section();
        section.id = type;
        section.type = type;
        section.icon = "icon_type_" + icon;
        section.name = context.getString(nameRes);
        section.position = position;
        section.sectionGroup = GROUP_GLOBAL;
        return section;
    }

    public Section getMyEventsSection() {
        return fakeSection(TYPE_MY_EVENTS, "my_events", R.string.my_events, 1000);
    }

    public Section getAllEventsSection() {
        return fakeSection(TYPE_ALL_EVENTS, "all_events", R.string.all_events, 1001);
    }

    public Section getGlobalNotificationsSection() {
        return fakeSection(TYPE_GLOBAL_NOTIFICATIONS, "notifications", R.string.notifications, 1002);
    }

    public Section getMyAccountSection() {
        return fakeSection(TYPE_MY_ACCOUNT, "my_account", R.string.my_account, 1003);
    }

    /**
     * The attendees section of the current event, or null when it has none.
     */
    public Section getAttendeeSection() {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (appEvent == null) {
            return null;
        }
        return valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", appEvent.id);
    }

    /**
     * Name of the current event's section of that type; the type itself when the event has none.
     */
    public String getTitleByType(String type) {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        Section section = appEvent == null ? null : valrerenContext.getDatabaseManager().getSectionRepository().findOneByType(type, appEvent.id);
        return section != null ? section.name : type;
    }

    /**
     * Drawer group title: the current event's name for the event sections, the app's title for
     * the global ones.
     */
    public String getSectionHeaderTitle(String groupKey) {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (GROUP_DEFAULT.equals(groupKey) && appEvent != null) {
            return appEvent.name;
        }
        if (valrerenContext.getApp() != null) {
            return valrerenContext.getApp().title;
        }
        return "";
    }

    /**
     * Badge count of a section: unread notifications, unread messages or unread comments.
     */
    public int getNbItemsPending(Section section, AppEvent appEvent) {
        if (section == null || section.type == null || appEvent == null) {
            return 0;
        }
        DatabaseManager databaseManager = valrerenContext.getDatabaseManager();
        switch (section.type) {
            case "notifications":
                return valrerenContext.getNotificationManager().getNotificationsNotReadNb();
            case "messages":
                return new MessageThreadManager(context, databaseManager.getMessageThreadRepository(), databaseManager.getMessageRepository()).getMessagesNotReadNb();
            case "comment_wall":
                return valrerenContext.getAppPref().getNbUnreadComments();
            default:
                return 0;
        }
    }

    public Intent getIntentForSection(Section section, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(SECTION_ID, section.id);
        intent.putExtra(SECTION_TYPE, section.type);
        return intent;
    }

    public void startActivitySection(Activity activity, Section section) {
        Class<?> activityClass = section.getActivityByType();
        if (activityClass == null) {
            return;
        }
        // A list section whose items are grouped in categories opens the category chooser first.
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (appEvent != null && ValrerenListActivity.class.isAssignableFrom(activityClass)
                && !valrerenContext.getDatabaseManager().getCategoryRepository().getCategoriesBySection(appEvent, section).isEmpty()) {
            activityClass = GroupInCategoriesActivity.class;
        }
        Intent intent = getIntentForSection(section, activityClass);
        intent.setClass(activity, activityClass);
        activity.startActivity(intent);
    }
}
