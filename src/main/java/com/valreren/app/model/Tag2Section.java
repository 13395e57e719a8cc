package com.valreren.app.model;

import com.valreren.app.repository.Tag2EntityInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a Tag2 (tagId) to a Section (itemId) of an event.
 */
@DatabaseTable
public class Tag2Section implements Tag2EntityInterface {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public String tagId;
    @DatabaseField
    public String itemId;
    @DatabaseField
    public String appEventId;

    public Tag2Section() {
    }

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
