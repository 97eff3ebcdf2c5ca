/*
 * Holds process-wide state for the app as static fields that onCreate fills when the process
 * starts: the application context, a sync service, a view-binding factory, and setup for
 * analytics, image loading and the trade SDK. Other code reads this state through static getters,
 * so any getter that touches context, the data service or the binder factory needs onCreate to
 * have run first. A per-user local database is opened, switched or closed through openDatabase and
 * closeDatabase, and reloadSelectedCar reads the current car from it. Small persisted settings
 * (last user, app mode, last selected car, intro flag) go through a new EncryptedPreferences
 * instance on each call.
 */
package com.sydemex.petrometer;

import android.app.Application;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.sydemex.petrometer.model.Car;
import com.sydemex.petrometer.model.LocalDatabase;
import com.sydemex.petrometer.model.UserProfile;
import com.sydemex.petrometer.viewmodel.EncryptedPreferences;
import com.sydemex.petrometer.viewmodel.GaugeBindingRegistry;
import com.sydemex.petrometer.viewmodel.CircleDisplayBinder;
import com.sydemex.petrometer.viewmodel.PanelBitmapsBinding;
import com.sydemex.petrometer.viewmodel.QuestionViewModel;
import com.sydemex.petrometer.viewmodel.SwipeRefreshBindingConfig;
import com.sydemex.petrometer.viewmodel.TagsBindingConfig;
import com.sydemex.petrometer.viewmodel.TagGroupBinding;
import com.sydemex.petrometer.viewmodel.WebViewBindings;
import com.sydemex.petrometer.view.customview.CircleDisplay;
import com.sydemex.petrometer.view.customview.ImageWrapPanel;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.codeandmagic.android.gauge.GaugeView;
import org.robobinding.binder.BinderFactory;
import org.robobinding.binder.BinderFactoryBuilder;

public class App extends Application {
    /**
     * Application context captured in onCreate; it stays null until then.
     */
    private static Context context;
    private static DisplayMetrics displayMetrics;
    private static com.sydemex.petrometer.service.AzureSyncService dataService;
    private static Car selectedCar;
    private static String adPid = "YOUR_ALIMAMA_PID";
    private static UserProfile userSettings;
    private static QuestionViewModel selectedQuestion;
    private static String baseUrl;
    /**
     * Each mode is persisted as its int value. saveAppMode writes that number and fromValue reads
     * it back, so the ordinal positions are not what is stored.
     */
    public enum AppMode {
        NewInstallation(0),Online(1), Local(2);
        private final int value;
        AppMode(int v) {
            this.value = v;
        }
        public int getValue(){
            return this.value;
        }

        /**
         * Maps a stored int back to a mode. Any value other than 0, 1 or 2 yields null, so callers
         * of getAppMode must allow for a null result.
         */
        public static AppMode fromValue(int v)
        {
            switch (v)
            {
                case 0:
                    return  AppMode.NewInstallation;
                case 1:
                    return  AppMode.Online;
                case 2:
                    return  AppMode.Local;
            }
            return null;
        }
    }
    /**
     * The single shared handle to the current local database. It is null until openDatabase runs
     * and becomes null again after closeDatabase.
     */
    private static LocalDatabase database;
    private static String brandImagesDirName = "brandimages";
    private static String attachmentsDirName = "pictureattachments";

    private static BinderFactory binderFactory;

    public static Context getContext() {
        return context;
    }

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        App.displayMetrics = displayMetrics;
    }

    public static void saveLastLogonUser(String user) {
        new EncryptedPreferences().edit().putString("lastlogonuser",user).commit();
    }

    public static String getLastLogonUser() {
        return new EncryptedPreferences().getString("lastlogonuser","");
    }

    public static void saveAppMode(AppMode mode) {
        new EncryptedPreferences().edit().putInt("appmode", mode.getValue()).commit();
    }

    /**
     * Falls back to 0 when nothing was saved, so a fresh install reports NewInstallation.
     */
    public static AppMode getAppMode() {
        return AppMode.fromValue(new EncryptedPreferences().getInt("appmode",0));
    }

    /**
     * Only a non-null car's guid is written to preferences. Passing null clears the in-memory
     * selection but leaves the last stored guid in place.
     */
    public static void setSelectedCar(Car c)
    {
        selectedCar = c;
        if (c != null)
            new EncryptedPreferences().edit().putString("lastselectedcar",c.guid).commit();
    }
    public static com.sydemex.petrometer.service.AzureSyncService getDataService() { return dataService; }
    /**
     * Both directories sit under the app's private data directory and read context, so they are
     * valid only after onCreate.
     */
    public static String getBrandImagesDir() {return context.getApplicationInfo().dataDir+"/"+brandImagesDirName;}
    public static String getAttachmentsDir() {return context.getApplicationInfo().dataDir+"/"+attachmentsDirName;}

    public static BinderFactory getBinderFactory() {
        return binderFactory;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    @Override public void onCreate()
    {
        super.onCreate();
        // Set first because the sync service below and the static directory getters all depend on
        // it.
        context = getApplicationContext();
        dataService = new com.sydemex.petrometer.service.AzureSyncService(context);
        selectedCar = null;

        // Registers binding handlers for custom and platform views. Layouts bound through
        // getBinderFactory can then bind attributes on gauges, circle displays, web views, tag
        // groups, image panels and swipe-refresh layouts.
        binderFactory = new BinderFactoryBuilder()
                .mapView(GaugeView.class, new GaugeBindingRegistry())
                .mapView(CircleDisplay.class, new CircleDisplayBinder())
                .mapView(WebView.class,new WebViewBindings())
                .mapView(TagGroup.class, new TagsBindingConfig(), TagGroupBinding.class)
                .mapView(ImageWrapPanel.class, new PanelBitmapsBinding())
                .mapView(SwipeRefreshLayout.class, new SwipeRefreshBindingConfig())
                .build();
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // The shared ImageLoader must be initialised once with a configuration before any image
        // load uses it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // Initialisation runs asynchronously and both callbacks only log, so startup carries on
        // whether it succeeds or fails.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onFailure(int i, String s) { Log.d("ali", "init failed"); }
            @Override
            public void onSuccess() {
            Log.d("ali", "init successfully");
            }
        });
    }

    public static LocalDatabase getDatabase() {
        return database;
    }

    /**
     * Opens the per-user database named from the hash of guid; for example, guid "abc" has
     * hashCode 96354 and gives "96354.db". With a database already open and a non-null guid, the
     * existing object switches files. Otherwise any current database is closed and a new
     * LocalDatabase is built, with a null name when guid is null.
     */
    public static void openDatabase(String guid)
    {
        String dbname = null;
        if (guid != null)
        {
            dbname =  Integer.toString(guid.hashCode()) + ".db";
        }

        if (database != null && dbname != null)
        {
            database.switchDatabase(dbname);
        }
        else
        {
            if (database != null)
                database.close();
            database = new LocalDatabase(context, dbname);
        }
    }

    /**
     * Nulling the field lets getDatabase report that no database is open and lets a later
     * openDatabase build a new one.
     */
    public static void closeDatabase()
    {
        if (database != null)
        {
            database.close();
            database = null;
        }
    }

    public static void setAdPid(String pid) { adPid = pid; }
    public static Car getSelectedCar() { return selectedCar; }

    /**
     * Does nothing when no database is open. An existing selection is re-read by its guid so it
     * reflects the stored row. With no selection, the first listed car becomes selected, and an
     * empty list leaves it null.
     */
    public static void reloadSelectedCar()
    {
        if (database != null)
        {
            if (selectedCar != null)
                selectedCar = database.loadCarByGUID(selectedCar.guid);
            else {
                List<Car> carList = database.loadCarsFromDatabase();
                if (carList.size() > 0)
                    selectedCar = carList.get(0);
            }
        }
    }

    public static void setUserSettings(UserProfile settings) { userSettings = settings; }
    public static void setSelectedQuestion(QuestionViewModel viewModel) { selectedQuestion = viewModel; }

    public static UserProfile getUserSettings() { return userSettings; }
    public static QuestionViewModel getSelectedQuestion() { return selectedQuestion; }

    public static void setBaseUrl(String url) { baseUrl = url; }
    public static String getBaseUrl() { return baseUrl; }
    public static String getAdPid() {
        return adPid;
    }

    /**
     * Stored under its own key; isIntroShown returns false until this has been called with true.
     */
    public static void setIntroShown(boolean shown) {
        (new EncryptedPreferences()).edit().putBoolean("intro_shown",shown).commit();
    }

    public static boolean isIntroShown() {
        return (new EncryptedPreferences()).getBoolean("intro_shown",false);
    }
}
