/*
 * Builds an Attendee from the data section's attendee object whenever the status code is 200,
 * whatever the data code; until then getAttendee returns null.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

public class SynProfileParser extends BaseParser {
   Attendee attendee;
    public SynProfileParser(String json) {
        super(json);
    }

    @Override
    protected void parseData(Object map) {
        attendee = new Attendee();
        attendee.parseFromLinkedTreeMap((LinkedTreeMap) getValue(map,"attendee"));

    }
    @Override
    protected void parseContent(Object map){
        
    }

    public Attendee getAttendee() {
        return attendee;
    }
}
