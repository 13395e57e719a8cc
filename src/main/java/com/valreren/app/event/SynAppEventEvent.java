package com.valreren.app.event;

import com.valreren.app.model.AppEvent;

/**
 * Result of an event synchronisation, also posted on the bus.
 */
public class SynAppEventEvent {

    private final AppEvent event;

    public SynAppEventEvent(AppEvent event) {
        this.event = event;
    }

    public AppEvent getEvent() {
        return event;
    }
}
