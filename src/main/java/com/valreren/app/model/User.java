/*
 * Keeps the app user's session state and preferences in one object that serialize writes to JSON
 * with Gson and create reads back. Besides login and credential fields it holds the Attendee, a
 * map of tip identifiers already shown and a map of event ids already opened. Tip flags are stored
 * only when true, so an absent key and a removed key both read as not shown. Event ids work the
 * other way round: each reads as a first open until setFirstOpenEvent records it, and again after
 * clearFirstOpenEvent.
 */
package com.valreren.app.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class User {

    public static final String TIP_EDIT_ACCOUNT = "tip_edit_account";

    protected Attendee attendee = new Attendee();
    protected Boolean logged = false;

    protected String globalPassword;
    protected String username;
    protected String name;
    protected String password;
    protected Boolean isApplicationFistOpen = true;
    HashMap<String, Boolean> tipsShow = new HashMap<>();
    HashMap<String, Boolean> firstLoadEvents = new HashMap<>();
    boolean changedPasswordFirstLogging = false;

    public User()
    {

    }

    public void clearFirstOpenEvent(){
        firstLoadEvents.clear();
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public String getGlobalPassword() {
        return globalPassword;
    }

    public Boolean getIsApplicationFistOpen() {
        return isApplicationFistOpen;
    }

    public Boolean getLogged() {
        return logged;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasMatches()
    {
        // Both lists come from the attendee, which starts as a new Attendee but can be replaced by
        // setAttendee or by deserialization; a null attendee or list throws NullPointerException.
        ArrayList<String> matches = this.getAttendee().getMatchSearchIds();
        ArrayList<String> matches2 = this.getAttendee().getMatchOfferIds();
        return matches.size() > 0 || matches2.size() > 0;

    }

    public boolean hasTipShown(String identifier)
    {
        if(this.tipsShow.containsKey(identifier)){
            return this.tipsShow.get(identifier);
        }
        return false;
    }



    public boolean isAttendEvent(AppEvent event) {
        // Linear scan over the attendee's event ids that returns on the first id equal to the
        // event's id.
        for (String id : this.getAttendee().eventsToAssist) {
            if (id.equals(event.id)) {
                return true;
            }
        }
        return false;
    }
    public boolean isChangedPasswordFirstLogging() {
        return changedPasswordFirstLogging;
    }

    public boolean isFirstOpenEvent(AppEvent event) {
        // An event counts as first-open when its id has no entry or the entry is false; only
        // setFirstOpenEvent writes true and only clearFirstOpenEvent removes entries.
        return !firstLoadEvents.containsKey(event.id) || !firstLoadEvents.get(event.id);
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public void setChangedPasswordFirstLogging(boolean changedPasswordFirstLogging) {
        this.changedPasswordFirstLogging = changedPasswordFirstLogging;
    }

    public void setFirstOpenEvent(AppEvent event) {
        firstLoadEvents.put(event.id, true);
    }

    public void setGlobalPassword(String globalPassword) {
        this.globalPassword = globalPassword;
    }

    public void setIsApplicationFistOpen(Boolean isFistOpenApplication) {
        this.isApplicationFistOpen = isFistOpenApplication;
    }

    public void setLogged(Boolean logged) {
        this.logged = logged;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTipShow(String identifier, boolean show)
    {
        if(show){
            this.tipsShow.put(identifier, show);
        }else{
            if(this.tipsShow.containsKey(identifier)) {
                this.tipsShow.remove(identifier);
            }
        }

    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gson builds the object with the no-argument constructor, so fields absent from the JSON keep
     * their initial values, such as logged false and a fresh Attendee.
     */
    public static User create(String serialized) {
        return new Gson().fromJson(serialized, User.class);
    }
}
