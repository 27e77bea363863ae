/*
 * Wraps one shared Gson instance in a singleton for converting between JSON text and objects.
 * convertJsonStringToList needs a full generic Type, such as one from a Gson TypeToken, because a
 * Class cannot carry the element type.
 */
package com.alrenor.live.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class UtilGson {
    private static final UtilGson INSTANCE = new UtilGson();
    private final Gson gson = new Gson();

    public static UtilGson getInstance() {
        return INSTANCE;
    }

    public <T> List<T> convertJsonStringToList(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String convertObjectToJsonString(Object object) {
        return gson.toJson(object);
    }

    public <T> T convertJsonStringToObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
