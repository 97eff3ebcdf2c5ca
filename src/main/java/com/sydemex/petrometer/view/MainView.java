/*
 * Operations a post screen exposes: show, reply to, edit, share or delete a Post, display messages
 * or a user, hand back activity results, and close.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;

import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.viewmodel.PostViewModel;

public interface MainView {
    void handleResult(int resultCode, Intent data);

    void showItem(Post item);

    void showReply(PostViewModel viewModel);

    void showMessage(String message);

    void showTitledMessage(String title, String message);

    void deleteItem(Post item);

    void showUser(String userId);

    void editItem(Post item);

    void shareItem(Post item);

    void close();

}
