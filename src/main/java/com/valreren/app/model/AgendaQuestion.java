package com.valreren.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A question sent to the speakers of an agenda item, with its votes.
 */
public class AgendaQuestion implements Serializable {

    public String id;
    public String agendaId;
    public String body;
    public String fullName;
    public Speaker speaker;
    public Date createdAt;
    public Integer voteNum;

    public AgendaQuestion() {
    }
}
