/*
 * Turns a JSON response into a Gson map and reads the status code and the optional data code. Only
 * when the status code is 200 does it pass the content, metadata and data sections to overridable
 * hooks, in that order. The static helpers read typed values either from Gson maps, where numbers
 * arrive as Double and objects as LinkedTreeMap, or from Android cursor columns.
 */
package com.valreren.app.parser;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.Map;

public class BaseParser {

    public Status status = new Status();
    public Data statusData = new Data();
    protected String json;
    protected Map map;
    protected static Gson gson = new Gson();

    public BaseParser(String json) {
       this.json = json;
   }
    /**
     * Must be called after construction. The status object is required, and its numeric code is
     * rounded from the Double that Gson produces, so 200.0 becomes 200.
     */
    public void parser() {
        map = gson.fromJson(json, Map.class);
         Object status = map.get("status");
         this.status.code = (int)Math.round((Double)getValue(status, "code"));
         this.status.message = (String)getValue(status, "message"); 
         Object sStatusData  = map.get("data");
        if (sStatusData!=null) {
        	// If the data object has no code, the Double cast yields null and unboxing it throws
        	// NullPointerException. Catching that exception leaves statusData.code null, which
        	// subclasses read as having no data code.
        	try{
	         this.statusData.code = (int)Math.round((Double) getValue(sStatusData, "code"));
        	}catch (NullPointerException e){
        		this.statusData.code=null;
        	}
        }
         
        if (this.status.code == 200) {
            parseContent(map.get("content"));
            parseMetadata(map.get("metadata"));
            parseData(map.get("data"));
        }
   }
    protected void parseContent(Object map){
        
    }
    protected void parseData(Object map){
        
    }
    protected void parseMetadata(Object map){
        
    }
    public class Data {
        public Integer code;
    }
    public static Boolean getBoolean(LinkedTreeMap<String, Object> map, String key) {
        Boolean value = (Boolean) getValue(map,key);
        return (value != null) ? value : false;
    }
    public static Boolean normalizeData(Boolean value){
    	return (value != null) ? value : false;
    }
    public static Boolean getBoolean(android.database.Cursor cursor, String key) {
        return Boolean.parseBoolean(getString(cursor, key));
    }
    public static Date getDateValue(LinkedTreeMap<String, Object> map, String key) {
        Object datd = getValue(map,key);
        if (datd == null) return null;
        // Values are in seconds as a Double, so 1.5 becomes 1500 milliseconds after rounding; the
        // cursor overload below reads the column as milliseconds already.
        double milliseconds = (Double) datd * 1000;
        Date date = new Date(Math.round(milliseconds));
        return date;
    }
    public static Date getDateValue(android.database.Cursor cursor, String key) {
        Date date = new Date(cursor.getLong(cursor.getColumnIndex(key)));
        return date;
    }
    public static Double getDoubleValue(Object map, String key) {
        return (Double)getValue(map, key);
    }
    public static Integer getIntValue(Object map, String key) {
        Object value = getValue(map,key);
        if (value == null) return null;
        // Also accepts numbers sent as text; a numeric value is rounded, so 2.6 gives 3.
        if(value instanceof String)
        	return new Integer((String) value);
		
        return (int)Math.round((Double) value);
    }
    public static Integer getIntValue(android.database.Cursor cursor, String key) {
    	String value = getString(cursor,key);
    	if(value == null)
    		return null;
    	else    		
    		return new Integer(value);
    }
    /**
     * The cast means map must be a LinkedTreeMap from Gson parsing; a missing key returns null.
     */
    public static Object getValue(Object map, String key) {

        Object tmpMap = ((LinkedTreeMap)map).get(key);
        return tmpMap;
    }
    public static String getString(android.database.Cursor cursor, String key) {
        return cursor.getString(cursor.getColumnIndex(key));
    }
    /**
     * Serializes the nested value back to JSON text, so a missing key gives the string "null".
     */
    public static String getValueJson(Map map, String key) {

        Object tmpMap = getValue(map,key);
        String stringJson = gson.toJson(tmpMap);
        return stringJson;
    }

    public static String getValueJson(android.database.Cursor cursor, String key) {
        return cursor.getString(cursor.getColumnIndex(key));

    }
}
