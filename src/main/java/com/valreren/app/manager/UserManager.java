/*
 * Caches one User for the active app. It reads the user lazily from obscured private preferences
 * and writes it back as a serialized string under a per-app key. saveUser and deleteUser update
 * the cache and the store together, so getUser afterwards reflects the change.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.model.User;

/**
 * Keeps the user of the active app, persisted as one JSON string per app in obscured preferences.
 */
public class UserManager extends BaseManager {

    public static final String USER_PREFERENCES = "com.valreren.app.manager.USER_MANAGER";
    public static final String PREFERENCES_USER_PREFIX = "USER_";

    SharedPreferences preferences;
    User user = null;
    String key;

    public UserManager(Context context) {
        super(context);
        this.preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE));
        // The key is fixed when the manager is built. If the active app changes later, this
        // instance keeps using the earlier app's user key.
        this.key = PREFERENCES_USER_PREFIX + valrerenContext.appActive();
    }

    /**
     * The stored user, or a new logged-out one when nothing is stored.
     */
    public User getUser() {
        // Only the first call, or the first call after deleteUser, reads the preferences. Later
        // calls return the cached object.
        if (this.user == null) {
            String serialized = this.preferences.getString(this.key, null);
            if (serialized != null) {
                this.user = User.create(serialized);
            }
            // Covers both nothing stored and User.create returning null for the stored string.
            // Either way a fresh User is cached and returned, so getUser never returns null.
            if (this.user == null) {
                this.user = new User();
            }
        }
        return this.user;
    }

    public void saveUser(User user) {
        this.user = user;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(this.key, user.serialize());
        editor.apply();
    }

    public void deleteUser() {
        // Clearing the cache forces the next getUser to read the store again, rather than
        // returning the deleted user.
        this.user = null;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(this.key, null);
        editor.apply();
    }
}
