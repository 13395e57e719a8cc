package com.valreren.app.parser.gson.data;

import com.google.gson.JsonElement;

/**
 * A survey as the API sends it, read with Gson (dates in Unix seconds; agenda and questions kept
 * as JSON).
 */
public class Survey {
    public String id;
    public String name;
    public String description;
    public String end_message;
    public long date_from;
    public long date_to;
    public JsonElement agenda;
    public Integer position;
    public JsonElement questions;
}
