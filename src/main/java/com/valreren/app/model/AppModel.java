/*
 * Abstract base type with only an empty no-argument constructor.
 */
package com.valreren.app.model;

public abstract class AppModel {

    public AppModel() {

    }
}
