/*
 * Read-only holder for one url string, exposed through getUrl.
 */
package com.valreren.app.next.fotofest;

public class LoginUrlResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
