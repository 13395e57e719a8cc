package com.valreren.app.model;

import com.valreren.app.repository.Tag2EntityInterface;
import com.j256.ormlite.field.DatabaseField;

/**
 * The columns of every Tag2* link table: one Tag2 (tagId) on one item (itemId) of an event.
 */
public abstract class Tag2Link implements Tag2EntityInterface {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public String tagId;
    @DatabaseField
    public String itemId;
    @DatabaseField
    public String appEventId;

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setAppEventId(String appEventId) {
        this.appEventId = appEventId;
    }

    @Override
    public String getTagId() {
        return tagId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }
}
