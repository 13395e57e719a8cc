package com.valreren.app.event;

import com.valreren.app.model.AppEvent;

/**
 * Result of an event lookup (redeem code, event info or download code check): the event found and
 * the code that was sent, if any.
 */
public class EventInfoEvent {

    private final AppEvent event;
    private final String redeemCode;

    public EventInfoEvent(AppEvent event, String redeemCode) {
        this.event = event;
        this.redeemCode = redeemCode;
    }

    public AppEvent getEvent() {
        return event;
    }

    public String getRedeemCode() {
        return redeemCode;
    }
}
