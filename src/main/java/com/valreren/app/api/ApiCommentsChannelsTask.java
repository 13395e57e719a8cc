/*
 * Posts to the event's comment channels endpoint and maps the returned JSON directly onto
 * ChannelResponse with Gson, with no parsing step of its own.
 */
package com.valreren.app.api;

import com.google.gson.Gson;
import com.valreren.app.api.fragment.ApiTaskFragment;

import java.util.ArrayList;

/**
 * Task 38: the comment channels (threads) of an event, with their unread counts.
 */
public class ApiCommentsChannelsTask extends ApiTask {

    private final String appEventId;

    public ApiCommentsChannelsTask(ApiTaskFragment apiTaskFragment, String appEventId) {
        super(apiTaskFragment);
        this.appEventId = appEventId;
    }

    @Override
    protected Object doAction() {
        // The event id is URL-encoded into the path with enc, and no form parameters are passed.
        String json = post("/api/comment/" + enc(appEventId) + "/channels", null);
        return new Gson().fromJson(json, ChannelResponse.class);
    }

    @Override
    protected Integer getAction() {
        return 38;
    }

    public static class ChannelResponse {
        /**
         * Initialised to an empty list, so when the JSON has no content field Gson leaves this
         * default and callers get an empty list, not null.
         */
        public ArrayList<Channel> content = new ArrayList<>();

        public static class Channel {
            public String id;
            public String title;
            /**
             * A primitive int, so it stays 0 when the field is absent.
             */
            public int unread;
            public String image;
        }
    }
}
