/*
 * Keeps the app configuration as one Config object, stored as a single JSON string under the "App"
 * key of a private preferences file wrapped in ObscuredSharedPreferences. The constructor loads
 * that string if one exists, and Gson converts between the JSON and the Config tree. Setters
 * change only the in-memory object, so callers must call save() afterwards to persist them.
 */
package com.valreren.app.application.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.content.ObscuredSharedPreferences;
import com.google.gson.Gson;

public class AppPreferences {
    public static final String PREFERENCES_APP_KEY = "App";
    SharedPreferences appPreferences;

    public static final String APP_PREFERENCES = "com.valreren.app.APP_PREFERENCES";

    public Config config = new Config();

    public String getApiUrl() {
        return this.config.global.apiURL;
    }

    /**
     * Plain concatenation with no separator handling: base "a/" and suffix "b" give "a/b", and a
     * null base gives "nullb".
     */
    public String getApiUrl(String suffix) {
        return this.getApiUrl() + suffix;
    }

    public AppPreferences(Context context) {
        appPreferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(APP_PREFERENCES, context.MODE_PRIVATE));
        String json = appPreferences.getString(PREFERENCES_APP_KEY, null);
        // A null string means nothing was saved yet, so the default Config from the field
        // initializer stays in place.
        if (null != json) this.init(json);
    }

    public Long getLastCommentCheck() {
        // Both branches yield the same field, so this returns null whenever no check time was
        // recorded.
        return this.config.global.lastCommentCheck != null ?
                this.config.global.lastCommentCheck :
                null;
    }

    public int getNbUnreadComments() {
        // Null maps to 0 so that unboxing to int cannot throw.
        return this.config.global.nbUnreadComments != null ?
                this.config.global.nbUnreadComments :
                0;
    }

    public void init(String jsonConfig) {
        Gson gson = new Gson();
        // Replaces the whole Config with the parsed one and does not merge it with the current
        // values.
        this.config = gson.fromJson(jsonConfig, Config.class);
    }

    public void reset() {
        this.config = new Config();
        this.save();
    }

    /**
     * Writes the full Config every time; apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public void save() {
        SharedPreferences.Editor editor = this.appPreferences.edit();
        editor.putString(PREFERENCES_APP_KEY, this.serialize());
        editor.apply();
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this.config);
    }

    /**
     * Changes memory only; call save() to keep the value.
     */
    public void setLastCheckComments(long lastCheckComments) {
        this.config.global.lastCommentCheck = lastCheckComments;
    }

    public void setNbUnreadComments(int value) {
        this.config.global.nbUnreadComments = value;
    }

    public class Config {
        public boolean installed = false;
        public Global global = new Global();
        public Integer databaseVersion;
        public PrivateAppConfig privateConfig;

        public String theme_dashboard_icons_color;
        public String theme_ui_color;
        public String final_color_8;
        public String theme_menu_background_color;
        public String theme_menu_text_color;
        public String theme_menu_selected_color;
        public String theme_menu_separators_color;
        public String theme_icons_background_color;
        public String theme_icons_text_color;
        public String theme_icon_separator_color;
        public String list_header_hour_background;

        public class Global {
            public String defaultLaguage;
            public String gcmKey;
            public String apiURL;
            public Boolean debug;
            public Integer nbUnreadComments = 0;
            public Long lastCommentCheck = null;

            public String type_login;
            public boolean show_logged_filter_in_attendee;
            public boolean ask_for_event_code_on_launch;
            public boolean my_agenda_enabled;
            public boolean add_favorite_in_listings;
        }
    }
}
