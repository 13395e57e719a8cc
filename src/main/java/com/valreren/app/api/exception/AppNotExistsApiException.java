package com.valreren.app.api.exception;

/**
 * Thrown when the app code or name is not known to the server.
 */
public class AppNotExistsApiException extends ApiException {

    public AppNotExistsApiException(String message) {
        super(message);
    }

    public AppNotExistsApiException(String message, Boolean hasMessage) {
        super(message, hasMessage);
    }
}
