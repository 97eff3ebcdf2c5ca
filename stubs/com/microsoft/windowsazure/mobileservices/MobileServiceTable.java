// Stand-in for the Azure Mobile Services client's MobileServiceTable: where(), execute, insert
// (an upsert by id, as the backend's insert script does), answered by the stand-in server on the main looper.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MobileServiceTable<E> {
    private final MobileServiceClient client;
    private final String name;
    private final Class<E> clazz;

    MobileServiceTable(MobileServiceClient client, String name, Class<E> clazz) {
        this.client = client;
        this.name = name;
        this.clazz = clazz;
    }

    public MobileServiceQuery<TableQueryCallback<E>> where() { return new MobileServiceQuery<>(this); }

    /** Every row the user may read */
    public void execute(TableQueryCallback<E> callback) { where().execute(callback); }

    /**
     * Here and in run, Server is called on the caller's thread and only the callback is posted to
     * the main looper; the real client does its HTTP request off the calling thread.
     */
    public void insert(E item, final TableOperationCallback<E> callback) {
        Gson gson = client.getGsonBuilder().create();
        E result = null;
        Exception error = null;
        try {
            JsonObject row = Server.upsert(name, gson.toJsonTree(item).getAsJsonObject(), client.getCurrentUser());
            result = gson.fromJson(row, clazz);
        } catch (MobileServiceException e) {
            error = e;
        }
        final E res = result;
        final Exception err = error;
        if (callback != null) MobileServiceClient.post(() -> callback.onCompleted(res, err, new ServiceFilterResponse()));
    }

    void run(MobileServiceQuery<?> query, final TableQueryCallback<E> callback) {
        Gson gson = client.getGsonBuilder().create();
        final List<E> list = new ArrayList<>();
        int[] total = new int[1];
        Exception error = null;
        try {
            for (JsonObject row : Server.query(name, query, client.getCurrentUser(), total)) list.add(gson.fromJson(row, clazz));
        } catch (MobileServiceException e) {
            error = e;
        }
        final Exception err = error;
        final int count = query.inlineCount ? total[0] : list.size();
        MobileServiceClient.post(() -> callback.onCompleted(err == null ? list : null, count, err, new ServiceFilterResponse()));
    }
}
