package com.valreren.app.event;

import com.valreren.app.activity.otherservices.OtherServiceBase;

/**
 * Posted on the bus when the login through another service succeeded.
 */
public class LoginOtherServiceEvent {

    private final OtherServiceBase otherService;

    public LoginOtherServiceEvent(OtherServiceBase otherService) {
        this.otherService = otherService;
    }

    public OtherServiceBase getOtherService() {
        return otherService;
    }
}
