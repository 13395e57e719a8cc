package com.valreren.app.api.exception;

/**
 * Thrown when no access token could be obtained; posted on the bus so the session ends.
 */
public class RetrieveAccessTokenException extends ApiException {

    public RetrieveAccessTokenException(String message) {
        super(message);
    }

    public RetrieveAccessTokenException(String message, Boolean hasMessage) {
        super(message, hasMessage);
    }
}
