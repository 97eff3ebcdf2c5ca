// Stand-in for the Azure Mobile Services client MobileServiceClient: tables, custom APIs
// (invokeApi) and the logged-on user; every call is answered by the in-process stand-in server (Server) and called
// back on the main looper, as the real client does. The service URL (a setting of the app) is not called.
package com.microsoft.windowsazure.mobileservices;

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

public class MobileServiceClient {
    private GsonBuilder gsonBuilder = createMobileServiceGsonBuilder();
    private MobileServiceUser user;

    /**
     * Ignores all arguments; the real client throws on a malformed url.
     */
    public MobileServiceClient(String url, String appKey, Context context) throws MalformedURLException {
    }

    /** Dates as ISO-8601 UTC, as the service sends them */
    public static GsonBuilder createMobileServiceGsonBuilder() {
        return new GsonBuilder().registerTypeAdapter(Date.class, Server.DATE_ADAPTER);
    }

    public void setGsonBuilder(GsonBuilder builder) { gsonBuilder = builder; }

    public GsonBuilder getGsonBuilder() { return gsonBuilder; }

    public <E> MobileServiceTable<E> getTable(String name, Class<E> clazz) { return new MobileServiceTable<>(this, name, clazz); }

    public MobileServiceUser getCurrentUser() { return user; }

    public void setCurrentUser(MobileServiceUser user) { this.user = user; }

    public void invokeApi(String api, JsonElement body, final ApiJsonOperationCallback callback) {
        JsonElement result = null;
        Exception error = null;
        try {
            result = Server.api(api, body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), user);
        } catch (MobileServiceException e) {
            error = e;
        }
        final JsonElement res = result;
        final Exception err = error;
        post(() -> callback.onCompleted(res, err, new ServiceFilterResponse()));
    }

    public void invokeApi(String api, ApiJsonOperationCallback callback) { invokeApi(api, (JsonElement) null, callback); }

    /**
     * Ignores method and sends parameters as a body, not a query string.
     */
    public void invokeApi(String api, String method, List<Pair<String, String>> parameters, ApiJsonOperationCallback callback) {
        JsonObject body = new JsonObject();
        for (Pair<String, String> p : parameters) body.addProperty(p.first, p.second);
        invokeApi(api, body, callback);
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
