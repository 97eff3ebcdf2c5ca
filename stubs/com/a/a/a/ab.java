// Stand-in for the Azure Mobile Services client's MobileServiceTable (obfuscated com.a.a.a.ab): where(), execute, insert
// (an upsert by id, as the backend's insert script does), answered by the stand-in server on the main looper.
package com.a.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ab<E> {
    private final r client;
    private final String name;
    private final Class<E> clazz;

    ab(r client, String name, Class<E> clazz) {
        this.client = client;
        this.name = name;
        this.clazz = clazz;
    }

    /** where() */
    public y<az<E>> where() { return new y<>(this); }

    /** execute(): every row the user may read */
    public void execute(az<E> callback) { where().execute(callback); }

    /** insert(item, callback) */
    public void insert(E item, final ay<E> callback) {
        Gson gson = client.getGsonBuilder().create();
        E result = null;
        Exception error = null;
        try {
            JsonObject row = Server.upsert(name, gson.toJsonTree(item).getAsJsonObject(), client.getCurrentUser());
            result = gson.fromJson(row, clazz);
        } catch (t e) {
            error = e;
        }
        final E res = result;
        final Exception err = error;
        if (callback != null) r.post(() -> callback.onCompleted(res, err, new ar()));
    }

    void run(y<?> query, final az<E> callback) {
        Gson gson = client.getGsonBuilder().create();
        final List<E> list = new ArrayList<>();
        int[] total = new int[1];
        Exception error = null;
        try {
            for (JsonObject row : Server.query(name, query, client.getCurrentUser(), total)) list.add(gson.fromJson(row, clazz));
        } catch (t e) {
            error = e;
        }
        final Exception err = error;
        final int count = query.inlineCount ? total[0] : list.size();
        r.post(() -> callback.onCompleted(err == null ? list : null, count, err, new ar()));
    }
}
