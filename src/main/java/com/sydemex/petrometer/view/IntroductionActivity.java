/*
 * Runs the first-launch intro and then moves on to login. If the intro flag is already set, it
 * goes straight to LoginActivity. Otherwise it builds one ImageView page per drawable in
 * introImages, feeds them to a ViewPager through IntroPagerAdapter and adds a matching row of
 * indicator dots. onPageSelected restyles the dots and shows the start button only on the page at
 * index 2. Start works only when the license box is checked; it then sets the intro flag and opens
 * login in a fresh task.
 */
package com.sydemex.petrometer.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.App;
import com.sydemex.petrometer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次运行本APP的时候使用。
 * 显示引导页；
 * 通过点击最后页上的按钮，进入登陆窗口。
 */
public class IntroductionActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * The page images; their count sets the number of pages and the number of dots.
     */
    private final int[] introImages = {
            R.drawable.intro1,
            R.drawable.intro2,
            R.drawable.intro3
    };
    /**
     * Built once in onCreate, one per image in the same order, and reused by the adapter.
     */
    private final List<ImageView> introPages = new ArrayList<ImageView>();
    /**
     * One dot per page; a dot's index matches its page position.
     */
    private ImageView[] indicators;
    private View startButton;
    private CheckBox acceptCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果此App已经运行过引导页，就直接进入登陆窗口
        boolean isShown = App.isIntroShown();
        if (isShown) {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK makes login the root of a new task, so back cannot
            // return to the intro.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Zero animations make the switch to login instant.
            overridePendingTransition(0, 0);
            // Returning here skips building the intro views, which this path does not need.
            return;
        }

        setContentView(R.layout.activity_introduction);

        // 查看用户协议
        findViewById(R.id.textview_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the license page URI to whatever app handles the VIEW action.
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse("http://www.vendor.example/eula.html");
                intent.setData(uri);
                startActivity(intent);
            }
        });

        acceptCheckBox = (CheckBox) findViewById(R.id.checkbox_accept);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        startButton = findViewById(R.id.start_button);

        for (int i = 0; i < introImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(introImages[i]);
            introPages.add(imageView);
        }

        viewPager.setAdapter(new IntroPagerAdapter());
        viewPager.setOnPageChangeListener(this);

        // 实例化小圆点ImageView数组indicators
        indicators = new ImageView[introImages.length];
        // 将小圆点layout添加到数组indicators中
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            indicators[i] = imageView;

            // The first dot starts focused because the pager opens on page 0.
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.indicator_focused_1);
            } else {
                indicators[i].setBackgroundResource(R.drawable.indicator_unfocused_1);
            }

            // 为线性布局添加indicator小圆点
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins of 5 px on each side keep the dots apart.
            params.leftMargin = 5;
            params.rightMargin = 5;
            viewGroup.addView(imageView, params);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int index) {
        updateIndicators(index);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onStartClicked(View view) {
        // Until the box is checked, a toast asks for acceptance and nothing else changes.
        if (!acceptCheckBox.isChecked()) {
            Toast.makeText(getApplicationContext(), "请接受用户协议", Toast.LENGTH_SHORT).show();
        } else {
            // The flag is saved before navigating, so the check in onCreate sends the next launch
            // straight to login.
            App.setIntroShown(true);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    private void updateIndicators(int position) {
        // Index 2 is the last of the three images; if introImages changes length, this literal and
        // the one below must follow.
        if (position == 2) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }

        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                // The last page uses the second set of dot drawables and other pages the first.
                // For example, at position 1 dot 1 gets focused_1 and dots 0 and 2 get
                // unfocused_1.
                if (position == 2) {
                    indicators[i].setBackgroundResource(R.drawable.indicator_focused_2);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.indicator_focused_1);
                }
            } else {
                if (position == 2) {
                    indicators[i].setBackgroundResource(R.drawable.indicator_unfocused_2);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.indicator_unfocused_1);
                }
            }
        }
    }

    /**
     * 引导页适配器
     */
    private class IntroPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view and returns the view itself as the page key, which
            // isViewFromObject compares by identity.
            container.addView(introPages.get(position), 0);
            return introPages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in introPages, so it can be added again later.
            container.removeView(introPages.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return introImages.length;
        }
    }
}
