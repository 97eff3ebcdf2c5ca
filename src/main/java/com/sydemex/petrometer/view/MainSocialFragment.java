/*
 * Builds the social screen: a three-tab pager of question lists, plus an action-bar menu with the
 * user picture, new-post and search controls, a sort popup and a user-info popup. One
 * QuestionListViewModel, created in createRootView, is bound to every layout inflated here. It
 * also serves as the refresh, scroll and page-change listener for the tabs. onCreateView creates
 * that model, starts the three list loads, then builds the pager and the sort popup, and each
 * tab's view comes back through Initialize, keyed by its layout-id tag. The top menu is installed
 * whenever the fragment is shown, and results from launched activities trigger list reloads or a
 * fresh user picture.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.baidu.android.pushservice.PushManager;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.Question;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.BitmapDownloader;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.viewmodel.QuestionListViewModel;
import com.sydemex.petrometer.viewmodel.UserProfileViewModel;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class MainSocialFragment extends Fragment implements TabFragment.TabInitializer, PageFragment.ViewInitializer {

    /**
     * Shared by the root layout, the sort popup, the top menu and every tab page. createRootView
     * assigns it, so it is null until onCreateView runs.
     */
    private QuestionListViewModel adapter;

    /**
     * Parallel arrays indexed by pager position: position i shows TAB_TITLES[i] and TAB_ICONS[i]
     * and inflates TAB_LAYOUT_IDS[i]. They must keep the same length, because getCount uses only
     * TAB_LAYOUT_IDS.length.
     */
    private static final String[] TAB_TITLES = new String[] { "关注", "问答", "达人" };
    private static final int[] TAB_ICONS = new int[] { R.drawable.ic_watch, R.drawable.ic_qa, R.drawable.ic_banshou };

    /**
     * Initialize tells the tabs apart by comparing a view's Integer tag with these ids.
     */
    private static final int[] TAB_LAYOUT_IDS = new int[]{ R.layout.post_tab1, R.layout.post_tab2, R.layout.post_tab3 };

    private ImageView userPicView;

    /**
     * In-memory copy of the user picture; while it is non-null, loadUserPicture reuses it without
     * touching disk or network.
     */
    private  Bitmap userPicBitmap;

    private View topMenuView;

    private UserProfileViewModel userInfoModel;
    private ListView userList;

    /**
     * userInfoPopup is built once, in initTopMenu; sortPopup is rebuilt on each initSortPopup
     * call.
     */
    private PopupWindow userInfoPopup;
    private PopupWindow sortPopup;

    /**
     * One pull-to-refresh container per tab; all three report to adapter.
     */
    private SwipeRefreshLayout watchedRefreshLayout;
    private SwipeRefreshLayout allRefreshLayout;
    private SwipeRefreshLayout userRefreshLayout;

    /**
     * Builds the sort popup over a layout bound to adapter and wires its controls. It must run
     * after rootView is set, because the sort button is looked up in rootView and the popup is
     * shown anchored to it.
     */
    private void initSortPopup(){
        sortView = App.getBinderFactory().createViewBinder(getActivity()).inflateAndBind(R.layout.social_sort_selection_view, adapter);
        sortPopup = new PopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Colour 0 is fully transparent ARGB, so the popup gets a background drawable without
        // painting over the screen.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        sortPopup.setBackgroundDrawable(colorDrawable);
        sortPopup.setFocusable(true);
        sortPopup.setAnimationStyle(R.style.share_window_animation);

        // Tapping the backdrop or the cancel control closes the popup without changing the sort
        // order.
        sortView.findViewById(R.id.social_sort_selection_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortPopup.isShowing())
                    sortPopup.dismiss();
            }
        });

        sortView.findViewById(R.id.social_sort_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortPopup.isShowing())
                    sortPopup.dismiss();
            }
        });

        // Each option closes the popup first, then passes its own index to adapter.setSortMethod:
        // 0 here, 1 for the hot option and 2 for the unanswered option.
        sortView.findViewById(R.id.social_sort_by_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortPopup.isShowing())
                    sortPopup.dismiss();
                adapter.setSortMethod(0);
            }
        });

        sortView.findViewById(R.id.social_sort_by_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortPopup.isShowing())
                    sortPopup.dismiss();
                adapter.setSortMethod(1);
            }
        });

        sortView.findViewById(R.id.social_sort_by_unanswered).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortPopup.isShowing())
                    sortPopup.dismiss();
                adapter.setSortMethod(2);
            }
        });
        // If the main layout has no sort button, the popup is still built but nothing opens it.
        sortButton = rootView.findViewById(R.id.social_sort_button);
        if(sortButton!=null)
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            });
    }

    /**
     * Resolves the user picture in three steps: the in-memory bitmap, then the file cached in the
     * sessioncache data folder for the current userId, then a background download. It writes into
     * userPicView, which initTopMenu assigns just before calling it. With no user profile the view
     * is left unchanged.
     */
    private void loadUserPicture(){
        if(userPicBitmap==null) {
            UserProfile profile = App.getUserSettings();
            if (profile != null) {
                Bitmap bitmap = ServiceUtil.loadBitmapFromDataDir("sessioncache", profile.userId);

                if (bitmap == null) {
                    String dataDir = App.getContext().getApplicationInfo().dataDir;

                    // This is the same folder name as the loadBitmapFromDataDir lookup above,
                    // given to the downloader as a full path under the app's data directory.
                    String cacheFolder = dataDir + '/' + "sessioncache";

                    String url;
                    // Without a configured base URL, a fixed fallback host is used.
                    if (App.getBaseUrl() == null)
                        url = "https://storage.example/";
                    else
                        url = App.getBaseUrl();

                    // Only a non-null bitmap is applied. A failed download leaves userPicBitmap
                    // null, so the next call tries again.
                    BitmapDownloader downloader = new BitmapDownloader(cacheFolder, new BitmapDownloader.BitmapCallback() {
                        @Override
                        public void onComplete(boolean success, Bitmap bitmap, Exception exception) {
                            if(bitmap != null){
                                userPicBitmap = bitmap;
                                userPicView.setImageBitmap(userPicBitmap);
                            }
                        }
                    });
                    // Example: base URL B and userId u give B + "userpicture/" + u. The base is
                    // concatenated directly, so it is expected to end with a slash, as the
                    // fallback does.
                    url = url+"userpicture/"+profile.userId;

                    downloader.execute(url);

                }else {
                    userPicBitmap = bitmap;
                    userPicView.setImageBitmap(userPicBitmap);
                }
            }
        }else{
            userPicView.setImageBitmap(userPicBitmap);

        }
    }

    /**
     * In Local mode posting is refused with a dialog: its positive button opens NewUserActivity
     * and the negative one just closes it. Otherwise an empty Question is sent to NewPostActivity
     * under request code 334. onActivityResult reloads both question lists when that request
     * returns result 336.
     */
    private void openNewPost() {
        if (App.getAppMode() == App.AppMode.Local) {
            final Intent newUserIntent = new Intent(getActivity(), NewUserActivity.class);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("用户未登录")
                    .setMessage("请先注册爱车全记录")
                            // Set the action buttons
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("马上注册", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(newUserIntent);
                        }
                    })
                    .create();
            dialog.show();

        } else {
            Question post = new Question();
            Bundle args = new Bundle(1);
            args.putParcelable("thePost", post);
            Intent intent = new Intent(getActivity(), NewPostActivity.class);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", args);
            startActivityForResult(intent, 334);
        }
    }

    private View sortView;
    private  View sortButton;

    private  View userInfoView;

    /**
     * The model can be the listener because QuestionListViewModel implements
     * SwipeRefreshLayout.OnRefreshListener. All three tabs use the same four spinner colours.
     */
    private  void initWatchedTab(View view){
        watchedRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.social_tab1_refreshing);
        watchedRefreshLayout.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);
        watchedRefreshLayout.setOnRefreshListener(adapter);
    }

    private View rootView;

    /**
     * Creates the shared model and inflates the main layout bound to it, but only while the
     * fragment is attached, since the host activity is cast to PageView and handed to the model.
     * When detached it returns null and leaves adapter as it was.
     */
    private View createRootView(){
        View view = null;
        if (isAdded() ){
            adapter = new QuestionListViewModel((PageView) getActivity());
            view = App.getBinderFactory().createViewBinder(getActivity()).inflateAndBind(R.layout.main_social_fragment, adapter);
        }
        return  view;
    }
    private  void initAllTab(View view){
        allRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.social_tab2_refreshing);
        allRefreshLayout.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);
        allRefreshLayout.setOnRefreshListener(adapter);
    }

    /**
     * Installs the custom action-bar menu; onHiddenChanged calls it each time the fragment is
     * shown. The menu view and the user-info popup are created only on the first call, so their
     * listeners are attached once. The custom view is re-set and the picture reloaded on every
     * call.
     */
    private void initTopMenu(){
        if(isAdded()){
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                ActionBar actionBar = activity.getSupportActionBar();
                actionBar.setDisplayShowCustomEnabled(true);
                // setDisplayOptions replaces all display flags, so only the custom view remains
                // shown.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                if(topMenuView==null) {
                    topMenuView = App.getBinderFactory().createViewBinder(getActivity()).inflateAndBind(R.layout.top_social_menu_view, adapter);
                    topMenuView.findViewById(R.id.main_top_user).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onUserClicked(v);
                        }
                    });
                    topMenuView.findViewById(R.id.main_top_post).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNewPost();
                        }
                    });
                    final EditText textView = (EditText)topMenuView.findViewById(R.id.main_top_search_text);

                    // Only the keyboard's search action is consumed, running the model's search
                    // with a null view. Returning false for other actions lets the editor handle
                    // them normally.
                    textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public  boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                adapter.onSearchClicked(null);
                                handled = true;
                            }
                            return handled;
                        }
                    });
                }
                actionBar.setCustomView(topMenuView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                // userPicView must be assigned before loadUserPicture, which draws into it.
                userPicView = (ImageView) topMenuView.findViewById(R.id.main_top_userpic);

                loadUserPicture();

                // The third tab's item clicks in Initialize use this popup, its view and
                // userInfoModel, so that tab depends on this method having run at least once.
                if(userInfoView == null) {

                    userInfoModel = new UserProfileViewModel();

                    userInfoView = App.getBinderFactory().createViewBinder(getActivity()).inflateAndBind(R.layout.user_info_view, userInfoModel);

                    userInfoPopup = new PopupWindow(userInfoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    ColorDrawable colorDrawable = new ColorDrawable(0);
                    userInfoPopup.setBackgroundDrawable(colorDrawable);
                    userInfoPopup.setFocusable(true);
                    userInfoView.findViewById(R.id.user_info_background).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (userInfoPopup.isShowing())
                                userInfoPopup.dismiss();
                        }
                    });
                }
            }
        }

    }

    private void  initUserTab(View view){
        userRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.social_tab3_refreshing);
        userRefreshLayout.setColorSchemeResources(R.color.Blue, R.color.Red, R.color.Yellow, R.color.Black);
        userRefreshLayout.setOnRefreshListener(adapter);
    }

    /**
     * Wires the pager and its tab indicator; it does nothing while the fragment is detached.
     */
    private void initPager(View view){
        if(isAdded()) {
            PostPagerAdapter pagerAdapter = new PostPagerAdapter(getFragmentManager());

            ViewPager viewPager = (ViewPager) view.findViewById(R.id.main_post_pager);
            // With three pages, a limit of 3 keeps every page's fragment alive once created, so
            // switching tabs does not rebuild the lists.
            viewPager.setOffscreenPageLimit(3);

            viewPager.setAdapter(pagerAdapter);

            TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.main_post_indicator);
            indicator.setViewPager(viewPager);
            // Opens on position 1, the middle of the three tabs.
            indicator.setCurrentItem(1);
            // Page changes go to the model, which implements ViewPager.OnPageChangeListener.
            indicator.setOnPageChangeListener(adapter);
        }

    }


    /**
     * Wires each tab view according to its Integer tag, which holds the tab's layout id. Tabs one
     * and two get a refresh layout and the model as list scroll listener. Tab three gets a refresh
     * layout and an item-click handler. A view whose tag matches none of the ids is left
     * untouched.
     */
    @Override
    public void Initialize(View view) {
        Integer id = (Integer)view.getTag();


        if(id == R.layout.post_tab1){
            initWatchedTab(view);
            final ListView watchedList = (ListView) view.findViewById(R.id.social_tab1_watched_list);
            watchedList.setOnScrollListener(adapter);
        }else if(id == R.layout.post_tab2){
            initAllTab(view);
            ListView listView = (ListView) getActivity().findViewById(R.id.social_tab2_all_list);
            listView.setOnScrollListener(adapter);

        }
        else if (id == R.layout.post_tab3){
            final ListView userList = (ListView) getActivity().findViewById(R.id.social_tab3_user_list);

            userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is shown first, anchored at the bottom of the window.
                    // loadUserAccount then fills userInfoModel with the account whose name sits at
                    // the clicked position in the model's top-user list.
                    View rootView = userInfoView.getRootView();
                    userInfoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                    userInfoModel.loadUserAccount(adapter.getTopUserName(position));
                }
            });

            initUserTab(view);
        }
    }

    @Override
    public void onResume() {
        // In Online mode with no stored profile, the account is fetched again before the fragment
        // resumes.
        if (App.getAppMode() == App.AppMode.Online && App.getUserSettings() == null)
            loadData();

        super.onResume();
    }

    /**
     * Supplies one PresentationFragment per layout id, each bound to the shared model, with this
     * fragment, which implements both initializer interfaces, as target.
     */
    class PostPagerAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.IconPagerAdapter
    {
        public PostPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = PresentationFragment.newInstance(TAB_LAYOUT_IDS[position], adapter);
            fragment.setTargetFragment(MainSocialFragment.this, 0);

            return fragment;
        }

        @Override
        public int getCount() {

            return TAB_LAYOUT_IDS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range: for example, position 4 maps to 4 % 3 = 1.
            // getIconResId indexes its array directly.
            return TAB_TITLES[position % TAB_TITLES.length];
        }
        @Override
        public int getIconResId(int position) {

            return TAB_ICONS[position];
        }
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Must come first: createRootView creates adapter, which the three loads, the pager and
        // the sort popup use, and initSortPopup reads rootView.
        rootView = createRootView();

        adapter.loadWatchedQuestions(true);

        adapter.loadAllQuestions(true);

        adapter.loadTopUsers(true);

        initPager(rootView);
        initSortPopup();
        return rootView;
    }

    /**
     * Downloads the user accounts and accepts the result only when the call succeeds with exactly
     * one account; zero or several leave the stored profile unchanged. After storing the profile,
     * push work is stopped and restarted on a background task, and any exception from those two
     * calls is caught and ignored.
     */
    public void loadData() {
        App.getDataService().downloadUserAccounts(new AzureSyncService.ListCallback<UserProfile>() {
            @Override
            public void onResult(List<UserProfile> profiles, int count, boolean success, Exception exception) {
                if (success && count == 1) {
                    App.setUserSettings(profiles.get(0));
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                PushManager.stopWork(getActivity().getApplicationContext());
                                PushManager.startWork(getActivity().getApplicationContext(), 0, "");
                            }
                            catch (Exception ex){}
                            return null;
                        }
                    };

                    // doInBackground ignores its parameters, so the three null arguments carry
                    // nothing.
                    task.execute((Void) null, (Void) null, (Void)null);
                }
            }
        });
    }

    /**
     * Dispatches on the pair of request and result codes, and any other pair is ignored. Code 334
     * is the one openNewPost uses, and 342 the one onUserClicked uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 332 && resultCode == 333) {
            // A returned question that is not deleted updates the selected question's model in
            // place and clears the selection. A deleted one reloads both lists instead. Nothing
            // happens if either the extra or the selection is missing.
            Question item = data.getParcelableExtra("QUESTION");
            if (item != null && App.getSelectedQuestion() != null) {
                if (!item.deleted) {
                    App.getSelectedQuestion().setQuestion(item);
                    App.setSelectedQuestion(null);
                }
                else {
                    adapter.loadAllQuestions(true);
                    adapter.loadWatchedQuestions(true);
                }
            }
        } else if (requestCode == 332 && resultCode == 344)
            adapter.loadWatchedQuestions(true);
        else if (requestCode == 334 && resultCode == 336) {
            adapter.loadAllQuestions(true);
            adapter.loadWatchedQuestions(true);
        }
        else if (requestCode == 342 && resultCode==343){
            // Clearing the memory copy forces loadUserPicture back to the disk cache or a new
            // download.
            userPicBitmap = null;
            loadUserPicture();
        }
    }

    /**
     * With a stored profile, it opens UserCenterActivity with the profile under "current_user"
     * inside the bundle extra, for request 342. Without one, Local mode shows the same
     * registration dialog as openNewPost, and any other mode shows a notice whose only button just
     * closes it.
     */
    public  void onUserClicked(View view){
        UserProfile userProfile = App.getUserSettings();
        Bundle args = new Bundle(1);
        args.putParcelable("current_user", userProfile);
        if (userProfile != null) {
            Intent intent = new Intent(getActivity(), UserCenterActivity.class);
            intent.putExtra("CURRENT_USER_BUNDLE", args);
            startActivityForResult(intent, 342);
        }
        else if (App.getAppMode() == App.AppMode.Local) {
            final Intent newUserIntent = new Intent(getActivity(), NewUserActivity.class);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("用户未登录")
                    .setMessage("请先注册爱车全记录")
                    // Set the action buttons
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("马上注册", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(newUserIntent);
                        }
                    })
                    .create();
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("用户未登录")
                    .setMessage("请注册智能云同步。已注册用户请检查网络连接。")
                    // Set the action buttons
                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Re-installs the top menu each time the fragment becomes visible, because the action bar's
     * custom view belongs to the activity.
     */
    @Override
    public  void onHiddenChanged(boolean hidden){
        if(!hidden)
        {
            initTopMenu();
        }
        super.onHiddenChanged(hidden);
    }
}
