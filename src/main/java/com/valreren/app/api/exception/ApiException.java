package com.valreren.app.api.exception;

/**
 * Error of an API call. Unchecked, so tasks and helpers can let it through without throws
 * clauses. hasMessage tells whether the text came from the server (worth showing to the user) or
 * is a generic placeholder.
 */
public class ApiException extends RuntimeException {

    private final Boolean hasMessage;

    public ApiException(String message) {
        this(message, false);
    }

    public ApiException(String message, Boolean hasMessage) {
        super(message);
        this.hasMessage = hasMessage;
    }

    public boolean mustAlertUser() {
        return hasMessage != null && hasMessage;
    }
}
