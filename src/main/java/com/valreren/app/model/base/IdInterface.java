package com.valreren.app.model.base;

/**
 * Anything a list can hand back by its id.
 */
public interface IdInterface {
    String getId();
}
