/*
 * Converts between Date and the cloud's timestamp text, such as "1970-01-01T00:00:00.000Z" for the
 * epoch. The pattern always has milliseconds and a literal 'Z', and it is evaluated in UTC. Text
 * without both of these fails to parse and is rethrown as JsonParseException.
 */
package com.sydemex.petrometer.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the cloud service's JSON: ISO-8601 in UTC.
 */
public class DateJsonAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * A new formatter per call keeps threads from sharing one SimpleDateFormat, which is not
     * thread-safe. Locale.US keeps the digits ASCII.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String formatDate(Date date) {
        return format().format(date);
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(formatDate(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return format().parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
