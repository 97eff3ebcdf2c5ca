/*
 * Presents the comments of one post for data binding and also serves as the swipe-to-refresh
 * listener. loadComments fetches comments through the app's data service, stores the completed
 * result, fires "comments" and toggles the commentRefreshing flag that a refresh indicator can
 * bind to. postComment uploads new text through the answer or question upload call, chosen by the
 * post's exact class, and on success reloads with reopen set so the attached MainView is closed.
 * Error messages and the close only reach the screen after setActionView has been called.
 */
package com.sydemex.petrometer.viewmodel;

import android.support.v4.widget.SwipeRefreshLayout;
import org.robobinding.annotation.ItemPresentationModel;
import org.robobinding.presentationmodel.AbstractPresentationModel;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.model.Answer;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.model.PostComment;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.view.MainView;

import java.util.List;

public class CommentListViewModel extends AbstractPresentationModel implements SwipeRefreshLayout.OnRefreshListener {
    private Post post;
    /**
     * Null until the first completed load; until then getCommentCount falls back to the count
     * stored on the post.
     */
    private List<PostComment> comments;

    private boolean commentRefreshing = false;

    private MainView actionView;

    public CommentListViewModel() {

    }

    public CommentListViewModel(Post post) {
        this.post = post;
    }

    /**
     * Once a list has been loaded its size wins, even over a newer post count; before that a post
     * must be set.
     */
    public int getCommentCount() {
        return comments != null?comments.size():post.getCommentCount();
    }

    /**
     * Each PostComment in the list is bound through a PostViewModel2 item model.
     */
    @ItemPresentationModel(PostViewModel2.class)
    public List<PostComment> getComments() {
        return comments;
    }

    @Override
    public void onRefresh() {
        loadComments(false);
    }

    public void postComment(String comment) {
        // Null, empty or whitespace-only text is ignored, so nothing is sent and the indicator is
        // not touched.
        if (comment != null && comment.trim().length() != 0) {
            final AzureSyncService syncService = App.getDataService();
            if (post != null) {
                // Exact class comparison: only an Answer instance itself takes the answer-comment
                // route, and every other post class goes to the question upload.
                if (post.getClass() == Answer.class) {
                    final PostComment obj = new PostComment(post.getGuid());
                    obj.comment = comment;
                    // The indicator goes on before the upload; on success it stays on, and
                    // loadComments clears it when its own result arrives.
                    setCommentRefreshing(true);
                    syncService.uploadAnswerComment(obj, new AzureSyncService.CompletionCallback() {
                        @Override
                        public void onComplete(boolean success, Exception e) {
                            if (success) {
                                loadComments(true);
                            } else {
                                if (actionView != null) {
                                    // A failure whose cause message contains "banned" gets the
                                    // banned notice; any other failure, including one with no
                                    // exception or no cause, gets the generic network message.
                                    if (e != null && e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().contains("banned")) {
                                        actionView.showTitledMessage("您已经被禁言", "如果您对此处理不满，可以向管理员申诉。请发送邮件至contact@app.example。");
                                    } else {
                                        actionView.showTitledMessage("无法添加评论", "请检查网络连接");
                                    }
                                }
                                // Only the failure path clears the indicator here, because success
                                // hands it off to loadComments.
                                setCommentRefreshing(false);
                            }
                        }
                    });
                } else {
                    final PostComment obj = new PostComment(post.getGuid());
                    obj.comment = comment;
                    // Same success and failure handling as the answer branch, but the indicator is
                    // not switched on first.
                    syncService.uploadQuestionComment(obj, new AzureSyncService.CompletionCallback() {
                        @Override
                        public void onComplete(boolean success, Exception e) {
                            if (success) {
                                loadComments(true);
                            } else {
                                if (actionView != null) {
                                    if (e != null && e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().contains("banned")) {
                                        actionView.showTitledMessage("您已经被禁言", "如果您对此处理不满，可以向管理员申诉。请发送邮件至contact@app.example。");
                                    } else {
                                        actionView.showTitledMessage("无法添加评论", "请检查网络连接");
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * reopen is true only after a successful post, so a plain pull-to-refresh never closes the
     * view.
     */
    public void loadComments(final boolean reopen) {
        setCommentRefreshing(true);
        App.getDataService().getCommentsForPost(post, new AzureSyncService.ListCallback<PostComment>() {
            @Override
            public void onResult(List<PostComment> result, int count, boolean completed, Exception exception) {
                // An incomplete result keeps the previous list and only shows a network message.
                if (completed) {
                    comments = result;
                    firePropertyChange("comments");

                    if (actionView != null && reopen) {
                        actionView.close();
                    }
                } else {
                    if (actionView != null) {
                        actionView.showMessage("网络不给力，请检查");

                    }
                }
                // Runs for both outcomes, so the spinner stops whenever the callback fires.
                setCommentRefreshing(false);
            }
        });
    }

    public void setCommentRefreshing(boolean commentRefreshing) {
        this.commentRefreshing = commentRefreshing;
        firePropertyChange("commentRefreshing");
    }

    public boolean getCommentRefreshing() {
        return commentRefreshing;
    }

    public void setActionView(MainView actionView) {
        this.actionView = actionView;
    }
}
