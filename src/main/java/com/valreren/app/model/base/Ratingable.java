package com.valreren.app.model.base;

/**
 * Items the attendee can rate: the id and the object type sent with the rating.
 */
public interface Ratingable {
    String getRatinableId();

    String getRatingableObjectType();
}
