/*
 * Turns a JSON array into a typed list by parsing each element with Gson.
 */
package com.sydemex.petrometer.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array of the cloud service into a list of items.
 */
public final class JsonListParser {
    private JsonListParser() {}

    public static <T> List<T> parseList(JsonElement array, Gson gson, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // A null or non-array element gives an empty list, not an error.
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : array.getAsJsonArray()) {
                try {
                    list.add(gson.fromJson(item, clazz));
                } catch (JsonSyntaxException e) {
                    Log.e("parse list", "invalid json context");
                }
            }
        }
        return list;
    }
}
