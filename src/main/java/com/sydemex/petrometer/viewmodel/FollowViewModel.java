package com.sydemex.petrometer.viewmodel;

import android.content.Context;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.TagInfo;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.SearchResultView;

import java.util.ArrayList;
import java.util.List;

public class FollowViewModel extends org.a.h.a_2 implements org.a.g.b_2<TagInfo> {
    private TagInfo account;

    private boolean pending = false;

    @Override
    public void updateData(int index, TagInfo item) {
        account = item;
    }

    public List<String> getTagStr() {
        List<String> tagStr = new ArrayList<>();
        tagStr.add(account.name);
        return tagStr;
    }

    public String getWatchActionStr() {
        return account.myTag > 0?"取消关注":"关注";
    }

    public String getWatchedCountStr() {
        return String.valueOf(account.watchedCount) + "人已关注";
    }

    public void onWatchClicked(org.a.m.o.g view) {
        if (!pending) {
            pending = true;
            final FollowViewModel me = this;
            final TagInfo tag = account;   // the row may be bound to another tag before the answer comes

            Context context = view.getView().getContext();
            App.getDataService().watchTag(account,new AzureSyncService.CompletionCallback(){
                @Override
                public void onComplete(final boolean success, final Exception e){
                    if (success) {
                        int countIncrement = tag.myTag > 0?-1:1;
                        tag.myTag = tag.myTag > 0?0:1;
                        tag.watchedCount += countIncrement;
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
        if (context != null && SearchResultView.class.isAssignableFrom(context.getClass())) {
            SearchResultView resultView = (SearchResultView)context;
            resultView.chooseTag(account);
        }
    }
}
