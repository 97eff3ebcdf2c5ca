/*
 * Shows the comments of one post and lets a signed-in user add one. onCreate takes the post from
 * the launching intent's bundle, builds a CommentListViewModel, registers this activity as its
 * action view and starts loading before the layout is bound. setupViews then wires the title bar,
 * the post button and pull-to-refresh, whose listener is the view model itself. When the screen
 * closes through the title bar or the back key, the current comment count goes to the caller under
 * result 331. As a MainView it shows messages as toasts or dialogs and scrolls the list in close.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.viewmodel.CommentListViewModel;
import com.sydemex.petrometer.viewmodel.PostViewModel;

public class ViewCommentActivity extends AppCompatActivity implements MainView {
    private CommentListViewModel viewModel;
    private ListView commentList;
    private EditText commentEdit;
    private View postButton;
    private View commentLayout;
    private boolean loaded;

    private void setupViews() {
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.top_comment_view, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(view, lp);
        view.findViewById(R.id.question_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives the comment count.
                hideKeyboard();
                setCommentCountResult();
                finish();
            }
        });

        // These lookups search the content view, so setupViews must run after setContentView.
        commentList = (ListView) findViewById(R.id.comment_listView);
        commentEdit = (EditText) findViewById(R.id.post_comment_edittext);
        commentLayout = findViewById(R.id.post_comment_layout);
        postButton = findViewById(R.id.post_comment_button);
        if (postButton != null) {
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postComment();
                }
            });
        }

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_refreshing);
        refreshLayout.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);
        // The view model is the refresh listener, so a pull-down reloads through it.
        refreshLayout.setOnRefreshListener(viewModel);
    }

    private void postComment() {
        // Local mode cannot post: the dialog's positive button opens NewUserActivity and its
        // negative button does nothing.
        if (App.getAppMode() == App.AppMode.Local) {
            final Intent signupIntent = new Intent(this, NewUserActivity.class);

            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle("用户未登录")
                    .setMessage("请先注册爱车全记录").setNegativeButton("以后再说", null)
                    .setPositiveButton("马上注册", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(signupIntent);
                        }
                    }).create();
            dialog.show();

        } else {
            if (viewModel != null) {
                String comment = commentEdit.getText().toString();
                viewModel.postComment(comment);
                hideKeyboard();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setCommentCountResult() {
        Intent intent = new Intent();
        // Read when the screen closes, so the count reflects the view model's state at that
        // moment.
        intent.putExtra("COMMENT_COUNT_RESULT", viewModel.getCommentCount());
        // Result code 331, with the count under COMMENT_COUNT_RESULT, is what the caller receives
        // on either way out.
        this.setResult(331, intent);
    }

    /**
     * This and the other empty MainView callbacks do nothing here; only showMessage,
     * showTitledMessage and close act.
     */
    @Override
    public void handleResult(int resultCode, Intent results) {

    }

    @Override
    public void showItem(Post item) {

    }

    @Override
    public void showReply(PostViewModel reply) {

    }

    @Override
    public void showMessage(String message) {
        // A long toast for plain notices; showTitledMessage below uses a dialog when there is a
        // title.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTitledMessage(String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        final AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    @Override
    public void deleteItem(Post item) {

    }

    @Override
    public void showUser(String userId) {

    }

    @Override
    public void editItem(Post item) {

    }

    @Override
    public void shareItem(Post item) {

    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity, so the count reaches the
        // caller.
        setCommentCountResult();
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle and post keys must match those used by whichever screen launches this one.
        Bundle bundle = this.getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");

        Post post = bundle.getParcelable("thepost");

        viewModel = new CommentListViewModel(post);
        viewModel.setActionView(this);
        // Loading starts before the layout is bound, so the action view is registered on the line
        // above first.
        viewModel.loadComments(false);

        View view = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_view_comment, viewModel);
        setContentView(view);

        // Runs after setContentView because it looks up views in the content.
        setupViews();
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

    @Override
    public void close() {
        // Scrolls to the position equal to the adapter's count, just past the last row, so the
        // list ends at its bottom.
        commentList.smoothScrollToPosition(commentList.getAdapter().getCount());
    }
}
