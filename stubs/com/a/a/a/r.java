// Stand-in for the Azure Mobile Services client MobileServiceClient (obfuscated com.a.a.a.r): tables, custom APIs
// (invokeApi) and the logged-on user; every call is answered by the in-process stand-in server (Server) and called
// back on the main looper, as the real client does. The service URL (a setting of the app) is not called.
package com.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

public class r {
    private GsonBuilder gsonBuilder = createMobileServiceGsonBuilder();
    private ad user;

    public r(String url, String appKey, Context context) throws MalformedURLException {
    }

    /** createMobileServiceGsonBuilder(): dates as ISO-8601 UTC, as the service sends them */
    public static GsonBuilder createMobileServiceGsonBuilder() {
        return new GsonBuilder().registerTypeAdapter(Date.class, Server.DATE_ADAPTER);
    }

    /** setGsonBuilder */
    public void setGsonBuilder(GsonBuilder builder) { gsonBuilder = builder; }

    /** getGsonBuilder */
    public GsonBuilder getGsonBuilder() { return gsonBuilder; }

    /** getTable(name, class) */
    public <E> ab<E> getTable(String name, Class<E> clazz) { return new ab<>(this, name, clazz); }

    /** getCurrentUser */
    public ad getCurrentUser() { return user; }

    /** setCurrentUser */
    public void setCurrentUser(ad user) { this.user = user; }

    /** invokeApi(name, body, callback) */
    public void invokeApi(String api, JsonElement body, final c_2 callback) {
        JsonElement result = null;
        Exception error = null;
        try {
            result = Server.api(api, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), user);
        } catch (t e) {
            error = e;
        }
        final JsonElement res = result;
        final Exception err = error;
        post(() -> callback.onCompleted(res, err, new ar()));
    }

    /** invokeApi(name, callback) */
    public void invokeApi(String api, c_2 callback) { invokeApi(api, (JsonElement) null, callback); }

    /** invokeApi(name, httpMethod, query parameters, callback) */
    public void invokeApi(String api, String method, List<Pair<String, String>> parameters, c_2 callback) {
        JsonObject body = new JsonObject();
        for (Pair<String, String> p : parameters) body.addProperty(p.first, p.second);
        invokeApi(api, body, callback);
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
