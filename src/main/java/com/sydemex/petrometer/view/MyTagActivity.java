/*
 * Runs a tag search screen backed by a TagSearchViewModel, which gets this activity as its
 * SearchResultView. The search box's keyboard search action, pull-to-refresh and list scrolling
 * all go to the view model. The view model calls back here to show messages, hide the keyboard or
 * scroll the category strip to its start. chooseTag and hideProgress do nothing.
 */
package com.sydemex.petrometer.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

public class MyTagActivity extends AppCompatActivity implements SearchResultView {

    private TagSearchViewModel presenter;
    private HorizontalScrollView categoryScrollView;

    private void initViews() {
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The action bar binds to the same view model as the content, so the presenter must exist
        // before initViews runs.
        View actbarView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.top_mytag_view, presenter);
        ab.setCustomView(actbarView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actbarView.findViewById(R.id.tag_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        EditText content = (EditText) actbarView.findViewById(R.id.tag_search_edittext);
        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, which consumes it. Other actions return
                // false and get the default handling.
                boolean rs = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // No view is passed because the search comes from the keyboard action, not a
                    // click.
                    presenter.onSearchClicked(null);
                    rs = true;
                }
                return rs;
            }
        });

        SwipeRefreshLayout srl = (SwipeRefreshLayout) findViewById(R.id.tag_refreshing);
        srl.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);
        srl.setOnRefreshListener(presenter);
        ListView questionList = (ListView) findViewById(R.id.tag_list);
        questionList.setOnScrollListener(presenter);

        // scrollCategoriesToStart uses this field, so initViews must run before any call to it.
        categoryScrollView = (HorizontalScrollView) findViewById(R.id.catagory_scrollview);
    }

    @Override
    public void chooseTag(TagInfo tag) {

    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TagSearchViewModel(this);
        View rootLayout = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_my_tag, presenter);

        setContentView(rootLayout);

        // Tag loading starts before initViews registers the listeners below.
        presenter.loadTags(true);

        initViews();

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void hideKeyboard() {
        // The window token is taken from the focused view, so nothing happens when no view has
        // focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void scrollCategoriesToStart() {
        // Scrolls the category strip back to its left edge, at x and y of 0.
        categoryScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }
}
