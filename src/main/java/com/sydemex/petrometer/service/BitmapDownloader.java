/*
 * Fetches one picture off the UI thread and reports it to a callback on the UI thread. Without a
 * cache folder, the bitmap is decoded straight from the URL stream. With one, the folder is
 * created if needed, the picture is downloaded to a file there, and that file is decoded. Any
 * exception is kept in error and passed to the callback together with the result.
 */
package com.sydemex.petrometer.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture; with a cache folder, keeps it there under {@link CacheKeys#fromUrl}.
 */
public class BitmapDownloader extends AsyncTask<String, Void, Bitmap> {

    public interface BitmapCallback {
        void onComplete(boolean success, Bitmap bitmap, Exception exception);
    }

    private final String cacheDir;
    private final BitmapCallback callback;
    private Exception error;

    public BitmapDownloader(String cacheDir, BitmapCallback callback) {
        this.cacheDir = cacheDir;
        this.callback = callback;
    }

    public BitmapDownloader(BitmapCallback callback) {
        this(null, callback);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only urls[0] is used, and any further URLs are ignored.
            if (cacheDir == null) {
                try (InputStream in = new URL(urls[0]).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            new File(cacheDir).mkdirs();
            String path = cacheDir + "/" + CacheKeys.fromUrl(urls[0]);
            if (ServiceUtil.downloadPicture(path, urls[0])) {
                return BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Success means a bitmap was decoded. An undecodable picture gives false with a null
        // exception.
        callback.onComplete(bitmap != null, bitmap, error);
    }
}
