package com.valreren.app.repository;

/**
 * A row of a Tag2* link table: one tag on one item.
 */
public interface Tag2EntityInterface {
    String getItemId();

    String getTagId();
}
