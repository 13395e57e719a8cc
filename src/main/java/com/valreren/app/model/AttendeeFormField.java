package com.valreren.app.model;

/**
 * One field of the attendee profile form, as the app configures it (JSON keys field_name, title,
 * required).
 */
public class AttendeeFormField {

    public String field_name;
    public String title;
    public boolean required;
}
