package com.valreren.app.next.sso.response;

/**
 * One single sign-on option of the public app config (element of sso_configs): the button texts,
 * the page that starts the sign-in and the URL prefix the provider redirects to when done.
 */
public class SsoConfig {

    private String title;
    private String subtitle;
    private String login_url;
    private String redirect_url;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLoginUrl() {
        return login_url;
    }

    public String getRedirectUrl() {
        return redirect_url;
    }
}
