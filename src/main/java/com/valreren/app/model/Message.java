package com.valreren.app.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A private message of a thread (read by Gson from the messages API; the reader sets threadId
 * to the id of the thread that holds it).
 */
@DatabaseTable
public class Message {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @SerializedName("thread_id")
    @DatabaseField
    public String threadId;
    @DatabaseField
    public String body;
    @SerializedName("author_name")
    @DatabaseField
    public String authorName;
    @SerializedName(value = "created_at", alternate = {"date"})
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date createdAt;

    public Message() {
    }
}
