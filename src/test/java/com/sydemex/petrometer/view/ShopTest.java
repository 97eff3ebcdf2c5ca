/*
 * Exercises the shop, help, sign-in web page and advertising screens of a locally started app.
 * Rows are seeded into Server tables before startLocal, and each test checks what the app shows
 * from them and which activity a tap opens. The Advertise table is emptied after every test, so
 * one test's splash ad does not greet the next launch. The sign-in page test builds
 * BaseWebViewActivity on its own and reaches its views by their position in the layout.
 */
package com.sydemex.petrometer.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.auth.third.ui.webview.BaseWebViewActivity;
import com.microsoft.windowsazure.mobileservices.Server;

import com.sydemex.petrometer.AppDriver;
import com.sydemex.petrometer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop, ads and the web pages, each from the app's start with local use. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @After
    public void removeAds() {
        // Ads inserted by a test would otherwise still be in the table when the next test starts
        // the app.
        Server.table("Advertise").clear();
    }

    @Test
    public void shopListsGroupsAndItemsAndAnItemOpensItsDetail() {
        // Both tables are cleared first, so the group and item found below are the only ones
        // listed.
        Server.table("TBK_FAVORITES").clear();
        Server.table("TBK_ITEM").clear();
        Server.insert("TBK_FAVORITES", DashboardRecords.json("favorites_id", "g1", "favorites_title", "汽车用品", "type", "0"));
        // The item is tied to the group by favorites_id g1; its click_url is the page the detail
        // screen must load.
        Server.insert("TBK_ITEM", DashboardRecords.json("favorites_id", "g1", "num_iid", "42", "title", "车载吸尘器",
                "zk_final_price", "99.0", "reserve_price", "129.0", "volume", "7", "click_url", "http://127.0.0.1/item/42"));
        AppDriver app = DashboardRecords.startLocal().click("main_nav_shop");

        assertEquals("汽车用品", ((TextView) app.find("tbk_group_name")).getText().toString());
        TextView title = (TextView) app.find("tbk_item_title");
        assertEquals("车载吸尘器", title.getText().toString());
        // The shown price comes from zk_final_price, not reserve_price.
        assertEquals("￥99.0", ((TextView) app.find("tbk_item_final_price")).getText().toString());

        app.click("tbk_item_cell");
        assertEquals(TBKDetailActivity.class, app.current().getClass());
        WebView page = (WebView) app.find("tbk_web_view");
        assertEquals("http://127.0.0.1/item/42", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void helpCardsShowFromTheRefuelEditor() {
        AppDriver app = DashboardRecords.startLocal().click("main_add_refuel");
        assertEquals(EditRefuelActivity.class, app.current().getClass());
        ((EditRefuelActivity) app.current()).onRemaining(null);
        app.settle();

        assertEquals(HelpActivity.class, app.current().getClass());
        ListView cards = (ListView) app.find("help_list");
        // Exactly one help card is listed, titled with help_remaining, and its image is hidden.
        assertEquals(1, cards.getAdapter().getCount());
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals(app.current().getString(R.string.help_remaining),
                ((TextView) card.findViewById(R.id.help_card_title)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.help_card_image).getVisibility());
    }

    @Test
    public void aliAuthPageShowsThePageTitleAndCloses() {
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class).setup().get();
        // In BaseWebViewActivity's layout the root holds the title bar at index 0 and the web view
        // at 1; the bar holds back, title and close at 0, 1 and 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(1);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);

        // Feeding a page title to the chrome client must put it in the bar's title text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "淘宝授权登录");
        assertEquals("淘宝授权登录", ((TextView) bar.getChildAt(1)).getText().toString());
        // Index 2 is the close button, whose click must finish the page.
        bar.getChildAt(2).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void splashAdCountsDownAndClosesAndTheBannerOpensTheBrowser() throws Exception {
        // A real 4 by 4 PNG file, so the splash image loads and the countdown path runs.
        File image = File.createTempFile("flash", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The two ad rows differ in ITEM_TYPE and DETAIL_URL; the banner tap later must load the
        // second row's URL.
        Server.insert("Advertise", DashboardRecords.json("ITEM_TYPE", "2", "IMAGE_URL", "file://" + image.getPath(),
                "DETAIL_URL", "http://127.0.0.1/flash"));
        Server.insert("Advertise", DashboardRecords.json("ITEM_TYPE", "0", "IMAGE_URL", "file://" + image.getPath(),
                "DETAIL_URL", "http://127.0.0.1/banner"));
        AppDriver app = DashboardRecords.startLocal();
        assertEquals(FlashAdActivity.class, app.current().getClass());

        TextView skip = (TextView) app.find("skip_button");
        // Waits until the countdown text has been written, then checks its form ending in the skip
        // label.
        app.await(() -> skip.getText().toString().contains("秒"));
        assertTrue(skip.getText().toString(), skip.getText().toString().contains("秒 | 跳过"));
        // The splash must close by itself and hand over to MainActivity, with no tap on skip.
        app.await(() -> !(app.current() instanceof FlashAdActivity));
        assertEquals(MainActivity.class, app.current().getClass());

        app.find("banner_img").performClick();
        app.settle();
        assertEquals(BrowserActivity.class, app.current().getClass());
        assertEquals("http://127.0.0.1/banner", shadowOf((WebView) app.find("web_view")).getLastLoadedUrl());
    }

    @Test
    public void aSplashAdWhoseImageCannotBeLoadedClosesByItself() {
        // The image path points at no file, so loading fails, and the splash must still give way
        // to MainActivity.
        Server.insert("Advertise", DashboardRecords.json("ITEM_TYPE", "2", "IMAGE_URL", "file:///no/such/flash.png",
                "DETAIL_URL", "http://127.0.0.1/flash"));
        AppDriver app = DashboardRecords.startLocal();
        app.await(() -> !(app.current() instanceof FlashAdActivity));
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
