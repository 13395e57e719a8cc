package com.valreren.app.manager;

import android.content.Context;

import java.util.HashMap;

/**
 * Remembers, per section type, the day and the tag chosen as list filters while the app runs.
 */
public class TagManager extends BaseManager {

    private final HashMap<String, Long> activeDays = new HashMap<>();
    private final HashMap<String, String> activeTags = new HashMap<>();

    public TagManager(Context context) {
        super(context);
    }

    public Long getActiveDay(String sectionType) {
        return activeDays.get(sectionType);
    }

    /**
     * A null day clears the choice.
     */
    public void setActiveDay(String sectionType, Long day) {
        if (day == null) {
            activeDays.remove(sectionType);
        } else {
            activeDays.put(sectionType, day);
        }
    }

    public String getActiveTag(String sectionType) {
        return activeTags.get(sectionType);
    }

    /**
     * A null tag clears the choice.
     */
    public void setActiveTag(String sectionType, String tagId) {
        if (tagId == null) {
            activeTags.remove(sectionType);
        } else {
            activeTags.put(sectionType, tagId);
        }
    }

    public void cleanTags() {
        activeTags.clear();
    }

    public void cleanDays() {
        activeDays.clear();
    }
}
