/*
 * Parses JSON date strings in the pattern yyyy-MM-dd HH:mm:ss into Date values, in the device's
 * default time zone.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 把 "yyyy-MM-dd HH:mm:ss" 文本读成 Date */
public class DateGsonAdapter implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // A new formatter per call shares no state between threads, and Locale.US keeps
            // parsing independent of the device language.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
