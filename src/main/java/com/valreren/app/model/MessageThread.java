/*
 * Keeps a message thread as a database row, with Gson reading the snake_case API keys through
 * SerializedName. messages has no DatabaseField, so it is not stored in the table and exists only
 * in memory after a Gson read.
 */
package com.valreren.app.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A thread of private messages with another attendee; length is the number of messages, which
 * tells when new ones arrived.
 */
@DatabaseTable
public class MessageThread {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @SerializedName("is_read")
    @DatabaseField
    public boolean isRead;
    @DatabaseField
    public Integer length;
    @DatabaseField
    public String subject;
    @SerializedName("attendee_id")
    @DatabaseField
    public String attendeeId;
    @SerializedName("attendee_name")
    @DatabaseField
    public String attendeeName;
    @SerializedName("last_message_date")
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date lastMessageDate;

    public ArrayList<Message> messages = new ArrayList<>();

    public MessageThread() {
    }

    public List<Message> getMessages() {
        // A JSON null can leave messages null; the empty list returned then is new and not stored,
        // so adding to it leaves the thread unchanged.
        return messages != null ? messages : new ArrayList<Message>();
    }
}
