package com.valreren.app.parser;

/**
 * The "status" object of the legacy API envelope: {"code": 200, "message": "..."}.
 */
public class Status {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
