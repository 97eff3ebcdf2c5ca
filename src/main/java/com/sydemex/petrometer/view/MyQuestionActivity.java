/*
 * Lists the user's own questions, or their favorites when the intent's IS_FAVORITE extra is true.
 * A data-bound MyQuestionListViewModel holds the list and also serves as the refresh and scroll
 * listener. Tapping a question opens ViewQuestionActivity. When it returns with result code 333,
 * the returned question is copied into the app-wide selected question and that selection is
 * cleared. Among the MainView callbacks, only showMessage, showTitledMessage and close do
 * anything.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.viewmodel.MyQuestionListViewModel;
import com.sydemex.petrometer.viewmodel.PostViewModel;
import com.sydemex.petrometer.viewmodel.QuestionViewModel;

public class MyQuestionActivity extends AppCompatActivity implements ItemSelectListener, MainView {

    private MyQuestionListViewModel presenter;

    @Override
    public void onItemSelected(QuestionViewModel item) {
        Intent intent = new Intent(this, ViewQuestionActivity.class);
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("thevm", item);

        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        // onActivityResult checks for 332 to pick up the returned question.
        startActivityForResult(intent, 332);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 333 is handled; any other result leaves the list as it is. data is read
        // without a null check, so a 333 result must include an intent.
        if (requestCode == 332 && resultCode == 333) {
            Question question = data.getParcelableExtra("QUESTION");
            // Both a returned question and an app-wide selection are needed. The selection is
            // cleared after one use, so a later result cannot reach it again.
            if (question != null && App.getSelectedQuestion() != null) {
                App.getSelectedQuestion().setQuestion(question);
                App.setSelectedQuestion(null);
            }
        }
    }

    /**
     * This looks up views in the content layout, so it must run after setContentView, and the
     * presenter it registers must already exist.
     */
    private void setupHeader(boolean favorite) {
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actbarView = getLayoutInflater().inflate(R.layout.top_myquestion_view, null);
        ab.setCustomView(actbarView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actbarView.findViewById(R.id.my_question_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only favorites mode changes the title; otherwise the layout keeps its own title.
        if (favorite) {
            TextView title = (TextView) actbarView.findViewById(R.id.question_top_title_textview);
            title.setText("我的收藏");
        }

        SwipeRefreshLayout srl = (SwipeRefreshLayout) findViewById(R.id.my_question_refreshing);
        srl.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);
        srl.setOnRefreshListener(presenter);
        ListView questionList = (ListView) findViewById(R.id.my_question_listview);
        questionList.setOnScrollListener(presenter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isFavorite = getIntent().getBooleanExtra("IS_FAVORITE", false);

        // The presenter is created before inflation because the layout binds to it and setupHeader
        // registers it as a listener.
        presenter = new MyQuestionListViewModel(isFavorite);

        View rootLayout = App.getBinderFactory().createViewBinder(this).inflateAndBind(R.layout.activity_my_question, presenter);

        setContentView(rootLayout);

        setupHeader(isFavorite);

        // The first load starts only once the views and listeners are in place.
        presenter.loadPage(true);
    }

    // MainView: the question rows' vote buttons report a failure here
    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTitledMessage(String title, String message) {
        // The title is dropped and only the message is shown as a toast.
        showMessage(message);
    }

    @Override
    public void handleResult(int resultCode, Intent data) {
    }

    @Override
    public void showItem(Post item) {
    }

    @Override
    public void showReply(PostViewModel viewModel) {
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
    public void close() {
        finish();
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
