package com.valreren.app.api.exception;

/**
 * Thrown when the server could not be reached.
 */
public class FailConnectException extends ApiException {

    public FailConnectException(String message) {
        super(message);
    }

    public FailConnectException(String message, Boolean hasMessage) {
        super(message, hasMessage);
    }
}
