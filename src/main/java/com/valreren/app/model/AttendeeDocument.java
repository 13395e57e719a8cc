/*
 * Adapts a personal document to Openable: getUrl returns url as it is, and getSuffix puts a dot
 * before the extension, so "pdf" gives ".pdf".
 */
package com.valreren.app.model;

/**
 * A personal document of the logged attendee.
 */
public class AttendeeDocument implements Openable {

    public String id;
    public String name;
    public String url;
    public String extension;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getSuffix() {
        return "." + extension;
    }
}
