/*
 * Reads the logged user's attendee profile from the server again and stores it on the saved user.
 * The global access token is posted as a form parameter, and SynProfileParser turns the response
 * into an Attendee. The user is then saved with that Attendee, which is also the task's result.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reads the logged user's attendee profile again (POST {api}/api/attendee/profile) and stores it
 * in the user.
 */
public class ApiAttendeeProfileTask extends ApiTask {

    public ApiAttendeeProfileTask(ApiTaskListener listener) {
        super(listener, "task_attendee_profile");
    }

    @Override
    protected Object doAction() {
        valrerenContext.getApiManager().checkConnection();
        OAuth2Client client = getClient();
        Token token = client.getGlobalAccessToken();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", token.getAccessToken()));
        // The token goes in the form body as the access_token field, and the raw response is
        // handed straight to the parser.
        SynProfileParser parser = new SynProfileParser(token.postResource(client, token, apiUrl("/api/attendee/profile"), params));
        parser.parser();
        Attendee attendee = parser.getAttendee();
        User user = valrerenContext.getUserManager().getUser();
        // Fetching, changing and saving the user in this order makes the new attendee replace the
        // old one in the stored user.
        user.setAttendee(attendee);
        valrerenContext.getUserManager().saveUser(user);
        return attendee;
    }

    @Override
    protected Integer getAction() {
        return null;
    }
}
