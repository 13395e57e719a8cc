package com.valreren.app.next.response;

import com.valreren.app.parser.Status;

/**
 * Answer of the legacy API that only carries {"status": {"code", "message"}}.
 */
public class StatusResponse implements ResponseInterface {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
