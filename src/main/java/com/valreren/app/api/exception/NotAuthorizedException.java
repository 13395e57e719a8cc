package com.valreren.app.api.exception;

/**
 * Thrown when the server refused the access token (HTTP 401); posted on the bus so the session ends.
 */
public class NotAuthorizedException extends ApiException {

    public NotAuthorizedException(String message) {
        super(message);
    }

    public NotAuthorizedException(String message, Boolean hasMessage) {
        super(message, hasMessage);
    }
}
