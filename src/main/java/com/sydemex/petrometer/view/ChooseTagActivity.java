package com.sydemex.petrometer.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.TagInfo;
import com.sydemex.petrometer.viewmodel.TagSearchViewModel;

import java.util.ArrayList;

/**
 * Lets the user search for and choose tags.
 */
public class ChooseTagActivity extends AppCompatActivity implements SearchResultView {

    /**
     * Created in onCreate before any layout is inflated, because inflateAndBind binds both the
     * content and the action bar layouts to it.
     */
    private TagSearchViewModel tagPresenter;
    private HorizontalScrollView categoryScroll;

    /**
     * Set up all the basic UI stuff.
     */
    private void setupViews(){
        ActionBar actBar = getSupportActionBar();
        actBar.setDisplayShowCustomEnabled(true);
        actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Set the action bar layout.
        final View view = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.top_tag_view, tagPresenter);
        actBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Hook up the click listener for the back button.
        View tabButton = view.findViewById(R.id.tag_back);
        tabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // Hook up the click listener for the done button.
        View doneButton = view.findViewById(R.id.tag_done);
        // The done button is optional in the layout. Without it no result is set, and leaving the
        // page returns a cancelled result.
        if(doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                   returnChosenTags();
                }
            });
        }

        // Start a search when the keyboard's search action is pressed.
        EditText tagText = (EditText)view.findViewById(R.id.tag_search_edittext);
        tagText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search is started with a null view, as no button was pressed.
                    tagPresenter.onSearchClicked(null);
                    return true;
                }
                // Returning false lets other editor actions get their default handling.
                return false;
            }
        });

        // Establish the color for the refresh swipe animation.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.tag_refreshing);
        swipeRefreshLayout.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);

        // Set the views' listeners for the swipe and list scroll events.
        swipeRefreshLayout.setOnRefreshListener(tagPresenter);
        final ListView searchList = (ListView)findViewById(R.id.tag_list);
        searchList.setOnScrollListener(tagPresenter);

        // Grab pointers to the views we'll need.
        categoryScroll = (HorizontalScrollView)findViewById(R.id.catagory_scrollview);
    }


    /**
     * Return the chosen tag data to the calling activity.
     */
    private void returnChosenTags(){
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle(1);
        // The cast assumes getChosenTags returns an ArrayList. Any other List type throws
        // ClassCastException here.
        ArrayList<TagInfo> chosen = (ArrayList<TagInfo>)tagPresenter.getChosenTags();
        bundle.putParcelableArrayList("CHOSEN_TAGS", chosen);
        returnIntent.putExtra("CHOOSE_TAG_RESULT", bundle);
        // Result code 338 is specific to this page. The caller must compare against it before
        // reading CHOOSE_TAG_RESULT.
        setResult(338, returnIntent);
        finish();
    }

    /**
     * Nothing to do on this page.
     */
    @Override
    public void hideProgress() {
    }

    /**
     * Add a tag to the chosen tags.
     *
     * @param tag The tag to add.
     */
    @Override
    public void chooseTag(TagInfo tag) {
        tagPresenter.addChosenTag(tag);
    }

    /**
     * Make the virtual keyboard go away.
     */
    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Show a toast.
     *
     * @param msg A message to display.
     */
    @Override
    public void showMessage(String msg) {
        Toast.makeText(ChooseTagActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Scroll the category bar back to its start.
     */
    @Override
    public void scrollCategoriesToStart() {
        // categoryScroll is set in setupViews. A call before onCreate has finished would throw
        // NullPointerException.
        categoryScroll.smoothScrollTo(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        tagPresenter = new TagSearchViewModel(this);

        // Retrieve the bundle with the previously chosen tags.
        Intent i = getIntent();
        Bundle bundle = i.getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // With no bundle the presenter's chosen tags stay as they were. A bundle without
        // EXISTING_TAGS passes null to setChosenTags.
        if(bundle != null) {
            ArrayList<TagInfo> chosen = bundle.getParcelableArrayList("EXISTING_TAGS");
            tagPresenter.setChosenTags(chosen);
        }
        View contentView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_choose_tag, tagPresenter);
        setContentView(contentView);
        tagPresenter.loadTags(true);
        // This must run after setContentView, because it looks up tag_refreshing, tag_list and
        // catagory_scrollview in the content view. Before that, findViewById returns null.
        setupViews();
        }


    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
