/*
 * Drives a tag picker with three parts: tags paged from the data service per category, a keyword
 * search shown as an extra category -1, and up to five chosen tags shown by name. currentCategory
 * selects which cached list getTags returns, and a null list makes getTags start loadTags. The
 * loadTags callback fills that list through appendTags and fires "tags", so the binding reads it
 * again. Paging state per category lives in pageIndex and endReached at index category plus one,
 * and tagRefreshing keeps a single request in flight. A swipe refresh reloads from page 0, and
 * scrolling near the end loads the next page.
 */
package com.sydemex.petrometer.viewmodel;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;
import org.robobinding.widget.adapterview.ItemClickEvent;
import org.robobinding.widget.view.ClickEvent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.TagInfo;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.SearchResultView;

import java.util.ArrayList;
import java.util.List;

public class TagSearchViewModel extends AbstractPresentationModel implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Sent to the service only while the search category -1 is active.
     */
    private String searchText;
    /**
     * -1 means the search result and 0 to 5 the fixed categories, while any other value makes
     * getTags return the empty default list.
     */
    private int currentCategory;
    private int searchVisibility = View.GONE;
    private SearchResultView view;
    /**
     * Each category list stays null until that category is first shown, and the null is what makes
     * getTags start the first load.
     */
    private List<TagInfo> cat0Tags;
    private List<TagInfo> cat1Tags;
    private List<TagInfo> cat2Tags;
    private List<TagInfo> cat3Tags;
    private List<TagInfo> cat4Tags;
    private List<TagInfo> cat5Tags;
    /**
     * Kept in the order chosen, and addChosenTag caps it at five entries.
     */
    private List<TagInfo> chosenTags = new ArrayList<>();
    private List<TagInfo> searchTags;   // hold the keyword search result for the moment
    private List<TagInfo> defaultTags = new ArrayList<>();
    private int[] pageIndex = new int[7];   // paging per category: the search result (-1) and categories 0 to 5
    /**
     * Used only by the scroll trigger, since loadTags sends a page number and not a size.
     */
    private final int pageSize = 10;
    /**
     * Set when a page comes back with count 0, which stops onScroll from requesting more for that
     * category until a refresh resets it.
     */
    private boolean[] endReached = new boolean[7];
    /**
     * True while a request is in flight, and both loadTags and onScroll check it before starting
     * another.
     */
    private boolean tagRefreshing = false;
    public TagSearchViewModel(SearchResultView v ) {
        this.view = v;
        currentCategory = 0;    // default
        searchVisibility = View.GONE ;
    }

    @Override
    public void onRefresh() {
        loadTags(true);
    }


    public void addChosenTag(TagInfo tag) {
        // Tested before the duplicate check, so a full list reports the limit even for a tag that
        // is already chosen.
        if(chosenTags.size() >= 5)  // currently limited to 5
            view.showMessage("最多只能添加5个标签");
        else {
            // Duplicates are found with List.contains, so TagInfo equality decides what counts as
            // the same tag.
            if(chosenTags.contains(tag))
                view.showMessage("该标签已添加");
            else {
                chosenTags.add(tag);
                firePropertyChange("chosenTagStr");
            }
        }
    }

    public void searchTagsByKeyword(String keyword) {
        // Two consecutive spaces become a comma, so "a  b" is sent as "a,b", while single spaces
        // stay as they are.
        String kw = keyword.replace("  ", ",");
        if(kw == null || kw.length() == 0)
            return;
        App.getDataService().getTagsByNames( kw, new AzureSyncService.ListCallback<TagInfo>() {
                   @Override
                   public void onResult(List<TagInfo> loadedList, int count, boolean success, Exception e) {

                       if (success) {
                           // On success the result replaces the chosen list outright, dropping
                           // earlier choices, and it is not held to the five-tag limit.
                           chosenTags = loadedList;
                           firePropertyChange("chosenTagStr");
                       } else {
                           view.showMessage("网络不给力，请检查");
                       }
                   }
               }
        );
    }

    public void appendTags(List<TagInfo> list, boolean append) {
        // Writes into the list of the current category and creates it if needed, and append false
        // clears it first so that a refresh replaces old pages. A category outside -1 to 5 matches
        // no case, so the data is dropped without notification.
        switch (this.currentCategory) {
            case -1:
                if(searchTags == null)
                    searchTags = new ArrayList<>();
                if(!append)
                    searchTags.clear();
                searchTags.addAll(list);
                firePropertyChange("tags");
                break;
            case 0:
                if (cat0Tags == null)
                    cat0Tags = new ArrayList<>();
                if (!append)
                    cat0Tags.clear();
                cat0Tags.addAll(list);
                firePropertyChange("tags");
                break;
            case 1:
                if (cat1Tags == null)
                    cat1Tags = new ArrayList<>();
                if (!append)
                    cat1Tags.clear();
                cat1Tags.addAll(list);
                firePropertyChange("tags");
                break;
            case 2:
                if (cat2Tags == null)
                    cat2Tags = new ArrayList<>();
                if (!append)
                    cat2Tags.clear();
                cat2Tags.addAll(list);
                firePropertyChange("tags");
                break;
            case 3:
                if (cat3Tags == null)
                    cat3Tags = new ArrayList<>();
                if (!append)
                    cat3Tags.clear();
                cat3Tags.addAll(list);
                firePropertyChange("tags");
                break;
            case 4:
                if (cat4Tags == null)
                    cat4Tags = new ArrayList<>();
                if (!append)
                    cat4Tags.clear();
                cat4Tags.addAll(list);
                firePropertyChange("tags");
                break;
            case 5:
                if (cat5Tags == null)
                    cat5Tags = new ArrayList<>();
                if (!append)
                    cat5Tags.clear();
                cat5Tags.addAll(list);
                firePropertyChange("tags");
                break;
        }

    }

    public void loadTags(boolean refresh) {
        view.hideKeyboard();
        if (!tagRefreshing){
            // Captured so that the callback can tell whether the user switched categories while
            // the request ran.
            final int category = currentCategory;
            if(refresh) {
                // A refresh starts again at page 0 and allows paging again.
                endReached[category + 1] = false;
                pageIndex[category + 1] = 0;
            }
            setTagRefreshing(true);
            App.getDataService().searchTags( pageIndex[category + 1], currentCategory == -1? searchText:"", currentCategory,
               new AzureSyncService.ListCallback<TagInfo>() {
                    @Override
                    public void onResult(List<TagInfo> list, int count, boolean success, Exception e) {
                        if (category != currentCategory) {   // another category was chosen meanwhile: load that one
                            // Clearing the flag and firing "tags" lets the binding call getTags
                            // for the new category, which starts its own load if that list is
                            // still null. The data that arrived for the old category is discarded.
                            setTagRefreshing(false);
                            firePropertyChange("tags");
                            return;
                        }
                        if (success) {
                            // Page 0 with a positive count replaces the list and moves to page 1,
                            // while a later page with count 0 only marks the end and keeps the
                            // earlier pages. A first page with count 0 still replaces the list and
                            // then marks the end.
                            if(pageIndex[category + 1] == 0) {
                                appendTags(list, false);
                                if(count > 0)
                                    pageIndex[category + 1]++;
                                else
                                    endReached[category + 1] = true;
                            } else if(count > 0) {
                                appendTags(list, true);
                                pageIndex[category + 1] ++;
                            } else
                                endReached[category + 1] = true;
                        } else {
                            // A failure leaves the page and end flags as they were, so the same
                            // page is requested next time.
                            view.showMessage("网络不给力，请检查");
                        }
                        // Cleared after success or failure alike, which lets the next load start.
                        setTagRefreshing(false);
                    }
                }
            );
        }
    }

    public int getCat0Color() {
        // Each category colour getter returns the highlight colour for the active category and the
        // plain colour otherwise, and setCurrentCatagory notifies all of them.
        return (currentCategory == 0? App.getContext().getResources().getColor(R.color.QuestionTitleColor):App.getContext().getResources().getColor(R.color.QuoteColor));
    }

    public int getCat1Color() {
        return (currentCategory == 1? App.getContext().getResources().getColor(R.color.QuestionTitleColor):App.getContext().getResources().getColor(R.color.QuoteColor));
    }

    public int getCat2Color() {
        return (currentCategory == 2? App.getContext().getResources().getColor(R.color.QuestionTitleColor):App.getContext().getResources().getColor(R.color.QuoteColor));
    }

    public int getCat3Color() {
        return (currentCategory == 3? App.getContext().getResources().getColor(R.color.QuestionTitleColor):App.getContext().getResources().getColor(R.color.QuoteColor));
    }

    public int getCat4Color() {
        return (currentCategory == 4? App.getContext().getResources().getColor(R.color.QuestionTitleColor):App.getContext().getResources().getColor(R.color.QuoteColor));
    }

    public int getCat5Color() {
        return (currentCategory == 5? App.getContext().getResources().getColor(R.color.QuestionTitleColor):App.getContext().getResources().getColor(R.color.QuoteColor));
    }

    public List<String> getChosenTagStr() {
        // Builds a new list of names on each call, in the order the tags were chosen.
        List<String> tags = new ArrayList<>();
        for(TagInfo t:chosenTags){
            tags.add(t.name);
        }

        return tags;
    }


    public List<TagInfo> getChosenTags() {
        return chosenTags;
    }

    public int getClearButtonVisibility(){
        // Shown only when the search text is not empty.
        return (searchText !=null && searchText.length() > 0) ? View.VISIBLE: View.GONE;
    }

    public int getSearchResultColor() {
        return (currentCategory == -1? App.getContext().getResources().getColor(R.color.QuestionTitleColor):App.getContext().getResources().getColor(R.color.QuoteColor));
    }

    public String getSearchText() {
        return searchText;
    }

    public int getSearchVisibility() {
        return searchVisibility;
    }

    public boolean getTagRefreshing() {
        return tagRefreshing;
    }

    @ItemPresentationModel(FollowViewModel.class)
    public List<TagInfo> getTags(){

        List<TagInfo> list;
        // When the current list is still null, loadTags(true) runs asynchronously, so this call
        // returns null and the list appears once the callback fires "tags".
        switch (this.currentCategory){
            case -1:
                if (searchTags == null)
                    loadTags(true);
                list =  searchTags;
                break;
            case 0:
                if (cat0Tags == null)
                    loadTags(true);
                list =  cat0Tags;
                break;
            case 1:
                if (cat1Tags == null)
                    loadTags(true);
                list = cat1Tags;
                break;
            case 2:
                if (cat2Tags == null)
                    loadTags(true);
                list = cat2Tags;
                break;
            case 3:
                if (cat3Tags == null)
                    loadTags(true);
                list = cat3Tags;
                break;
            case 4:
                if (cat4Tags == null)
                    loadTags(true);
                list = cat4Tags;
                break;
            case 5:
                if (cat5Tags == null)
                    loadTags(true);
                list = cat5Tags;
                break;
            default:
                // Any category outside -1 to 5 gets the shared empty list.
                list = defaultTags;
                break;
        }

       return list;
    }

    public void onCat0Clicked(ClickEvent e){
        setCurrentCatagory(0);
    }

    public void onCat1Clicked(ClickEvent e){
        setCurrentCatagory(1);
    }

    public void onCat2Clicked(ClickEvent e) {
        setCurrentCatagory(2);
    }

    public void onCat3Clicked(ClickEvent e) {
        setCurrentCatagory(3);
    }

    public void onCat4Clicked(ClickEvent e){
        setCurrentCatagory(4);
    }

    public void onCat5Clicked(ClickEvent e){
        setCurrentCatagory(5);
    }

    public void onChosenTagClicked(TagItem tEvent) {
        // Removes the tag carried by the clicked item and refreshes the displayed names.
        chosenTags.remove(tEvent.getTag());
        firePropertyChange("chosenTagStr");
    }

    public void onClearClicked(ClickEvent e) {
        searchText = "";
        setSearchVisibility(View.GONE);
        // Only the search results are cleared, while the category lists and their paging are kept.
        if(searchTags != null)
            searchTags.clear();
        // The handler does not use its event, so null can be passed.
        onCat0Clicked(null);   // back to the first category

        firePropertyChange("searchText");
        firePropertyChange("clearButtonVisibility");
    }

    @Override
    public void onScroll (AbsListView view,int firstVisibleItem, int visibleItemCount,
    int totalItemCount){
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // load the next page when the list is scrolled near its end
        if(lastInScreen >= (totalItemCount - pageSize) && !tagRefreshing) {
               if(endReached[currentCategory + 1]) {
                   Log.i("tagList", "reaching end");
               } else {
                   Log.i("tagList", "load next page");
                   loadTags(false);
               }
            }
    }

    @Override
    public void onScrollStateChanged (AbsListView view,int scrollState){
    }

    public void onSearchClicked(ClickEvent e) {
        setCurrentCatagory(-1);   // searching result category
        // Forces a fresh page-0 load with the current search text even when results from an
        // earlier search exist. If switching to -1 has already started a load, tagRefreshing makes
        // this call do nothing.
        loadTags(true);

    }

    public void onSearchResultClicked(ClickEvent e) {
           // Shows the held search results without reloading them.
           setCurrentCatagory(-1);   // searching result category
       }

    public void onTagClicked(ItemClickEvent ItemClickEvent) {
        int index = ItemClickEvent.getPosition();

        // The position indexes the current category's list as getTags returns it.
        addChosenTag(getTags().get(index));
    }

    public void setChosenTags(List<TagInfo> chosenTags) {
        this.chosenTags = chosenTags;
        firePropertyChange("chosenTagStr");
    }

    public void setCurrentCatagory(int catId) {
        // Selecting the category that is already active does nothing, so there is no reload and no
        // notification.
        if(currentCategory != catId) {
           currentCategory = catId;
           // Switching to another category does not hide the search area, which only
           // onClearClicked hides.
           if(currentCategory == -1){
               setSearchVisibility(View.VISIBLE);
               view.scrollCategoriesToStart();
           }

           firePropertyChange("searchResultColor");
           firePropertyChange("cat0Color");
           firePropertyChange("cat1Color");
           firePropertyChange("cat2Color");
           firePropertyChange("cat3Color");
           firePropertyChange("cat4Color");
           firePropertyChange("cat5Color");
           // Firing "tags" makes the binding call getTags, which starts the first load for a
           // category that has not been loaded yet.
           firePropertyChange("tags");
        }
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // The text is stored without notifying "searchText", and onClearClicked fires that
        // property itself after resetting.
        firePropertyChange("clearButtonVisibility");
    }

    public void setSearchVisibility(int searchVisibility) {
        // Notifies only when the value actually changes.
        if(this.searchVisibility != searchVisibility){
            this.searchVisibility = searchVisibility;
            firePropertyChange("searchVisibility");
        }

    }

    public void setTagRefreshing(boolean isRefreshing) {
        this.tagRefreshing = isRefreshing;
        firePropertyChange("tagRefreshing");
    }
}
