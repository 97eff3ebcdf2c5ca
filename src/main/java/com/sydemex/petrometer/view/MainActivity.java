/*
 * Hosts four tab fragments in one container. All four are added hidden at creation, and showTab
 * shows one at a time. It also implements the page, navigation, selection and main-view interfaces
 * that its fragments call. Requests to open a screen become intents that carry a Bundle under the
 * "theBundle" extra. Results of requests started by the activity itself go to the tab currently
 * shown. At creation it also asks the data service for a flash ad and opens it if one comes back.
 */
package com.sydemex.petrometer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.AdItem;
import com.sydemex.petrometer.model.Post;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.viewmodel.PostViewModel;
import com.sydemex.petrometer.viewmodel.QuestionViewModel;

import java.util.List;

/**
 * 主界面：承载四个标签页（油耗、社区、爱车淘、更多）。
 * 启动方式由 extra "com.sydemex.petrometer.view.mainnavimode"（MainFragment.StartMode）给出，由 MainFragment 读取。
 */
public class MainActivity extends AppCompatActivity implements PageView, NavigationView, ItemSelectListener, MainView {
    /**
     * Index i of this table and of tabs belong to the same tab, and the order sets which tab is 0.
     */
    private static final int[] TAB_IDS = {R.id.main_nav_cost, R.id.main_nav_social, R.id.main_nav_shop, R.id.main_nav_more};
    private static final int FLASH_AD_TYPE = 2;
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    /**
     * -1 until the first showTab, so that call has no previous tab to hide.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabs[0] = new MainFragment();
        tabs[1] = new MainSocialFragment();
        tabs[2] = ShopFragment.newInstance();
        tabs[3] = new MoreFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each tab is tagged "tab" + i, so a copy restored after recreation can be found and
        // removed before the new one is added.
        for (int i = 0; i < tabs.length; i++) {
            // tabs restored from a saved state give way to the new ones
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                transaction.remove(restored);
            }
            transaction.add(R.id.main_container, tabs[i], "tab" + i).hide(tabs[i]);
        }
        transaction.commit();
        // Runs the adds now, so the fragments exist before showTab commits its own transaction.
        getSupportFragmentManager().executePendingTransactions();
        showTab(0);
        showFlashAd();
    }

    // 开屏广告：广告服务返回了开屏类型的广告时显示
    private void showFlashAd() {
        App.getDataService().getAdvertisements(FLASH_AD_TYPE, new AzureSyncService.ListCallback<AdItem>() {
            @Override
            public void onResult(List<AdItem> list, int count, boolean success, Exception exception) {
                // Only the first ad is used, and it is read only when count is above zero.
                if (success && count > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", list.get(0).imageUrl);
                    bundle.putString("detailUrl", list.get(0).detailUrl);
                    openActivity(FlashAdActivity.class, bundle);
                }
            }
        });
    }

    public void onTabClicked(View view) {
        // A view whose id is not in TAB_IDS changes nothing. Tapping the current tab returns early
        // in showTab.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    /**
     * Hides the previous tab and clears its button's selected state, then shows the new one and
     * marks its button.
     */
    private void showTab(int page) {
        if (page == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabs[currentTab]);
            findViewById(TAB_IDS[currentTab]).setSelected(false);
        }
        transaction.show(tabs[page]).commit();
        getSupportFragmentManager().executePendingTransactions();
        findViewById(TAB_IDS[page]).setSelected(true);
        currentTab = page;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由标签页自己发起的请求（高16位为其序号）已由 FragmentActivity 交给它，这里只转交本页发起的请求
        if (currentTab >= 0 && (requestCode >> 16) == 0) {
            tabs[currentTab].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemSelected(QuestionViewModel item) {
        // Request code 332 shifted right by 16 is 0, so its result goes to onActivityResult here
        // and is forwarded to the tab that is shown.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("thevm", item);
        openActivityForResult(ViewQuestionActivity.class, bundle, 332);
    }

    @Override
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // Target screens read their arguments with getBundleExtra using this key, as
        // MaintDetailEditActivity and PictureViewerActivity do.
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivity(intent);
    }

    @Override
    public void navigateTo(Class<?> cls, Bundle bundle) {
        openActivity(cls, bundle);
    }

    @Override
    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setFieldHint(int fieldId, String title) {
    }

    // MainView: the question rows' vote buttons report a failure here
    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTitledMessage(String title, String message) {
        // The title is dropped, and only the message is shown as a long toast.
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
    public void setFieldError(int fieldId, int messageId) {
    }

    @Override
    public void setBusy(boolean isBusy) {
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics session is paused and resumed together with the activity.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
