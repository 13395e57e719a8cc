/*
 * Holds an error message string exposed only through a getter.
 */
package com.valreren.app.next.api.entities;

public class Error {

    private String message;

    public String getMessage() {
        return message;
    }
}
