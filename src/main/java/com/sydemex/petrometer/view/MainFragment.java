/*
 * Runs the app's main dashboard screen. It builds a cost view bound to a CarDashboard model, a
 * custom action bar that shows the selected car, a WeChat share popup and a banner pager.
 * onCreateView sets these up in a fixed order, and createCostView must come first because later
 * steps and the sync callback read costViewModel and mainView. onResume re-reads the car list from
 * the local database and rebuilds the timeline and statistics for the selected car. The popup runs
 * in one of two modes held in shareMode, and the adapter-backed shareItems list is refilled to
 * match. Banner page indicators are rebuilt whenever the page count changes, and one posted task
 * moves to the next page eight seconds after the pager comes to rest.
 */
package com.sydemex.petrometer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import org.robobinding.ViewBinder;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.AdItem;
import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.EntryType;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.service.AzureSyncService;
import com.sydemex.petrometer.service.ServiceUtil;
import com.sydemex.petrometer.view.customview.CircleDisplay;
import com.sydemex.petrometer.view.customview.CircleDisplayDialog;
import com.sydemex.petrometer.view.customview.RoundedDrawable;
import com.sydemex.petrometer.viewmodel.CarDashboard;
import com.sydemex.petrometer.viewmodel.CarInfoViewModel;
import com.sydemex.petrometer.viewmodel.EncryptedPreferences;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Listens for chart selections and banner pager page changes. The chart selection callbacks are
 * empty.
 */
public class MainFragment extends Fragment
        implements OnChartValueSelectedListener, ViewPager.OnPageChangeListener {


    /**
     * Launch modes that the host activity passes in its intent. Each constant carries a fixed int
     * from 0 to 3.
     */
    public enum StartMode {
        OnlineLogon(0),
        CachedLogon(1),
        Signup(2),
        LocalOnly(3);

        private final int value;

        StartMode(int value) {
            this.value = value;
        }

        /**
         * Maps an int back to its constant with an explicit switch. For example, 2 gives Signup.
         * Any value outside 0 to 3, such as 7, gives null.
         */
        public static StartMode fromValue(int value) {
            StartMode ret = null;
            switch (value) {
                case 0:
                    ret = OnlineLogon;
                    break;
                case 1:
                    ret = CachedLogon;
                    break;
                case 2:
                    ret = Signup;
                    break;
                case 3:
                    ret = LocalOnly;
                    break;
            }
            return ret;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Passed straight through as the WeChat request scene. The share grid's first item uses this
     * value and its second item uses SCENE_TIMELINE.
     */
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;
    /**
     * Four entries that line up by index with tabLayoutIds and tabIconIds.
     */
    private static final int[] tabTitleIds = new int[]{
            R.string.main_tab1_title,
            R.string.main_tab2_title,
            R.string.main_tab3_title,
            R.string.main_tab4_title
    };
    private static final int[] tabLayoutIds = new int[]{
            R.layout.main_tab1,
            R.layout.main_tab2,
            R.layout.main_tab3,
            R.layout.main_tab4
    };
    /**
     * Equals 1, which is the shareMode value for the car name card, so shareCard uses it as that
     * mode's case label.
     */
    public static final int SHARE_SCENE_DEFAULT = 1;
    private static final int[] tabIconIds = new int[]{
            R.drawable.ic_overview,
            R.drawable.ic_list,
            R.drawable.ic_chart,
            R.drawable.ic_stat
    };
    TabPageIndicator tabIndicator;
    /**
     * The list behind the share grid's SimpleAdapter. It is cleared and refilled in place so that
     * the adapter, which holds this same list, shows the new rows after notifyDataSetChanged.
     */
    List<HashMap<String, Object>> shareItems = new ArrayList<HashMap<String, Object>>();
    private CarDashboard costViewModel;
    private PopupWindow shareWindow;
    private View shareView;
    private View topMenuView;
    private View headerView;
    private View footerView;
    private IWXAPI wxApi;
    /**
     * 0 means sharing the app webpage and 1 means sharing the car name card. It sets the grid size
     * in refreshShareGrid and the branch taken in shareCard.
     */
    private int shareMode;
    /**
     * Lines up by index with shareLabels. A grid position is an index into both arrays, and
     * ShareItemClickListener maps positions 0 to 2 to actions.
     */
    private int[] shareIcons = new int[]{R.drawable.wx_chat, R.drawable.wx_friend, R.drawable.floppy};
    private String[] shareLabels = new String[]{"微信好友", "微信朋友圈", "保存图片"};
    /**
     * Inflated and bound in createCostView. It is page 0 of the banner pager and holds the
     * share-card button.
     */
    private View costPageCircleView;
    private View mainView;
    private ViewPager viewPager;
    private List<View> bannerViews;
    private List<AdItem> bannerList;
    private ViewGroup indicatorContainer;
    /**
     * One dot per pager page, so its length is bannerViews.size() + 1 after each rebuild.
     * autoScrollTask uses this length as the wrap-around modulus.
     */
    private ImageView[] indicatorDots;
    private Runnable autoScrollTask;
    private Timer autoScrollTimer;


    /**
     * Looks up the guid stored under lastselectedcar and matches it exactly against each car. If
     * nothing is stored or nothing matches, the first car is used. carList must not be empty, or
     * get(0) throws. The only caller uses it in the non-empty branch.
     */
    private Car pickSelectedCar(List<Car> carList) {
        EncryptedPreferences prefs = new EncryptedPreferences();
        Car sel = null;
        String lastSel = prefs.getString("lastselectedcar", null);
        if (lastSel != null) {
            for (Car t : carList) {
                if (t.guid.compareTo(lastSel) == 0) {
                    sel = t;
                    break;
                }
            }
        }
        if (sel == null) {
            sel = carList.get(0);
        }

        return sel;
    }

    /**
     * Leaves the views untouched unless there is a selected car, an action bar and an inflated
     * topMenuView. The memory usage log runs in every case.
     */
    private void updateTopCarInfo(ActionBar actionbar, Resources resources) {
        if (App.getSelectedCar() != null && actionbar != null && topMenuView != null) {
            Car selCar = App.getSelectedCar();
            TextView textView = (TextView) topMenuView.findViewById(R.id.main_top_carname);
            textView.setText(selCar.name);
            ImageView imageView = (ImageView) topMenuView.findViewById(R.id.main_top_carpic);

            Bitmap bitmap = selCar.getImage();
            if (bitmap != null) {
                // Crops the car image to a 50-pixel square thumbnail before wrapping it in an
                // oval, centre-cropped RoundedDrawable.
                bitmap = ServiceUtil.cropSquareThumbnail(bitmap, 50);
                RoundedDrawable drawable = new RoundedDrawable(bitmap);
                drawable.setOval(true);
                drawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(drawable);
            } else {
                // Shows the default car picture when the car has no image.
                imageView.setImageResource(R.drawable.def_car_pic);

            }
        }
        ServiceUtil.logMemoryUsage();
    }

    /**
     * Creates the API handle for the host activity, so it only runs while the fragment is
     * attached. A failed registration is only logged and wxApi stays set. shareCard and its
     * helpers call wxApi and rely on this having run.
     */
    private void initWxApi() {
        if (isAdded()) {
            wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
            // 将该app注册到微信
            if (!wxApi.registerApp("YOUR_WX_APP_ID")) {
                Log.i("mainactivity", "failed to regiseter WX appid");
            }
        }
    }

    /**
     * Picks the first-run path. With no cars, Signup and LocalOnly sync brands and then create,
     * save and sync a default car. With no cars, the two logon modes open cloud sync with auto
     * sync on, and a missing mode does nothing. With cars, a car is selected and a full sync
     * starts.
     */
    private void loadCarsAndSync() {
        if (isAdded()) {
            LocalDatabase database = App.getDatabase();
            List<Car> carList = database.loadCarsFromDatabase();
            Intent theIntent = getActivity().getIntent();
            // The extra holds a serialized StartMode. If it is absent, mode is null and none of
            // the empty-list branches apply.
            StartMode mode = (StartMode) theIntent.getSerializableExtra("com.sydemex.petrometer.view.mainnavimode");

            if (carList == null || carList.size() <= 0) {
                if (mode == StartMode.Signup || mode == StartMode.LocalOnly) {
                    App.getDataService().syncBrands(null);
                    CarInfoViewModel newCar = new CarInfoViewModel();
                    newCar.setDefaults();
                    newCar.saveCar();
                    newCar.syncCar();
                } else if (mode == StartMode.OnlineLogon || mode == StartMode.CachedLogon) {
                    Intent intent = new Intent(getActivity(), CloudSyncActivity.class);
                    intent.putExtra("com.sydemex.petrometer.view.cloud_auto_sync", true);
                    startActivity(intent);
                }
            } else {
                Car selCar = pickSelectedCar(carList);
                App.setSelectedCar(selCar);
                // The callback reads costViewModel, so createCostView must run before this method.
                // onCreateView keeps that order.
                App.getDataService().syncAll(new AzureSyncService.CompletionCallback() {
                    @Override
                    public void onComplete(boolean bSucc, Exception ex) {
                        if (bSucc) {
                            // Reloads the selected car so the timeline and statistics are built
                            // from the data the sync just refreshed. A failed sync leaves the
                            // views as they were.
                            App.reloadSelectedCar();
                            costViewModel.buildTimeline(App.getSelectedCar());
                            costViewModel.refreshStatistics();
                        }
                    }
                });
            }
        }
    }

    private void openCarList() {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), CarListActivity.class);
            startActivity(intent);
        }
    }

    private void openFuelCardMgmt() {
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), FuelCardMgmtActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Maps each row's image and name keys to the item's image and text views. It returns null when
     * the fragment is not attached. It first runs from setupShareWindow while shareMode is still
     * 0, so it starts with two rows.
     */
    private ListAdapter createShareAdapter() {
        SimpleAdapter adapter = null;
        if (isAdded()) {
            shareItems.clear();
            // sharing the app offers only the two WeChat targets; the name card can also be saved
            int count = (shareMode == 0) ? 2 : shareIcons.length;
            for (int i = 0; i < count; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("image", shareIcons[i]);
                map.put("name", shareLabels[i]);
                shareItems.add(map);
            }
            // 生成适配器的Item和动态数组对应的元素
            adapter = new SimpleAdapter(
                    getActivity(),
                    shareItems,// 数据来源
                    R.layout.share_item,//item的XML实现
                    new String[]{"image", "name"},
                    new int[]{R.id.share_item_image, R.id.share_item_text});

        }
        return adapter;
    }

    /**
     * Opens the refuel editor with a bundle whose theItem entry is null, using request code 1.
     * Results come back through onActivityResult.
     */
    private void openAddRefuel() {
        if (isAdded()) {
            if (App.getSelectedCar() == null) {
                showToast(R.string.main_nocar);
                return;
            }

            Bundle bundle = new Bundle(1);
            bundle.putSerializable("theItem", null);
            Intent theIntent = new Intent(getActivity(), EditRefuelActivity.class);
            theIntent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivityForResult(theIntent, 1);
        }
    }

    /**
     * Renders the name card through the view's drawing cache and copies it into an immutable
     * ARGB_8888 bitmap before destroying the cache. The copy is needed because the cache bitmap
     * belongs to the view. shareView must already be inflated by setupShareWindow.
     */
    private Bitmap captureNameCard() {
        View container = shareView.findViewById(R.id.share_car_namecard);
        container.setDrawingCacheEnabled(true);
        Bitmap b = container.getDrawingCache();

        Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, false);
        container.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Follows the same count rule as createShareAdapter but refills the existing list and notifies
     * the grid's adapter. shareMode must be set first. For example, mode 0 gives the two chat rows
     * and mode 1 gives three rows, including save.
     */
    private void refreshShareGrid() {
        shareItems.clear();
        int count = (shareMode == 0) ? 2 : shareIcons.length;
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", shareIcons[i]);
            map.put("name", shareLabels[i]);
            shareItems.add(map);
        }
        GridView gridView = (GridView) shareView.findViewById(R.id.share_grid_view);
        ((SimpleAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    private void saveNameCardToGallery() {
        if (isAdded()) {
            Bitmap bitmap = captureNameCard();
            // insertImage returns a content URI string on success or null on failure. That result
            // picks between the scan broadcast with a success toast and the failure toast.
            String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "爱车名片", "爱车名片");
            Toast toast;
            if (url != null) {
                // 通知图库更新
                getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(url)));
                toast = Toast.makeText(getActivity(), "爱车名片已保存到图库", Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getActivity(), "爱车名片保存失败", Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Makes one dot per page, which is the banners plus the circle page, so three banners give
     * four dots. The first dot is always marked focused. The method ends by restarting the
     * auto-scroll delay.
     */
    private void rebuildPageIndicators() {
        indicatorContainer.removeAllViews();
        int count = bannerViews.size() + 1;
        indicatorDots = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getActivity());
            // The LinearLayout params passed to addView below, which are wrap-content with 5-pixel
            // side margins, take the place of these 10 by 10 params.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            indicatorDots[i] = imageView;
            if (i == 0) {
                indicatorDots[i].setBackgroundResource(R.drawable.indicator_focused_2);
            } else {
                indicatorDots[i].setBackgroundResource(R.drawable.indicator_unfocused_2);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            indicatorContainer.addView(imageView, layoutParams);
        }

        scheduleAutoScroll();
    }

    /**
     * Appends the current millisecond time to the prefix. For example, "img" at time 12345 gives
     * "img12345", and a null prefix gives just "12345". Two calls in the same millisecond with the
     * same prefix give the same id.
     */
    private String buildTransactionId(String pref) {
        String ret;
        long timestamp = System.currentTimeMillis();
        if (pref == null) {
            ret = String.valueOf(timestamp);
        } else {
            ret = pref + timestamp;
        }
        return ret;
    }

    /**
     * Removes any pending run before posting, so at most one auto-scroll is queued at a time. The
     * guard passes after every rebuild because there is always at least one dot.
     */
    private void scheduleAutoScroll() {
        if (indicatorDots != null && indicatorDots.length > 0) {
            viewPager.removeCallbacks(autoScrollTask);
            viewPager.postDelayed(autoScrollTask, 8000);
        }
    }

    /**
     * Shows an alert when the WeChat client is missing. Otherwise it shares the webpage in mode 0
     * or the name card image in mode 1, passing the scene through.
     */
    private void shareCard(int scene) {
        if (isAdded()) {
            if (!wxApi.isWXAppInstalled()) {
                //提醒用户没有按照微信客户端
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle("微信客户端未安装")
                        .setMessage(null)
                        .setPositiveButton("确定", null)
                        .create();
                dlg.show();
            } else {
                switch (shareMode) {
                    case 0:
                        shareWebpage(scene);
                        break;
                    case SHARE_SCENE_DEFAULT:
                        shareImage(scene);
                        break;
                }
            }
        }
    }

    /**
     * Creates a fresh CarDashboard and binds two layouts to it. The host activity must implement
     * PageView or the cast fails. The share button on the circle page opens the name card popup.
     * The method returns null when the fragment is not attached.
     */
    private View createCostView() {
        View retView = null;
        if (isAdded()) {
            costViewModel = new CarDashboard();
            PageView pageView = (PageView) getActivity();
            costViewModel.setViewLogic(pageView);

            ViewBinder mBinder = App.getBinderFactory().createViewBinder(getActivity());
            retView = mBinder.inflateAndBind(R.layout.main_cost_fragment, costViewModel);

            costPageCircleView = mBinder.inflateAndBind(R.layout.main_cost_page_circle_view, costViewModel);
            View shareBtn = costPageCircleView.findViewById(R.id.main_share_car);
            if (shareBtn != null) {
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareCardWindow(v);
                    }
                });
            }
        }
        return retView;
    }

    /**
     * Builds a webpage message with a title, a description and the app icon as PNG thumbnail
     * bytes, tagged with a "webpage"-prefixed transaction id.
     */
    private void shareWebpage(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.sydemex.petrometer";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "爱车全记录";
        msg.description = "精准油耗计算，车型平均数据，违章保养提醒";

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = ServiceUtil.bitmapToPngBytes(icon, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * Turns on the custom action bar view. topMenuView is inflated once and reused, but its click
     * listeners and car info are set again on each call. It runs from onCreateView and each time
     * the fragment is shown again.
     */
    private void setupActionBar() {
        if (isAdded()) {
            AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
            if (hostActivity != null) {
                ActionBar ab = hostActivity.getSupportActionBar();
                ab.setDisplayShowCustomEnabled(true);
                // setDisplayOptions with a single flag replaces the whole option mask, so only the
                // custom view is shown.
                ab.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
                LayoutInflater baseInflater = getLayoutInflater((Bundle) null);
                if (topMenuView == null)
                    topMenuView = baseInflater.inflate(R.layout.top_menu_view, null);
                ab.setCustomView(topMenuView,
                        new ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
                                android.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                topMenuView.findViewById(R.id.main_top_car).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openCarList();
                            }
                        });

                topMenuView.findViewById(R.id.main_top_fuelCard).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openFuelCardMgmt();
                            }
                        });

                updateTopCarInfo(hostActivity.getSupportActionBar(), getResources());
            }
        }
    }

    /**
     * Sends the captured name card as a full image and adds a scaled PNG thumbnail and a title.
     */
    private void shareImage(int scene) {
        Bitmap bitmap = captureNameCard();

        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, (int) (150d / bitmap.getWidth() * bitmap.getHeight()), true);
        msg.thumbData = ServiceUtil.bitmapToPngBytes(thumbBmp, true);
        msg.title = "爱车名片";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * Creates a full-screen, focusable popup over the share layout. Tapping the backdrop or the
     * cancel button dismisses it, and grid taps go to ShareItemClickListener.
     */
    private void setupShareWindow() {
        if (isAdded()) {
            LayoutInflater baseInflater = getLayoutInflater((Bundle) null);
            shareView = baseInflater.inflate(R.layout.share_target_view, null);
            shareWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // Colour 0 gives the popup a fully transparent background drawable.
            ColorDrawable bkgndDrawable = new ColorDrawable(0);
            shareWindow.setBackgroundDrawable(bkgndDrawable);

            shareView.findViewById(R.id.share_background).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareWindow.isShowing()) {
                        shareWindow.dismiss();
                    }
                }
            });

            View cancelButton = shareView.findViewById(R.id.share_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareWindow.isShowing()) {
                        shareWindow.dismiss();
                    }
                }
            });
            shareWindow.setFocusable(true);
            shareWindow.setAnimationStyle(R.style.share_window_animation);

            GridView gridView = (GridView) shareView.findViewById(R.id.share_grid_view);
            gridView.setAdapter(createShareAdapter());
            gridView.setOnItemClickListener(new ShareItemClickListener());
        }
    }

    /**
     * Shows a long toast only while the fragment is attached, because getResources and getActivity
     * need a host.
     */
    private void showToast(int msgId) {
        if (isAdded()) {
            String msg = getResources().getString(msgId);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes costViewModel to the report screen as a Parcelable when a car is selected.
     */
    private void openReport(View view) {
        if (isAdded()) {
            if (App.getSelectedCar() == null) {
                showToast(R.string.main_nocar);
            } else {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                Bundle bundle = new Bundle(1);
                bundle.putParcelable("cost_view_model", costViewModel);
                intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Switches to mode 0 and refreshes the grid before showing the popup. It hides the name card
     * panel, shows the app panel and shows the popup at the bottom of the given view's window.
     */
    private void showShareAppMenu(View view) {
        shareMode = 0;
        refreshShareGrid();
        View nameView = shareView.findViewById(R.id.share_car_namecard);
        if (nameView != null) {
            nameView.setVisibility(View.GONE);
        }

        View appView = shareView.findViewById(R.id.share_app);
        if (appView != null) {
            appView.setVisibility(View.VISIBLE);
        }
        shareWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the catalog with catalog_req set to 0, but only when a car is selected.
     */
    private void onAddClicked() {
        if (isAdded()) {
            if (App.getSelectedCar() == null) {
                showToast(R.string.main_nocar);
            } else {
                Intent intent = new Intent(getActivity(), CatalogActivity.class);
                intent.putExtra("com.sydemex.petrometer.view.catalog_req", 0);
                startActivity(intent);
            }
        }
    }

    /**
     * Replaces the selected car with the freshly loaded object whose guid matches, ignoring case.
     * If nothing was selected it takes the first car, and if there are no cars it clears the
     * selection. If the old guid is no longer in the list, the old object stays selected. It then
     * rebuilds the dashboard, which needs costViewModel from onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        if (hostActivity != null) {
            LocalDatabase database = App.getDatabase();
            List<Car> carList = database.loadCarsFromDatabase();
            if (carList.size() > 0) {
                Car theSelectedCar = App.getSelectedCar();
                if (theSelectedCar != null) {
                    for (Car car : carList) {
                        if (car.guid.equalsIgnoreCase(theSelectedCar.guid)) {
                            App.setSelectedCar(car);
                            break;
                        }
                    }
                } else {
                    theSelectedCar = carList.get(0);
                    App.setSelectedCar(theSelectedCar);
                }
            } else {
                App.setSelectedCar(null);
            }
            costViewModel.buildTimeline(App.getSelectedCar());
            costViewModel.refreshStatistics();
            updateTopCarInfo(hostActivity.getSupportActionBar(), getResources());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        bannerList = new ArrayList<AdItem>();
        bannerViews = new ArrayList<View>();

        // Must come first, because the other setup steps, the click wiring below and the sync
        // callback all use mainView or costViewModel.
        mainView = createCostView();
        rootView = mainView;
        setupActionBar();
        initWxApi();
        setupShareWindow();

        loadCarsAndSync();

        mainView.findViewById(R.id.main_cost_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReport(v);
            }
        });

        mainView.findViewById(R.id.main_cost_unified_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnifiedAddClicked(v);
            }
        });

        mainView.findViewById(R.id.main_cost_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTicketClicked(v);
            }
        });

        mainView.findViewById(R.id.main_cost_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReminderClicked(v);
            }
        });

        mainView.findViewById(R.id.main_period_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPeriodClicked(v);
            }
        });

        mainView.findViewById(R.id.main_add_refuel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefuelClicked(view);
            }
        });

        indicatorContainer = (ViewGroup) mainView.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) mainView.findViewById(R.id.viewPager);
        // Keeps up to five pages on each side of the current one attached instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        // No banners are loaded yet, so this makes a single dot for the circle page and queues the
        // first auto-scroll.
        rebuildPageIndicators();

        // Fetches advertisements. On success it posts to viewPager, so the banner views are
        // inflated and the adapter is notified on the main thread, whichever thread delivers the
        // result.
        App.getDataService().getAdvertisements(0, new AzureSyncService.ListCallback() {
            @Override
            public void onResult(final List list, int total, boolean success, Exception ex) {
                if (success) {
                    // Replaces bannerList with the returned raw list. Each element is then read as
                    // an AdItem.
                    bannerList = list;
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            for (final AdItem item : bannerList) {
                                View bannerRootView = LayoutInflater.from(getActivity())
                                        .inflate(R.layout.main_cost_page_banner, null);
                                ImageView img = (ImageView) bannerRootView.findViewById(R.id.banner_img);
                                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.imageUrl, img);
                                // Tapping a banner opens its detail URL in BrowserActivity through
                                // the host PageView.
                                img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PageView pageView = (PageView) getActivity();
                                        Bundle args = new Bundle();
                                        args.putString("web_url", item.detailUrl);
                                        pageView.openActivity(BrowserActivity.class, args);
                                    }
                                });
                                bannerViews.add(bannerRootView);
                            }
                            // Rebuilds the dots before notifying the adapter, so
                            // indicatorDots.length matches getCount() when onPageSelected next
                            // indexes it.
                            rebuildPageIndicators();
                            viewPager.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // advances the banner pager to the next page, wrapping around
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                int currentItem = viewPager.getCurrentItem();
                // Wraps at the dot count, which equals the page count. For example, with four
                // pages the index goes from 3 back to 0. The task does not repost itself; the next
                // run is queued when the pager goes idle after this page change.
                int nextIndex = (currentItem + 1) % indicatorDots.length;
                viewPager.setCurrentItem(nextIndex);
            }
        };
        return rootView;
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Request 1 with result 1 reads an EntryType from catalog_res and sets it as the filter.
     * Request 2, sent by onPeriodClicked, reloads the date range whose guid is stored in the
     * selected car's summary.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1) {
            EntryType et = (EntryType) data.getSerializableExtra("com.sydemex.petrometer.view.catalog_res");
            costViewModel.setFitleringType(et);
        } else if (requestCode == 2 && resultCode == android.app.Activity.RESULT_OK) {
            LocalDatabase database = App.getDatabase();
            costViewModel.setSelectedDateRange(database.findDateRangeByGuid(
                    database.getCarSummary(App.getSelectedCar().localId).dateRangeGuid));
        }
    }

    @Override
    public void onValueSelected(com.github.mikephil.charting.data.Entry entry, int dataSetIndex, Highlight highlight) {

    }

    /**
     * Dismisses the share popup only if it is currently showing.
     */
    public void dismissShareWindow(View view) {
        if (shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
    }

    /**
     * Switches to mode 1, shows the name card panel and fills it with the selected car's name,
     * model, manufacture date, earliest record date and record count. It then shows the popup and
     * puts a snapshot of the circle page into the card image.
     */
    public void showShareCardWindow(View v) {
        shareMode = 1;
        refreshShareGrid();
        View nameView = shareView.findViewById(R.id.share_car_namecard);
        if (nameView != null) {
            nameView.setVisibility(View.VISIBLE);
        }

        View appView = shareView.findViewById(R.id.share_app);
        if (appView != null) {
            appView.setVisibility(View.GONE);
        }

        CarInfoViewModel currentCar = new CarInfoViewModel(App.getSelectedCar(), null);
        TextView carNameView = (TextView) shareView.findViewById(R.id.share_car_name);
        // Sets the name only when it is non-null, so a null name leaves whatever text the view
        // already had.
        if (currentCar.getCarname() != null) {
            carNameView.setText(currentCar.getCarname());
        }
        ((TextView) shareView.findViewById(R.id.share_car_model)).setText(currentCar.getFullModelName());
        ((TextView) shareView.findViewById(R.id.share_car_date)).setText(currentCar.getManuDateString());
        LocalDatabase database = App.getDatabase();
        if (database != null) {
            TextView earliestDate = ((TextView) shareView.findViewById(R.id.share_earliest_date));
            Date earliestRecordDate = database.getEarliestRecordDate(App.getSelectedCar());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // Formats the date as year-month-day, such as 2020-01-31. A car with no records gets
            // an empty string.
            earliestDate.setText(earliestRecordDate != null ? format.format(earliestRecordDate) : "");
            ((TextView) shareView.findViewById(R.id.share_record_count)).
                    setText(Long.toString(database.getTotalRecordCount(App.getSelectedCar())));
        }
        ImageView imageView = (ImageView) shareView.findViewById(R.id.share_content_img);
        View root = shareView.getRootView();
        shareWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);

        // snapshot the circle page without the share button into the name card
        View container = (View) v.getParent();
        if (container != null) {
            // Hides the share button for the snapshot and restores it afterwards. INVISIBLE keeps
            // its space in the layout, so the captured page keeps its size.
            v.setVisibility(View.INVISIBLE);
            container.setDrawingCacheEnabled(true);
            Bitmap b = container.getDrawingCache();
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, false);
            container.destroyDrawingCache();
            imageView.setImageBitmap(bitmap);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the custom action bar and its car info whenever the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            setupActionBar();
        }
        super.onHiddenChanged(hidden);
    }

    public void showCircleDisplayDialog(View v) {
        if (isAdded()) {
            // The clicked view must be a CircleDisplay, because it is cast before the dialog is
            // built.
            CircleDisplayDialog dlg = new CircleDisplayDialog(getActivity(), (CircleDisplay) v);
            dlg.show();
        }
    }

    /**
     * Opens the catalog without a request extra, but only when a car is selected.
     */
    public void onUnifiedAddClicked(View view) {
        if (App.getSelectedCar() == null) {
            showToast(R.string.main_nocar);
        } else {
            Intent intent = new Intent(getActivity(), CatalogActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Passes costViewModel to the reminder screen under the costVM key.
     */
    public void onReminderClicked(View view) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("costVM", costViewModel);
        Intent intent = new Intent(getActivity(), ReminderActivity.class);
        intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
        startActivity(intent);
    }

    /**
     * Queues the next auto-scroll each time the pager comes to rest. Together with the removal in
     * scheduleAutoScroll, this gives eight seconds of idle time between automatic moves.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scheduleAutoScroll();
        }
    }

    /**
     * Marks only the dot at the selected position as focused. position must be less than
     * indicatorDots.length, which the rebuild-before-notify order keeps true.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicatorDots.length; i++) {
            if (i == position) {
                indicatorDots[i].setBackgroundResource(R.drawable.indicator_focused_2);
            } else {
                indicatorDots[i].setBackgroundResource(R.drawable.indicator_unfocused_2);
            }
        }
    }

    /**
     * Opens the refuel editor with a null theItem entry and no result callback, but only when a
     * car is selected.
     */
    public void onRefuelClicked(View view) {
        if (App.getSelectedCar() == null) {
            showToast(R.string.main_nocar);
        } else {
            Intent intent = new Intent(getActivity(), EditRefuelActivity.class);
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("theItem", null);
            intent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens the date range list for a result with request code 2, which onActivityResult handles.
     */
    public void onPeriodClicked(View view) {
        if (App.getSelectedCar() == null) {
            showToast(R.string.main_nocar);
        } else {
            startActivityForResult(new Intent(getActivity(), DateRangeListActivity.class), 2);
        }
    }

    /**
     * Ticket lookup needs a plate number and a city name. If either is missing, or no car is
     * selected, a dialog offers to open the car editor on tab 1.
     */
    public void onTicketClicked(View view) {
        Car car = App.getSelectedCar();
        if (car == null || car.plateNumber == null || car.plateNumber.length() <= 0 ||
                car.cityName == null || car.cityName.length() <= 0) {
            new AlertDialog.Builder(getActivity()).setTitle("尚未设置查询")
                    .setMessage("现在是否去设置")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Bundle bundle = new Bundle(2);
                            bundle.putParcelable("theCar", new CarInfoViewModel(App.getSelectedCar(), null));
                            bundle.putInt("selected_tab", 1);
                            Intent theIntent = new Intent(getActivity(), EditCarInfoActivity.class);
                            theIntent.putExtra("com.sydemex.petrometer.view.theBundle", bundle);
                            startActivity(theIntent);
                        }
                    })
                    .create().show();
        } else {
            startActivity(new Intent(getActivity(), TicketListActivity.class));
        }
    }

    /**
     * Dismisses the popup first, then maps position 0 to a chat share, position 1 to a timeline
     * share and position 2 to saving the card. Position 2 only exists in mode 1.
     */
    private final class ShareItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (shareWindow.isShowing()) {
                shareWindow.dismiss();
            }
            switch (position) {
                case 0:
                    shareCard(SCENE_SESSION);
                    break;
                case 1:
                    shareCard(SCENE_TIMELINE);
                    break;
                case 2:
                    saveNameCardToGallery();
                    break;
            }

        }
    }

    /**
     * Page 0 is the circle view, and any later position p shows bannerViews[p - 1]. For example,
     * position 2 shows bannerViews[1]. The views are kept in fields, so the same objects are
     * re-added when a page is instantiated again.
     */
    private class BannerPagerAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page=null;
            switch (position){
                case 0:
                    page=costPageCircleView;
                    container.addView(page,0);
                    break;
                default:
                    if(position>0){
                        page=bannerViews.get(position-1);
                        container.addView(page,0);
                    }
                break;
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view but keeps it in the fields, so it can be added again later.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
        /**
         * One page more than there are banners, so with no banners the pager still shows the
         * circle page.
         */
        @Override
        public int getCount() {
            // the circle page comes first, followed by the banners
            return bannerViews.size()+1;
        }


    }
}
