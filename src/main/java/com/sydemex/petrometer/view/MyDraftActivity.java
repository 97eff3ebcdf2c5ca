/*
 * Lists the user's saved post drafts through a data-bound DraftListViewModel and opens a draft for
 * editing in NewPostActivity. editItem is the only MainView callback that does anything; the rest
 * are empty. Drafts reload on every resume, so changes made in the editor appear on return.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.viewmodel.DraftListViewModel;
import com.sydemex.petrometer.viewmodel.PostViewModel;

public class MyDraftActivity extends AppCompatActivity implements MainView {
    private DraftListViewModel viewModel;

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The action bar view binds to the same view model as the content, so the view model must
        // exist before this runs.
        View actbarView = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.top_mydraft_view, viewModel);
        ab.setCustomView(actbarView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actbarView.findViewById(R.id.my_draft_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void handleResult(int resultCode, Intent data) {

    }

    @Override
    public void editItem(Post post) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("thePost", post);
        Intent intent = new Intent(this, NewPostActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        // Results from the editor are not handled here; the list refreshes through onResume
        // instead.
        startActivityForResult(intent, 334);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is created first because both the content layout and the action bar bind
        // to it.
        viewModel = new DraftListViewModel();

        View rootLayout = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_my_draft, viewModel);

        setContentView(rootLayout);

        initActionBar();
    }

    @Override
    public void showItem(Post post) {

    }

    @Override
    public void showReply(PostViewModel reply) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showTitledMessage(String title, String message) {

    }

    @Override
    public void deleteItem(Post post) {

    }

    @Override
    public void showUser(String userId) {

    }

    @Override
    public void close() {

    }

    @Override
    public void shareItem(Post post) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Loading happens before super.onResume, so the first load also runs here and not in
        // onCreate.
        viewModel.loadDrafts();
        super.onResume();

        MobclickAgent.onResume(this);
    }
}
