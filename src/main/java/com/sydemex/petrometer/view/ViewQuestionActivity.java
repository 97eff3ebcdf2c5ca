/*
 * Shows a question and its posts in a list bound to a QuestionViewModel, which arrives parcelled
 * in the launching intent. The activity registers itself as the model's action view, so the model
 * calls back here to show, reply to, edit, delete and share posts and to show user profiles.
 * onCreate binds the layout before setupActionBar, registerWeChat and setupShareWindow run, and
 * later callbacks rely on the fields those three set. Child screens report back through
 * onActivityResult under request codes 330 (comments) and 334 (new or edited posts). Leaving the
 * screen by any back path first stores the current question as the result, with code 333.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Answer;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.viewmodel.PostViewModel;
import com.sydemex.petrometer.viewmodel.QuestionViewModel;
import com.sydemex.petrometer.viewmodel.UserProfileViewModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewQuestionActivity extends AppCompatActivity
    implements MainView {

	/**
	 * Source of the question, its posts and the loading state, taken from the intent's bundle
	 * under "thevm".
	 */
	private QuestionViewModel viewModel;
    /**
     * Full-screen popup for a user's profile, shown by showUser and dismissed by tapping its
     * background.
     */
    private PopupWindow userInfoWindow;

    private View userInfoView;
    /**
     * Found in setupActionBar; the scroll helpers and scrollToPosition need it set.
     */
    private ListView postListView;
	private UserProfileViewModel userInfoModel;

    // share view and actions
    private PopupWindow shareWindow;

    private View shareView;

    /**
     * Rows for the share grid, rebuilt by buildShareAdapter with one map per entry in shareIcons.
     */
    List<HashMap<String, Object>> shareItems = new ArrayList<>();

    /**
     * Created in registerWeChat during onCreate; shareToWeChat uses it without a null check.
     */
    private IWXAPI wxApi;

    /**
     * Single listener whose post field shareItem fills before showing the window, so a grid tap
     * shares the most recently chosen post.
     */
    private ShareItemClickListener shareClickListener;

    /**
     * Parallel to shareLabels: grid position i shows icon i and label i, and onItemClick maps
     * position 0 to a chat session and 1 to the timeline.
     */
    private int[] shareIcons = new int[] {
            R.drawable.wx_chat, R.drawable.wx_friend
    };

    private String[] shareLabels = new String[] {
            "微信好友", "微信朋友圈"
    };

    /**
     * The post whose comment screen was opened last; a 331 result for request 330 updates its
     * comment count.
     */
    private PostViewModel selectedPost;

    /**
     * If the WeChat client is missing, only a dialog is shown. Otherwise a webpage message is
     * built with the question title, a quote of the post and the app icon as its thumbnail, and is
     * sent to the given scene.
     */
    private void shareToWeChat(Post post, int scene) {
        if (!wxApi.isWXAppInstalled()) {
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setTitle("微信客户端未安装")
                    .setMessage(null)
                    .setPositiveButton("确定", null).create();
            dlg.show();
            return;
        }

        WXWebpageObject webObj = new WXWebpageObject();
        // %1$s is the question guid and %2$s is the post's own guid, so a question Q with answer A
        // gives ...?qid=Q&aid=A.
        webObj.webpageUrl = String.format(
                "http://www.carlog.example/webapp/getquery.php?qid=%1$s&aid=%2$s",
                post.getQuestion().guid, post.getGuid());
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = post.getQuestion().title;
        msg.description = post.getContentQuote();

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        byte[] bytes = ServiceUtil.bitmapToPngBytes(bmp, true);
        msg.thumbData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request a distinct id, made of "webpage" followed by the current millisecond
        // count.
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private String buildTransactionId(String type) {
        // A null type yields only the millisecond digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * Required by MainView; this activity does nothing here.
	 */
	@Override
	public void close() {
	}

	/**
	 * If this activity is the root of its task, there is no caller to return to, so LoginActivity
	 * is started in a fresh task and clearing the task removes this screen. Otherwise finishing
	 * returns to the caller.
	 */
	private void returnToLogin() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            finish();
        }
    }

	// setup actionbar for this page
	private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
		// setDisplayOptions replaces every display flag with only SHOW_CUSTOM, which hides the
		// default title and home views.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View actionBarView = getLayoutInflater().inflate(
				R.layout.top_question_view, null);
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		TextView titleView = (TextView) actionBarView.findViewById(R.id.question_top_title_textview);
		// The title view is optional in the custom layout, but the back button below is used
		// without a check.
		if (titleView != null) {
            titleView.setText(viewModel.getTitle());
        }

		View backButton = actionBarView.findViewById(R.id.question_back);
		backButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
                // Same path as onBackPressed: the result has to be stored before the activity
                // leaves.
                setQuestionResult();
                returnToLogin();
			}
		});

        View prevAnswer = actionBarView.findViewById(R.id.question_prev_answer);
        if (prevAnswer != null) {
            prevAnswer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToPrevAnswer();
                }
            });
        }

        View nextAnswer = actionBarView.findViewById(R.id.question_next_answer);
        if (nextAnswer != null) {
            nextAnswer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToNextAnswer();
                }
            });
        }

        // findViewById works here only because onCreate set the bound content view before calling
        // this method.
        postListView = (ListView)findViewById(R.id.post_listview);

        SwipeRefreshLayout swipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.post_list_refreshing);
        swipeRefreshLayout.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);
        // The view model is the refresh listener, so a pull-to-refresh goes straight to it.
        swipeRefreshLayout.setOnRefreshListener(viewModel);

        // user info layout
        userInfoModel = new UserProfileViewModel();

        // Bound to userInfoModel, so loadUserAccount in showUser fills the popup's fields through
        // binding.
        userInfoView = App.getBinderFactory()
                .createViewBinder(this)
                .inflateAndBind(R.layout.user_info_view, userInfoModel);
        // Full-screen and focusable; a tap on user_info_background dismisses it.
        userInfoWindow = new PopupWindow(userInfoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable wdrawable = new ColorDrawable(Color.TRANSPARENT);
        userInfoWindow.setBackgroundDrawable(wdrawable);
        userInfoWindow.setFocusable(true);
        userInfoView.findViewById(R.id.user_info_background)
            .setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userInfoWindow.isShowing()) {
                        userInfoWindow.dismiss();
                    }
                }}
            );
	}

    /**
     * Creates the API handle and registers the app id. A failed registration is only logged, and
     * wxApi is still kept.
     */
    private void registerWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        boolean result = wxApi.registerApp("YOUR_WX_APP_ID");
        if (!result) {
            Log.i("viewquestion activity", "failed to regiseter WX appid");
        }
    }

    /**
     * The popup closes from a background tap, from the cancel button or after a grid item is
     * picked. The grid gets its rows from buildShareAdapter and its taps go to the shared
     * shareClickListener.
     */
    private void setupShareWindow() {
        shareView = getLayoutInflater().inflate(R.layout.share_target_view, null);
        shareWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable wdrawable = new ColorDrawable(Color.TRANSPARENT);
        shareWindow.setBackgroundDrawable(wdrawable);

        shareView.findViewById(R.id.share_background)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shareWindow.isShowing()) {
                            shareWindow.dismiss();
                        }
                    }}
                );
        shareView.findViewById(R.id.share_cancel)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shareWindow.isShowing()) {
                            shareWindow.dismiss();
                        }
                    }
                });

        shareWindow.setFocusable(true);
        shareWindow.setAnimationStyle(R.style.share_window_animation);

        GridView grid = (GridView)shareView.findViewById(R.id.share_grid_view);
        grid.setAdapter(buildShareAdapter());
        shareClickListener = new ShareItemClickListener();
        grid.setOnItemClickListener(shareClickListener);
    }

    private ListAdapter buildShareAdapter() {
        // Clearing first keeps repeated calls from adding duplicate rows; shareLabels must be at
        // least as long as shareIcons.
        shareItems.clear();

        int size = shareIcons.length;
        for(int i=0; i < size; i++) {
            HashMap<String, Object> shareItem = new HashMap<>();
            shareItem.put("image", shareIcons[i]);
            shareItem.put("name", shareLabels[i]);

            shareItems.add(shareItem);
        }

        // SimpleAdapter copies the "image" value into share_item_image and the "name" value into
        // share_item_text for each row.
        ListAdapter adapter = new SimpleAdapter(this, shareItems, R.layout.share_item,
                new String[] {"image", "name"}, new int[] {R.id.share_item_image, R.id.share_item_text});
        return adapter;
    }

    /**
     * Steps one row up from the first visible row, for example from row 3 to row 2; nothing
     * happens at row 0 or when the list is already at its top.
     */
    private void scrollToPrevAnswer() {
        int firstVisiblePos = postListView.getFirstVisiblePosition();
        if (firstVisiblePos > 0 && postListView.canScrollVertically(-1)) {
            firstVisiblePos--;
            scrollToPosition(firstVisiblePos);
        }
    }

    /**
     * Steps one row down. With 5 posts and row 4 first visible, the bound of size - 1 stops it, as
     * does a list that cannot scroll further down.
     */
    private void scrollToNextAnswer() {
        int firstVisiblePos = postListView.getFirstVisiblePosition();
        if (firstVisiblePos < viewModel.getPosts().size() - 1 &&
                postListView.canScrollVertically(1)) {
            firstVisiblePos++;
            scrollToPosition(firstVisiblePos);
        }
    }

	/**
	 * The caller receives the possibly edited question under "QUESTION" with code 333.
	 */
	private void setQuestionResult() {
        Intent intent = new Intent();
        intent.putExtra("QUESTION", viewModel.getQuestion());
        setResult(333, intent);
	}

    /**
     * Only visible rows have child views, so the adapter position is offset by the first visible
     * position. With row 10 first visible, position 12 is child 2, and a row off screen gives
     * null.
     */
    public View getChildViewForPosition(ListView listView, int position) {
        int index = position - listView.getFirstVisiblePosition();
        if (index >= 0 && index < listView.getChildCount()) {
            return listView.getChildAt(index);
        }

        return null;
    }

	@Override
	public void handleResult(int resultCode, Intent data) {
        setResult(resultCode, data);
	}

    @Override
    public void showItem(final Post post) {
        // Scrolls to the post's index in the view model's list.
        scrollToPosition(viewModel.indexOfPost(post));
    }

	@Override
	public void showReply(PostViewModel vm) {
        // Kept so that onActivityResult can update this post's comment count when the comment
        // screen returns.
        selectedPost = vm;

        android.os.Bundle bndl = new android.os.Bundle(1);
        bndl.putParcelable("thepost", vm.getPost());

        Intent intent = new Intent(this, ViewCommentActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bndl);

        startActivityForResult(intent, 330);
	}

	@Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

	@Override
    public void showTitledMessage(String title, String msg) {

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this).setTitle(title)
            .setMessage(msg)
            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        dlgBuilder.create().show();
    }

    @Override
	public void deleteItem(final Post theItem) {
        // Built up front so that either upload callback can show it when an upload fails.
        final AlertDialog errorDialog =
                new AlertDialog.Builder(this)
                .setTitle("无法删除")
                .setMessage("请检查网络连接")
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        // The check is on the exact class, so only a Question takes this branch and every other
        // post is handled as an Answer.
        if (theItem.getClass() == Question.class) {
            final Question question = (Question) theItem;
            // The warning changes when the question already has answers.
            String msg = (question.answerCount > 0)
                            ? "我们不建议您删除已有答案的问题，请保留以帮助更多车友。"
                            : "这个问题的相关评论也会被删除。";

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                    .setTitle("确定删除？")
                    .setMessage(msg)
                    .setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete is a soft one: the deleted flag is uploaded. The refresh
                            // spinner runs during the upload and is cleared whether it succeeds or
                            // fails. On success the question is returned to the caller and the
                            // screen closes.
                            viewModel.setPostListRefreshing(true);
                            question.deleted = true;
                            App.getDataService().uploadQuestion(
                                    question,
                                    false,
                                    new AzureSyncService.CompletionCallback() {
                                @Override
                                public void onComplete(boolean succeeded, Exception exception) {
                                    if (succeeded) {
                                        setQuestionResult();
                                        returnToLogin();
                                    }
                                    else {
                                        errorDialog.show();
                                    }
                                    viewModel.setPostListRefreshing(false);
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dlgBuilder.create().show();
        } else {
            final Answer answer = (Answer) theItem;
            String msg = answer.accepted ? "我们不建议您删除已被接受的答案，请保留以帮助更多车友。"
                                        : "这个答案的相关评论也会被删除。";
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                    .setTitle("确定删除？")
                    .setMessage(msg)
                    .setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the question branch, no spinner is shown. On success the
                            // answer is removed from the list and from the local "Cache_Answer"
                            // table. On failure it keeps its deleted flag in memory.
                            answer.deleted = true;
                            App.getDataService().uploadAnswer(
                                    answer,
                                    false,
                                    new AzureSyncService.CompletionCallback() {
                                        @Override
                                        public void onComplete(boolean succeeded, Exception exception) {
                                            if (succeeded) {
                                                viewModel.removeAnswer(answer);
                                                App.getDatabase().deleteAnswer(answer, "Cache_Answer");
                                            } else {
                                                errorDialog.show();
                                            }
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            dlgBuilder.create().show();
        }
    }

	@Override
	public void showUser(String userId) {
        // The popup is anchored at the bottom of the window's root view. The account is loaded
        // after it is shown, and binding fills in the fields.
        View theRootView = userInfoView.getRootView();
        userInfoWindow.showAtLocation(theRootView, Gravity.BOTTOM, 0, 0);
        userInfoModel.loadUserAccount(userId);
	}

	@Override
	public void editItem(Post theItem) {
        android.os.Bundle bndl = new android.os.Bundle(1);
        // The key here is "thePost", while showReply uses "thepost" for ViewCommentActivity. Each
        // key has to match its own screen.
        bndl.putParcelable("thePost", theItem);

		Intent intent = new Intent(this, NewPostActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bndl);

		// Request 334 is handled in onActivityResult with result 335 (reload answers) or 336
		// (edited question).
		startActivityForResult(intent, 334);
	}

	@Override
	public void shareItem(final Post theItem) {
        View carcard = shareView.findViewById(R.id.share_car_namecard);
        if (carcard != null) {
            // The car name card is hidden because a post, not a car, is being shared.
            carcard.setVisibility(View.GONE);
        }

        View theRootView = shareView.getRootView();
        shareWindow.showAtLocation(theRootView, Gravity.BOTTOM, 0, 0);

        // The listener reads the post only on a tap, so setting it after showing the window still
        // comes before any share.
        shareClickListener.post = theItem;
	}

    /**
     * Dismisses the window, then sends the stored post to the scene for the tapped grid position;
     * positions other than 0 and 1 do nothing.
     */
    private final class ShareItemClickListener implements AdapterView.OnItemClickListener {
        private Post post;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
            if (shareWindow.isShowing()) {
                shareWindow.dismiss();
            }

            switch(idx)
            {
                case 0:
                    shareToWeChat(post, SendMessageToWX.Req.WXSceneSession);
                    break;
                case 1:
                    shareToWeChat(post, SendMessageToWX.Req.WXSceneTimeline);
                    break;
            }
        }
    };

/**
 * Smooth-scrolls to the row and then snaps it into place once scrolling stops. Both steps are
 * posted to the main handler, so they run after the current message.
 */
public void scrollToPosition(final int position) {
	View itemView = getChildViewForPosition(postListView, position);
	// No scroll is needed when the row is visible and already at the top, or when it sits lower
	// but the list cannot scroll further down (top 40 at the end of the list, for example).
	if (itemView != null && (itemView.getTop() == 0 || (itemView.getTop() > 0 && !postListView.canScrollVertically(1)))) {
		return;
	}

	postListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			if (i == SCROLL_STATE_IDLE) {
				// The listener removes itself on the first idle state, so later scrolling by the
				// user does not snap the list back.
				absListView.setOnScrollListener(null);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
                        // An offset of -5 places the row's top 5 pixels above the list's top edge.
                        postListView.setSelectionFromTop(position, -5);
					}
				});
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		}
	});

	new Handler().post(new Runnable() {
		@Override
		public void run() {
            postListView.smoothScrollToPositionFromTop(position, 0);
		}
	});
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The comment screen returns 331 with the new count, which defaults to 0 when the extra is
        // missing; selectedPost is checked because only showReply sets it.
        if (requestCode == 330 &&
                resultCode == 331 && selectedPost != null) {
            int count = intent.getIntExtra("COMMENT_COUNT_RESULT", 0);
            selectedPost.setCommentCount(count);
        } else if (requestCode == 334) {
            // Result 335 reloads the answers only when SHOULD_RELOAD is true. Result 336 replaces
            // the question with the edited one and always reloads.
            if (resultCode == 335) {
                boolean flag = intent.getBooleanExtra("SHOULD_RELOAD", false);
                if (flag) {
                    viewModel.loadAnswers();
                }
            }
            else if (resultCode == 336) {
                Question editedQuestion = intent.getParcelableExtra("QUESTION");
                viewModel.setQuestion(editedQuestion);
                viewModel.loadAnswers();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The metrics are stored app-wide before any layout is bound.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        App.setDisplayMetrics(metrics);

		Intent intent = getIntent();
		Bundle bndl = intent.getBundleExtra("com.sydemex.petrometer.view.theBundle");

		// There is no check for a missing bundle or model. setActionView must run before load so
		// the model's callbacks reach this activity.
		viewModel = bndl.getParcelable("thevm");
        viewModel.setActionView(this);

        setContentView(App
            .getBinderFactory()
            .createViewBinder(this)
            .inflateAndBind(R.layout.activity_view_question, viewModel));
		// The model loads after binding so the bound views show the loaded data.
		viewModel.load();

        // setupActionBar needs the bound content view and the model's title, and setupShareWindow
        // creates shareView, which shareItem uses.
        setupActionBar();
        registerWeChat();
        setupShareWindow();
	}


	public void onAnswerClicked(View v) {
        App.AppMode mode = App.getAppMode();
        // In local mode answering is blocked, and the dialog offers NewUserActivity instead.
        if (mode == App.AppMode.Local) { // do not allow local mode to answer
            final Intent signupIntent = new Intent(this, NewUserActivity.class);
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
                    .setTitle("用户未登录")
                    .setMessage("请先注册爱车全记录")
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("马上注册", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(signupIntent);
                        }});
            dlgBuilder.create().show();
        }
        else {
            // A new Answer for the current question goes to NewPostActivity under request 334, the
            // same path as editing.
            Answer answer = new Answer(viewModel.getQuestion());

            android.os.Bundle bndl = new android.os.Bundle(1);
            bndl.putParcelable("thePost", answer);

            Intent intent = new Intent(this, NewPostActivity.class);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bndl);

            startActivityForResult(intent, 334);
        }
	}


    public void onCancelShareClick(View v) {
        // Same dismissal as the cancel button, reached through this public click handler.
        if (shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Stores the question result before leaving, the same as the action bar's back button.
        setQuestionResult();
        returnToLogin();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause is paired with the resume below so the analytics agent can track the session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
