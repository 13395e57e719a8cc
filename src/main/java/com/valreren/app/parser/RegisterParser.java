/*
 * Builds an Attendee from the data section's attendee object, but only when the data code is
 * absent or equal to 1; otherwise getAttendee returns null.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

public class RegisterParser extends BaseParser {
    Attendee attendee;

    public RegisterParser(String json) {
        super(json);
    }

    @Override
    protected void parseData(Object map) {
        if (this.statusData.code == null || 
        this.statusData.code == 1) {
            attendee = new Attendee();
            attendee.parseFromLinkedTreeMap((LinkedTreeMap) getValue(map, "attendee"));
        }

    }
    @Override
    protected void parseContent(Object map){
        
    }

    public Attendee getAttendee() {
        return attendee;
    }
}
