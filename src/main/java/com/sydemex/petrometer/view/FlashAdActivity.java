/*
 * Shows a full-screen ad image from URLs passed in a bundle extra, then closes itself. ImageLoader
 * fetches the image and the activity finishes at once if the load fails. On success, the image and
 * skip button become visible and a Timer ticks every second. Each tick is posted to a Handler made
 * on the main thread, so the shared countdown field, the button label and finish() are only
 * touched there. Tapping the image opens BrowserActivity with the detail URL.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydemex.petrometer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 Flash 广告
 */

public class FlashAdActivity extends Activity {
    /**
     * Created in onCreate and cancelled either when the countdown runs out or in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left on the skip label; it is only read and written inside Handler-posted runnables.
     */
    private int countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_flash_ad);

        timer = new Timer();
        final Handler handler = new Handler();
        // The first tick fires with no delay, so the label shows 3, 2, 1, 0 over four ticks. After
        // showing 0 the value drops to -1 and the page finishes, about three seconds after the
        // image appears.
        countdown = 3;

        // 从上一界面接收进来的参数
        Bundle theBundle = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // The image URL feeds ImageLoader; the detail URL is kept final for the image click
        // handler below.
        final String imageUrl = theBundle.getString("imageUrl");
        final String detailUrl = theBundle.getString("detailUrl");

        // 点击跳过按钮即关闭本页
        final Button skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashAdActivity.this.finish();
            }
        });

        // 图片加载完成后显示，倒数几秒后关闭本页
        ImageView imageView = (ImageView) findViewById(R.id.ad_image);
        ImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) { }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                // A failed load closes the page right away instead of leaving an empty ad screen.
                finish();
            }

            @Override
            public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
                // Making the image and skip button visible here ties their appearance to a
                // successful load.
                view.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread; posting moves the view update
                        // and finish() onto the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The label is formatted before the decrement, so it shows the
                                // value at the start of this tick.
                                skipButton.setText(String.format("%d秒 | 跳过", countdown));
                                countdown--;
                                if (countdown < 0) {
                                    timer.cancel();
                                    finish();
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) { }
        });

        // 点击广告图时，打开广告明细的网页
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail URL goes under "web_url" inside the same bundle extra key that pages
                // in this app read their parameters from.
                Intent intent = new Intent(FlashAdActivity.this, BrowserActivity.class);
                Bundle theBundle = new Bundle();
                theBundle.putString("web_url", detailUrl);
                intent.putExtra("com.sydemex.petrometer.view.theBundle", theBundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks when the page closes early, for example through the skip button.
        timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
