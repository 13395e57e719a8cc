package com.valreren.app.api.exception;

/**
 * Thrown when the network is behind a captive portal (walled garden).
 */
public class ApiGardenWalletException extends ApiException {

    public ApiGardenWalletException(String message) {
        super(message);
    }

    public ApiGardenWalletException(String message, Boolean hasMessage) {
        super(message, hasMessage);
    }
}
