/*
 * Presentation model for three lists in swipeable tabs: tab 0 holds watched questions, tab 1 all
 * questions, tab 2 top users. Each list has its own refreshing flag, bound to its spinner and
 * guarding against overlapping requests. The two question lists also keep a page number and an end
 * flag. Pull-to-refresh, search and scroll-to-bottom act on the tab last reported by
 * onPageSelected, and changing the sort reloads both question lists. Only the sort, search text
 * and current tab survive parceling.
 */
package com.sydemex.petrometer.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.view.ClickEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.PageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The community tab's model: watched questions, all questions and top users (MainSocialFragment).
 */
public class QuestionListViewModel extends AbstractPresentationModel implements Parcelable, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, ViewPager.OnPageChangeListener {

    /**
     * Transient and not parceled: a model rebuilt from a parcel has a null page view.
     */
    private transient PageView pageView;
    private List<Question> watchedQuestions = new ArrayList<>();
    private List<Question> allQuestions = new ArrayList<>();
    private List<UserProfile> topUsers = new ArrayList<>();
    /**
     * Passed as-is to the data service, and compared inside callbacks to detect a sort change
     * mid-load.
     */
    private int sortMethod = 0;
    private String searchText = "";
    /**
     * Starts on tab 1, all questions, until onPageSelected reports otherwise.
     */
    private int currentTab = 1;
    private int watchedPage = 0;
    private int allPage = 0;
    private boolean watchedEnd = false;
    private boolean allEnd = false;
    private boolean watchedRefreshing = false;
    private boolean allRefreshing = false;
    private boolean userRefreshing = false;

    public QuestionListViewModel(PageView pageView) {
        this.pageView = pageView;
    }

    @ItemPresentationModel(QuestionViewModel.class)
    public List<Question> getWatchedQuestions() {
        return watchedQuestions;
    }

    @ItemPresentationModel(QuestionViewModel.class)
    public List<Question> getAllQuestions() {
        return allQuestions;
    }

    @ItemPresentationModel(UserProfileViewModel.class)
    public List<UserProfile> getTopUsers() {
        return topUsers;
    }

    public String getTopUserName(int position) {
        // Returns the userId of the user at this list position; an index outside the list throws.
        return topUsers.get(position).userId;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // No property change is fired; the text is only read when the next load starts.
        this.searchText = searchText;
    }

    public boolean getWatchedRefreshing() {
        return watchedRefreshing;
    }

    public boolean getAllRefreshing() {
        return allRefreshing;
    }

    public boolean getUserRefreshing() {
        return userRefreshing;
    }

    public void setSortMethod(int sortMethod) {
        this.sortMethod = sortMethod;
        // If a list is already loading, its call here returns early. That load's callback then
        // sees the changed sort and reloads from page 0.
        loadWatchedQuestions(true);
        loadAllQuestions(true);
    }

    public void onSearchClicked(ClickEvent event) {
        // Search reloads the watched list only on tab 0; tab 1 and the top-user tab both reload
        // all questions.
        if (currentTab == 0) {
            loadWatchedQuestions(true);
        } else {
            loadAllQuestions(true);
        }
    }

    public void loadWatchedQuestions(boolean refresh) {
        if (watchedRefreshing) {
            return;
        }
        if (refresh) {
            watchedPage = 0;
            watchedEnd = false;
        }
        setRefreshing(0, true);
        // Captures the sort used for this request so the callback can tell whether its result is
        // stale.
        final int sort = sortMethod;
        App.getDataService().getWatchedQuestions(watchedPage, sortMethod, searchText,
                new AzureSyncService.ListCallback<Question>() {
                    @Override
                    public void onResult(List<Question> result, int count, boolean success, Exception exception) {
                        if (sort != sortMethod) {   // the sort changed while this page loaded: load it sorted anew
                            // The flag is cleared first; otherwise the reload below would stop at
                            // the refreshing guard.
                            setRefreshing(0, false);
                            loadWatchedQuestions(true);
                            return;
                        }
                        if (success) {
                            // Page 0 (a refresh) replaces the list only on success, so a failure
                            // keeps the old items.
                            if (watchedPage == 0) {
                                watchedQuestions = new ArrayList<>();
                            }
                            watchedQuestions.addAll(result);
                            // A count of 0 ends paging for this list until the next refresh resets
                            // watchedEnd.
                            if (count > 0) watchedPage++; else watchedEnd = true;
                            firePropertyChange("watchedQuestions");
                        }
                        setRefreshing(0, false);
                    }
                });
    }

    public void loadAllQuestions(boolean refresh) {
        if (allRefreshing) {
            return;
        }
        if (refresh) {
            allPage = 0;
            allEnd = false;
        }
        // Same flow as the watched list, using tab index 1 and the all-questions page and end
        // flags.
        setRefreshing(1, true);
        final int sort = sortMethod;
        App.getDataService().getAllQuestions(allPage, sortMethod, searchText,
                new AzureSyncService.ListCallback<Question>() {
                    @Override
                    public void onResult(List<Question> result, int count, boolean success, Exception exception) {
                        if (sort != sortMethod) {   // the sort changed while this page loaded: load it sorted anew
                            // Cleared before reloading so the reload passes the refreshing guard.
                            setRefreshing(1, false);
                            loadAllQuestions(true);
                            return;
                        }
                        if (success) {
                            if (allPage == 0) {
                                allQuestions = new ArrayList<>();
                            }
                            allQuestions.addAll(result);
                            if (count > 0) allPage++; else allEnd = true;
                            firePropertyChange("allQuestions");
                        }
                        setRefreshing(1, false);
                    }
                });
    }

    /**
     * Fetches the whole top-user list in one request, with no page number, sort or search; on
     * success the result replaces the list.
     */
    public void loadTopUsers(boolean refresh) {
        if (userRefreshing) {
            return;
        }
        setRefreshing(2, true);
        App.getDataService().getTopUsers(new AzureSyncService.ListCallback<UserProfile>() {
            @Override
            public void onResult(List<UserProfile> result, int count, boolean success, Exception exception) {
                if (success) {
                    topUsers = result;
                    firePropertyChange("topUsers");
                }
                setRefreshing(2, false);
            }
        });
    }

    /**
     * Maps a tab index to its flag (0 watched, 1 all, any other value the top users) and fires
     * that flag's property name for binding.
     */
    private void setRefreshing(int tab, boolean refreshing) {
        if (tab == 0) {
            watchedRefreshing = refreshing;
            firePropertyChange("watchedRefreshing");
        } else if (tab == 1) {
            allRefreshing = refreshing;
            firePropertyChange("allRefreshing");
        } else {
            userRefreshing = refreshing;
            firePropertyChange("userRefreshing");
        }
    }

    @Override
    public void onRefresh() {
        // Refresh acts on the current tab; tab 2 or higher reloads the top users.
        if (currentTab == 0) {
            loadWatchedQuestions(true);
        } else if (currentTab == 1) {
            loadAllQuestions(true);
        } else {
            loadTopUsers(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Acts only when the last item is visible, e.g. first 15, visible 5, total 20; an empty
        // list never triggers a load.
        if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        // The top-user tab has no paging, so scrolling there loads nothing.
        if (currentTab == 0 && !watchedEnd) {
            loadWatchedQuestions(false);
        } else if (currentTab == 1 && !allEnd) {
            loadAllQuestions(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR: sort, search text, tab.
        dest.writeInt(sortMethod);
        dest.writeString(searchText);
        dest.writeInt(currentTab);
    }

    public static final Parcelable.Creator<QuestionListViewModel> CREATOR = new Parcelable.Creator<QuestionListViewModel>() {
        @Override
        public QuestionListViewModel createFromParcel(Parcel in) {
            // Lists, paging state and flags start fresh, and the restored model has no page view.
            QuestionListViewModel model = new QuestionListViewModel(null);
            model.sortMethod = in.readInt();
            model.searchText = in.readString();
            model.currentTab = in.readInt();
            return model;
        }

        @Override
        public QuestionListViewModel[] newArray(int size) {
            return new QuestionListViewModel[size];
        }
    };
}
