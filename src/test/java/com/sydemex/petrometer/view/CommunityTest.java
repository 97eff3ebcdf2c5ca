/*
 * These community tests start each case with a sign-up through AccountTest and work through the
 * UI: questions, answers, comments, votes, tags, drafts and the profile. The results are checked
 * both in the list rows and in the Server tables. Tags are inserted straight into the Tag table
 * with random suffixes, so each test chooses only its own. Lists load in the background, so checks
 * on them wait through app.await. Rows are read through row, which builds a view from the adapter
 * at any position, laid out or not. Several tests switch between users on the same phone with
 * signUpAnother and AccountTest's logOut and logOn.
 */
package com.sydemex.petrometer.view;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.Server;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community jobs from the start, logged on. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Category 0 is used for the tag. The name is returned so a call can be passed straight on as
     * an argument.
     */
    static String newTag(String name) {
        Server.insert("Tag", DashboardRecords.json("TAG_GUID", UUID.randomUUID().toString(), "TAG_NAME", name, "TAG_CATAGORY", 0));
        return name;
    }

    static View row(AppDriver app, String listId, int position) {
        ListView list = (ListView) app.find(listId);
        // With a null convertView the adapter builds a new view for the position, so it works for
        // positions that are not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static int rowOfTag(AppDriver app, String tagName) {
        ListView list = (ListView) app.find("tag_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup group = (ViewGroup) row(app, "tag_list", i).findViewById(R.id.tag_item_group);
            // The first child of the row's tag group holds the tag name. Every adapter position is
            // scanned until the name matches exactly.
            if (((TextView) group.getChildAt(0)).getText().toString().equals(tagName)) return i;
        }
        throw new AssertionError("no tag " + tagName);
    }

    /** Community tab -> ask: title, content, two tags chosen on the tag page, publish. */
    static void postQuestion(AppDriver app, String title, String tag1, String tag2) {
        // The Community tab's post button must open NewPostActivity.
        app.click("main_nav_social").click("main_top_post");
        assertEquals(NewPostActivity.class, app.current().getClass());
        app.type("post_title_edittext", title).type("post_content_editor", "换了新机油以后油耗有变化吗？");
        publish(app, tag1, tag2);
        assertEquals(MainActivity.class, app.current().getClass());
    }

    /** On the post page: two tags chosen on the tag page, publish. */
    static void publish(AppDriver app, String tag1, String tag2) {
        app.click("post_choose_tag");
        assertEquals(ChooseTagActivity.class, app.current().getClass());
        for (String tag : new String[]{tag1, tag2}) {
            // Clicking the name child selects the tag. The row is searched again for each tag, and
            // settle runs after each click so the list has updated.
            ViewGroup group = (ViewGroup) row(app, "tag_list", rowOfTag(app, tag)).findViewById(R.id.tag_item_group);
            group.getChildAt(0).performClick();
            app.settle();
        }
        app.click("tag_done");
        assertEquals(NewPostActivity.class, app.current().getClass());
        // Submitting shows a success dialog, and its negative button closes it.
        app.click("post_submit_button");
        DashboardRecords.clickDialog(app, DialogInterface.BUTTON_NEGATIVE); // "发布成功！" -> 确定
    }

    /** The question with this title as the cloud holds it. */
    static JsonObject storedQuestion(String title) {
        // The first Question row whose title matches is returned, and a missing one throws.
        for (JsonObject q : Server.table("Question")) {
            if (title.equals(q.get("QUESTION_TITLE").getAsString())) return q;
        }
        throw new AssertionError("the question did not reach the cloud: " + title);
    }

    /** Logs the current user out and signs up another one on this phone. */
    static AppDriver signUpAnother(AppDriver app) {
        // logOut leaves LoginActivity, where login_new_user opens the sign-up screen. The second
        // user gets a fresh name and the password secret2.
        AccountTest.logOut(app).click("login_new_user");
        app.type("newuser_etUserId", AccountTest.newUserName()).type("newuser_etPassword", "secret2")
                .type("newuser_etRepeatPassword", "secret2").click("newuser_ok");
        assertEquals(MainActivity.class, app.current().getClass());
        return app;
    }

    /** Community tab -> all questions -> the question with this title. */
    static void openQuestion(AppDriver app, String title) {
        app.click("main_nav_social");
        ListView all = (ListView) app.find("social_tab2_all_list");
        // Each all-questions row is built and its title compared. A missing title clicks nothing,
        // and the assert below fails.
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            View row = row(app, "social_tab2_all_list", i);
            if (title.equals(text(row, R.id.question_item_title))) {
                row.performClick();
                app.settle();
                break;
            }
        }
        assertEquals(ViewQuestionActivity.class, app.current().getClass());
        // The question page loads its posts in the background, so the test waits until at least
        // the question itself is listed.
        app.await(() -> postCount(app) > 0);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int acceptImage(AppDriver app) {
        // Row 1 is the first answer, since row 0 is the question. The drawable's source resource
        // id tells the grey mark from the green one.
        ImageView accept = (ImageView) row(app, "post_listview", 1).findViewById(R.id.post_item_accept);
        return shadowOf(accept.getDrawable()).getCreatedFromResId();
    }

    static int postCount(AppDriver app) {
        return ((ListView) app.find("post_listview")).getAdapter().getCount();
    }

    /** A question by one user with an answer by a second one; returns the app with the second user on the question. */
    static AppDriver answered(String firstUser, String title) {
        AppDriver app = AccountTest.signUp(firstUser, "secret1");
        // Two new tags with random suffixes are made so publish can find them by name.
        postQuestion(app, title, newTag("刹车" + UUID.randomUUID().toString().substring(0, 4)),
                newTag("轮胎" + UUID.randomUUID().toString().substring(0, 4)));
        signUpAnother(app);
        openQuestion(app, title);
        app.click("question_answer_button");
        assertEquals(NewPostActivity.class, app.current().getClass());
        app.type("post_content_editor", "刹车片一般四万公里换一次。").click("post_submit_button");
        DashboardRecords.clickDialog(app, DialogInterface.BUTTON_NEGATIVE); // "发布成功！" -> 确定
        assertEquals(ViewQuestionActivity.class, app.current().getClass());
        // Two posts means the question and the new answer.
        app.await(() -> postCount(app) == 2);
        return app;
    }

    @Test
    public void aSecondUserAnswersAndComments() {
        // A random suffix keeps the title unique, so openQuestion and storedQuestion find only
        // this question.
        String title = "刹车片多久换 " + UUID.randomUUID().toString().substring(0, 4);
        AppDriver app = answered(AccountTest.newUserName(), title);
        View answer = row(app, "post_listview", 1);
        app.await(() -> text(answer, R.id.post_item_content).contains("四万公里"));
        assertEquals("刹车片一般四万公里换一次。", text(answer, R.id.post_item_content).trim());

        // Each comment screen must end with one comment, and the counter on the question page must
        // read 1.
        for (int post : new int[]{0, 1}) { // a comment on the question, then one on the answer
            row(app, "post_listview", post).findViewById(R.id.post_item_comments).performClick();
            app.settle();
            assertEquals(ViewCommentActivity.class, app.current().getClass());
            app.type("post_comment_edittext", "补充：看磨损指示" + post).click("post_comment_button");
            app.await(() -> ((ListView) app.find("comment_listView")).getAdapter().getCount() == 1);
            assertEquals("补充：看磨损指示" + post, text(row(app, "comment_listView", 0), R.id.comment_item_text));
            app.back();
            assertEquals(ViewQuestionActivity.class, app.current().getClass());
            assertEquals("1评论", text(row(app, "post_listview", post), R.id.post_item_comments));
        }
    }

    @Test
    public void theAskerVotesAndAcceptsTheAnswer() {
        String asker = AccountTest.newUserName();
        String title = "轮胎气压多少合适 " + UUID.randomUUID().toString().substring(0, 4);
        AppDriver app = answered(asker, title);
        // The current user is the answerer, whose name is kept to check the ranking later.
        String answerer = App.getUserSettings().displayName;
        // Leaving the question returns to MainActivity, where logOut can use the More tab.
        AccountTest.logOut(app.back());
        AccountTest.logOn(app, asker, "secret1");
        if (app.current() instanceof CloudSyncActivity) app.back(); // log-on found no car here: it opened the cloud sync
        openQuestion(app, title);
        app.await(() -> postCount(app) == 2);

        row(app, "post_listview", 1).findViewById(R.id.post_item_vote_up).performClick();
        // The vote count is awaited because it comes back from the Server.
        app.await(() -> text(row(app, "post_listview", 1), R.id.post_item_votes).equals("1"));
        assertEquals("1", text(row(app, "post_listview", 1), R.id.post_item_votes));
        // The mark starts grey and must turn green once the asker accepts the answer.
        assertEquals(R.drawable.answer_grey_check, acceptImage(app));
        row(app, "post_listview", 1).findViewById(R.id.post_item_accept).performClick();
        app.await(() -> acceptImage(app) == R.drawable.answer_green_check);
        assertEquals(R.drawable.answer_green_check, acceptImage(app));

        JsonObject question = storedQuestion(title);
        JsonObject answer = null;
        // The last Answer row with this question's guid is taken. The question's
        // ACCEPTED_ANSWER_GUID must name that answer.
        for (JsonObject a : Server.table("Answer")) {
            if (question.get("QUESTION_GUID").getAsString().equals(a.get("QUESTION_GUID").getAsString())) answer = a;
        }
        assertEquals(answer.get("ANSWER_GUID").getAsString(), question.get("ACCEPTED_ANSWER_GUID").getAsString());
        String answerGuid = answer.get("ANSWER_GUID").getAsString();
        // Exactly one Answer_Vote row must exist with the answer's guid and VOTE_TYPE 1.
        assertEquals(1, Server.table("Answer_Vote").stream().filter(v -> answerGuid.equals(v.get("POST_GUID").getAsString())
                && v.get("VOTE_TYPE").getAsInt() == 1).count());

        // A third user opens the ranking page, pager page 2. The awaited text includes the 22
        // points added up in the comment.
        signUpAnother(app.back()).click("main_nav_social").page("main_post_pager", 2); // answer 5 + vote 2 + accepted 15
        app.await(() -> text(row(app, "social_tab3_user_list", 0), R.id.top_user_score).equals("22 问答积分"));
        View top = row(app, "social_tab3_user_list", 0);
        assertEquals("22 问答积分", text(top, R.id.top_user_score));
        assertEquals(answerer, text(top, R.id.top_user_name));
    }

    static String titles(AppDriver app, String listId) {
        // Each title is followed by ';', and an empty list gives "". For example, rows "a" and "b"
        // give "a;b;".
        ListView list = (ListView) app.find(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(row(app, listId, i), R.id.question_item_title)).append(';');
        }
        return out.toString();
    }

    @Test
    public void myQuestionsAndFavouritesListWhatTheyShould() {
        String other = "别人的问题 " + UUID.randomUUID().toString().substring(0, 4);
        String mine = "我的问题 " + UUID.randomUUID().toString().substring(0, 4);
        String tag1 = newTag("电瓶" + UUID.randomUUID().toString().substring(0, 4));
        String tag2 = newTag("亏电" + UUID.randomUUID().toString().substring(0, 4));
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1");
        // The first user asks one question, then a second user asks another and favourites the
        // first user's question.
        postQuestion(app, other, tag1, tag2);
        signUpAnother(app);
        postQuestion(app, mine, tag1, tag2);
        openQuestion(app, other);
        View question = row(app, "post_listview", 0);
        question.findViewById(R.id.post_item_favorite).performClick();
        // The favourite button's label change shows the favourite was stored.
        app.await(() -> text(question, R.id.post_item_favorite_text).equals("取消收藏"));
        app.back();

        app.click("main_nav_more").click("main_more_usercenter").click("user_center_my_questions");
        assertEquals(MyQuestionActivity.class, app.current().getClass());
        app.await(() -> !titles(app, "my_question_listview").isEmpty());
        // My questions must list only the second user's own question, and favourites only the
        // question favourited.
        assertEquals(mine + ";", titles(app, "my_question_listview"));
        app.back().click("user_center_my_favorites");
        assertEquals(MyQuestionActivity.class, app.current().getClass());
        app.await(() -> !titles(app, "my_question_listview").isEmpty());
        assertEquals(other + ";", titles(app, "my_question_listview"));
    }

    /** More -> user center -> my tags: watch the tag; stays on the user center. */
    static void watch(AppDriver app, String tag) {
        app.click("main_nav_more").click("main_more_usercenter").click("user_center_my_tags");
        assertEquals(MyTagActivity.class, app.current().getClass());
        app.await(() -> ((ListView) app.find("tag_list")).getAdapter().getCount() > 0);
        // The tag starts unwatched, and its button label must change once the watch is stored.
        View row = row(app, "tag_list", rowOfTag(app, tag));
        assertEquals("关注", text(row, R.id.tag_item_watch));
        row.findViewById(R.id.tag_item_watch).performClick();
        app.await(() -> text(row, R.id.tag_item_watch).equals("取消关注"));
        app.back();
    }

    @Test
    public void questionsAreBrowsedSortedAndSearched() {
        // A 6-character key goes into every tag and title, so the search matches only this test's
        // questions.
        String key = UUID.randomUUID().toString().substring(0, 6);
        String watched = newTag("关注" + key), other = newTag("其他" + key), third = newTag("第三" + key);
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1");
        watch(app, watched);
        // watch leaves the user center in front, and this back returns to MainActivity.
        app.back();
        postQuestion(app, "机油 " + key, watched, other);
        postQuestion(app, "轮胎 " + key, other, third);

        app.click("main_nav_social");
        EditText search = (EditText) app.find("main_top_search_text");
        search.setText(key);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        // The watched tab must show only the question carrying the watched tag.
        assertEquals("机油 " + key + ";", titles(app, "social_tab1_watched_list"));

        // The search is run again on the all-questions page, which lists the newest first.
        app.page("main_post_pager", 1);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals("轮胎 " + key + ";机油 " + key + ";", titles(app, "social_tab2_all_list"));
        row(app, "social_tab2_all_list", 1).findViewById(R.id.question_item_vote_up).performClick(); // makes the older one hot
        app.await(() -> text(row(app, "social_tab2_all_list", 1), R.id.question_item_votes).equals("1"));
        // The sort menu is a popup window, and its hot entry is pressed inside the popup's content
        // view.
        app.click("social_sort_button");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.social_sort_by_hot).performClick();
        app.settle();
        assertEquals("机油 " + key + ";轮胎 " + key + ";", titles(app, "social_tab2_all_list"));
        // The answer is inserted straight into the Answer table, so the unanswered sort leaves
        // only the tyre question.
        Server.insert("Answer", DashboardRecords.json("QUESTION_GUID", // an answer from the community
                storedQuestion("机油 " + key).get("QUESTION_GUID").getAsString(), "ANSWER_GUID", UUID.randomUUID().toString()));
        app.click("social_sort_button");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.social_sort_by_unanswered).performClick();
        app.settle();
        assertEquals("轮胎 " + key + ";", titles(app, "social_tab2_all_list"));
        // a sort chosen while the list still loads in the one before is the one shown
        app.click("social_sort_button");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.social_sort_by_hot).performClick();
        // The view is pressed with no settle after the hot choice, so the unanswered choice comes
        // while the hot list is still loading.
        app.find("social_sort_button").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.social_sort_by_unanswered).performClick();
        app.settle();
        assertEquals("轮胎 " + key + ";", titles(app, "social_tab2_all_list"));

        app.page("main_post_pager", 2);
        // The ranking page must list at least one user.
        assertTrue(((ListView) app.find("social_tab3_user_list")).getAdapter().getCount() > 0);
    }

    @Test
    public void aWatchedTagIsListedAsMine() {
        String tag = newTag("雨刮" + UUID.randomUUID().toString().substring(0, 4));
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1");
        watch(app, tag);

        app.click("user_center_my_tags");
        app.await(() -> ((ListView) app.find("tag_list")).getAdapter().getCount() > 0);
        View again = row(app, "tag_list", rowOfTag(app, tag));
        assertEquals("取消关注", text(again, R.id.tag_item_watch));
        // One watcher gives a count of 1 in the watched-count label.
        assertEquals("1人已关注", text(again, R.id.tag_item_watched_count));
    }

    @Test
    public void tagCategoriesKeepTheirOwnTagsAndPages() {
        String key = UUID.randomUUID().toString().substring(0, 4);
        // One tag goes into category 1 and 25 into category 3, each name carrying the key.
        Server.insert("Tag", DashboardRecords.json("TAG_GUID", UUID.randomUUID().toString(), "TAG_NAME", "一类" + key, "TAG_CATAGORY", 1));
        for (int i = 0; i < 25; i++)
            Server.insert("Tag", DashboardRecords.json("TAG_GUID", UUID.randomUUID().toString(), "TAG_NAME", "三类" + key + i, "TAG_CATAGORY", 3));
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1");
        app.click("main_nav_social").click("main_top_post").click("post_choose_tag");
        assertEquals(ChooseTagActivity.class, app.current().getClass());
        ListView list = (ListView) app.find("tag_list");

        // a category chosen while the one before it still loads shows its own tags
        app.find("tag_category1").performClick();
        app.click("tag_category2");
        assertEquals(0, list.getAdapter().getCount());

        // back to a category after another one: scrolling to its end loads its next page
        app.click("tag_category3").click("tag_category4").click("tag_category3");
        // The first page holds 20 tags. Selecting the last row loads the remaining 5, giving 25.
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        app.settle();
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void profileNicknameChangedAndAnInvalidOneRefused() {
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1");
        app.click("main_nav_more").click("main_more_usercenter");
        assertEquals(UserCenterActivity.class, app.current().getClass());
        app.click("user_center_setting");
        assertEquals(UserSettingActivity.class, app.current().getClass());

        // A nickname with a space and '!' is refused, and the screen shows an alert dialog.
        app.type("user_setting_nickname", "坏 名字!").click("user_setting_save");
        assertEquals("an invalid nickname is refused", UserSettingActivity.class, app.current().getClass());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().dismiss();

        // a valid phone number does not let an invalid email address through
        app.type("user_setting_nickname", "老司机").type("user_setting_telephone", "13800138000")
                .type("user_setting_email", "no-address").click("user_setting_save");
        assertEquals("an invalid email is refused", UserSettingActivity.class, app.current().getClass());
        ShadowAlertDialog.getLatestDialog().dismiss();
        // The phone is cleared and a valid email typed, so only the nickname decides the next
        // save.
        app.type("user_setting_telephone", "").type("user_setting_email", "laosiji@mail.example");

        // The save is awaited until the settings screen closes, and then it must have returned to
        // the user center.
        app.type("user_setting_nickname", "老司机").click("user_setting_save")
                .await(() -> !(app.current() instanceof UserSettingActivity));
        assertEquals(UserCenterActivity.class, app.current().getClass());
        assertEquals("老司机", App.getUserSettings().displayName);
        assertEquals("老司机", ((TextView) app.find("user_center_name")).getText().toString());
        // The new nickname must be stored in App's settings, shown on the user center and written
        // to a User_Account row.
        assertTrue("the nickname reached the cloud", Server.table("User_Account").stream()
                .anyMatch(a -> a.has("DISPLAY_NAME") && "老司机".equals(a.get("DISPLAY_NAME").getAsString())));
    }

    @Test
    public void aDraftIsSavedReopenedAndPublishedWithTwoTags() {
        String tag1 = newTag("雨刮" + UUID.randomUUID().toString().substring(0, 4));
        String tag2 = newTag("异响" + UUID.randomUUID().toString().substring(0, 4));
        String title = "草稿：雨刮器异响 " + UUID.randomUUID().toString().substring(0, 4);
        AppDriver app = AccountTest.signUp(AccountTest.newUserName(), "secret1");
        app.click("main_nav_social").click("main_top_post");
        app.type("post_title_edittext", title).type("post_content_editor", "下雨天雨刮器吱吱响怎么办");
        // Leaving the post screen asks whether to save the draft, and the positive button saves
        // it.
        app.click("post_bar_back");
        DashboardRecords.clickDialog(app, DialogInterface.BUTTON_POSITIVE); // "保存草稿？" -> 保存
        assertEquals(MainActivity.class, app.current().getClass());

        app.click("main_nav_more").click("main_more_usercenter").click("user_center_my_drafts");
        assertEquals(MyDraftActivity.class, app.current().getClass());
        // The new user has exactly this one draft, and opening it restores the title and content.
        assertEquals(1, ((ListView) app.find("my_draft_listview")).getAdapter().getCount());
        row(app, "my_draft_listview", 0).performClick();
        app.settle();
        assertEquals(NewPostActivity.class, app.current().getClass());
        assertEquals(title, ((TextView) app.find("post_title_edittext")).getText().toString());
        assertTrue(((TextView) app.find("post_content_editor")).getText().toString().contains("雨刮器吱吱响"));

        publish(app, tag1, tag2);
        // QUESTION_TAGS holds the tag names joined by ',' in the order they were chosen.
        assertEquals(tag1 + "," + tag2, storedQuestion(title).get("QUESTION_TAGS").getAsString());
    }
}
