/*
 * Presents one comment as a list row, exposing its text, author name, a relative date, a floor
 * number from the row position and the author's picture. The picture is loaded lazily. The first
 * getter call returns null and starts a background read of a cached file, falling back to a
 * download or a bundled default. The result is announced through "userPicture", so the binding
 * reads the getter again.
 */
package com.sydemex.petrometer.viewmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.PostComment;
import com.sydemex.petrometer.service.BitmapDownloader;
import com.sydemex.petrometer.service.ServiceUtil;

import java.io.FileNotFoundException;

public class PostViewModel2 extends AbstractPresentationModel implements ItemPresentationModel<PostComment> {

    private PostComment post;
    private Bitmap userPicture;
    private int floor;
    @Override
    public void updateData(int position, PostComment item) {
        this.post = item;
        // Positions start at zero, so the first row shows floor 1.
        this.floor = position + 1;
        // A recycled row drops the old picture, so the next getter call loads the one for the new
        // comment.
        userPicture = null;
    }

    public String getComment(){
        return post.comment;
    }
    public String getDateString() {
        return ServiceUtil.formatRelativeDate(this.post.commentDate);
    }

    /**
     * Position 4, for example, gives "5" followed by the fixed suffix.
     */
    public String getFloor() { return String.valueOf(this.floor) + "楼"; }
    public String getUserName() {
        return this.post.displayName;
    }

    // first tries to load from the session cache, if it does not exist then downloads it
    public Bitmap getUserPicture() {
        // Each call made while the picture is still null starts another load, and the call itself
        // returns the current null.
        if(this.userPicture == null) {
            final PostComment comment = post;   // the row may be bound to another comment before the picture is there
            new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return ServiceUtil.loadBitmapFromDataDir("sessioncache", comment.userAccountId);
            }

            @Override
            protected void onPostExecute(Bitmap pic) {
                // A result for a comment that is no longer bound to this row is dropped.
                if(comment != post)
                    return;
                if(pic == null) {
                    // load a default
                    if(post.flagged) {
                        userPicture = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.def_user_pic);
                        firePropertyChange("userPicture");
                    } else {
                       String userPicPath = App.getContext().getApplicationInfo().dataDir + "/sessioncache";
                        String storageUrl = App.getBaseUrl();
                        // A fixed base URL is used when the app has none configured.
                        if (storageUrl == null)
                            storageUrl = "https://files.example/";

                        // download the user picture
                        BitmapDownloader.BitmapCallback bitmapCallback = new BitmapDownloader.BitmapCallback() {
                            @Override
                            public void onComplete(boolean result, Bitmap image, Exception error) {
                                if (comment != post)
                                    return;
                                if (image == null) {
                                    userPicture = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.def_user_pic);
                                    // Only an exact FileNotFoundException flags the comment, so
                                    // later loads skip the download, while other errors just show
                                    // the default this time.
                                    if (error != null && error.getClass() == FileNotFoundException.class) {
                                        post.flagged = true;
                                    }
                                } else
                                    userPicture = image;

                                firePropertyChange("userPicture");
                            }
                        };

                        BitmapDownloader bdler = new BitmapDownloader(userPicPath, bitmapCallback);
                        // The picture is requested under the base URL and keyed by the author's
                        // account id. The downloader is given the session cache directory, the
                        // same one the first step reads from.
                        bdler.execute(storageUrl + "userpicture/" + post.userAccountId);
                    }
                } else {
                    userPicture = pic;
                    firePropertyChange("userPicture");
                }
            }
        }.execute(null, null, null);

        }
       return userPicture;
    }
}
