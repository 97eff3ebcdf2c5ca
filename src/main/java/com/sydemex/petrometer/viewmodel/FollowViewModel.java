/*
 * Item model for one tag row: it exposes the tag name, a follow or unfollow label and the follower
 * count, and toggles the follow state through the data service. A pending flag allows only one
 * watch request at a time for this row. On success the callback flips the captured tag's myTag
 * between 0 and 1, moves watchedCount by one and refreshes both bound labels. Tag clicks are
 * passed to the hosting SearchResultView when the view's context is one.
 */
package com.sydemex.petrometer.viewmodel;

import android.content.Context;
import org.robobinding.itempresentationmodel.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.view.ClickEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.TagInfo;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.SearchResultView;

import java.util.ArrayList;
import java.util.List;

public class FollowViewModel extends AbstractPresentationModel implements ItemPresentationModel<TagInfo> {
    private TagInfo tagInfo;

    private boolean pending = false;

    @Override
    public void updateData(int index, TagInfo item) {
        tagInfo = item;
    }

    public List<String> getTagStr() {
        // A new one-element list holding just the tag name is built on each call.
        List<String> tagStr = new ArrayList<>();
        tagStr.add(tagInfo.name);
        return tagStr;
    }

    public String getWatchActionStr() {
        // Any positive myTag counts as followed.
        return tagInfo.myTag > 0?"取消关注":"关注";
    }

    public String getWatchedCountStr() {
        return String.valueOf(tagInfo.watchedCount) + "人已关注";
    }

    public void onWatchClicked(ClickEvent view) {
        // Further clicks are ignored until the callback clears pending, which it does on both
        // success and failure.
        if (!pending) {
            pending = true;
            final FollowViewModel me = this;
            final TagInfo tag = tagInfo;   // the row may be bound to another tag before the answer comes

            Context context = view.getView().getContext();
            App.getDataService().watchTag(tagInfo,new AzureSyncService.CompletionCallback(){
                @Override
                public void onComplete(final boolean success, final Exception e){
                    if (success) {
                        // Example: myTag 1 with watchedCount 10 becomes myTag 0 with 9; myTag 0
                        // with 10 becomes 1 with 11.
                        int countIncrement = tag.myTag > 0?-1:1;
                        tag.myTag = tag.myTag > 0?0:1;
                        tag.watchedCount += countIncrement;
                        // Fired on the captured instance; if the row has been rebound meanwhile,
                        // the labels are recomputed from the newly bound tag.
                        me.firePropertyChange("watchActionStr");
                        me.firePropertyChange("watchedCountStr");

                        if (context != null && SearchResultView.class.isAssignableFrom(context.getClass())) {
                            SearchResultView resultView = (SearchResultView)context;
                        }
                    }
                    pending = false;
                }
            });
        }
    }
    public void onTagClicked(TagItem item) {
        Context context = item.getView().getContext();
        // Only a SearchResultView context receives the chosen tag; any other host ignores the
        // click.
        if (context != null && SearchResultView.class.isAssignableFrom(context.getClass())) {
            SearchResultView resultView = (SearchResultView)context;
            resultView.chooseTag(tagInfo);
        }
    }
}
