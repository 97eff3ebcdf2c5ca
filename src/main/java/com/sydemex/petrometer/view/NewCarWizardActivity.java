/*
 * Hosts the new-car wizard screen. onCreate scales a background image to the screen height, and
 * slideBackground then pans it sideways, each animation starting where the previous one stopped.
 * The PageView calls map onto Android views: errors and hints on EditTexts found by id, toasts, a
 * progress bar, and starting activities with a wrapped Bundle. The help handlers build HelpEntry
 * lists and pass them to HelpActivity through openActivity. Pause and resume are reported to
 * MobclickAgent.
 */
package com.sydemex.petrometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.sydemex.petrometer.R;
import com.sydemex.petrometer.model.HelpEntry;

import java.util.ArrayList;

public class NewCarWizardActivity extends FragmentActivity implements PageView {
    /**
     * Start point of the next slide, as a fraction of the background view's own width; it is kept
     * at or below zero.
     */
    float offsetX = 0;
    ImageView backgroundView;

    // Slides the background horizontally from the last offset to 75% of the given amount.
    public void slideBackground(float delta) {
        delta = 0.75f*delta;
        // RELATIVE_TO_SELF makes the x values fractions of the image width, so a delta of 1 moves
        // from offsetX to -0.75 of the width. The y values stay at 0.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, offsetX, Animation.RELATIVE_TO_SELF, 0f-delta,     Animation.ABSOLUTE, 0.0f,         Animation.ABSOLUTE, 0.0f);
        animation.setDuration(500);
        // Without fill-after, the view would jump back to its layout position when the animation
        // ends.
        animation.setFillAfter( true );

        // A negative delta clamps the stored offset to 0. For example, delta -0.4 animates to
        // +0.3, but the next slide starts from 0.
        offsetX = Math.min(0, 0f - delta);

        // Posting defers the start to the view's message queue, so the animation runs once the
        // view can process it.
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                backgroundView.startAnimation(animation);
            }
        });

    }

    @Override
    public void setFieldError(int vid, int id) {
        EditText text = (EditText)findViewById(vid);
        String message = null;
        try {
                // An unknown resource id leaves message null, and setError(null) then clears any
                // error shown on the field.
                message = getResources().getString(id);
            } catch (Resources.NotFoundException e) {}
            text.setError(message);
    }

    @Override
    public void setFieldHint(int vid, String title) {
        EditText text = (EditText)findViewById(vid);
        text.setHint(title);
    }


    @Override
    public void close() {

    }

    @Override
    public void openActivity(Class<?> cls, Bundle b) {
        Intent i = new Intent(this, cls);
        // Callers pass data as one nested Bundle under this key instead of separate extras.
        i.putExtra("com.sydemex.petrometer.view.theBundle", b);
        startActivity(i);
    }

    @Override
    public void openActivityForResult(Class<?> cls, Bundle b, int which) {

    }

    @Override
    public void showMessage(int id) {
        String t = getResources().getString(id);
        Toast toast = Toast.makeText(this, t, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void setBusy(boolean busy) {
        View progressBar = findViewById(R.id.progressbar);
        // The layout may have no progress bar, in which case busy state is silently ignored.
        if( progressBar != null ) {
            if( busy )
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_car_wizard);


        backgroundView = (ImageView)findViewById(R.id.newcar_background);

        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.newcarback);

            int originalWidth = bmp.getWidth();
            int originalHeight = bmp.getHeight();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            // The image is scaled to fill the screen height with its aspect ratio kept. A
            // 2000x1000 bitmap on a 1920-pixel-tall screen gives ratio 1.92 and width 3840,
            // usually wider than the screen, which leaves room for slideBackground to pan.
            float ratio = (float)height / originalHeight;
            int newWidth = (int)(originalWidth * ratio);
            backgroundView.getLayoutParams().width = newWidth;
            backgroundView.getLayoutParams().height = height;
            // FIT_XY stretches the bitmap to exactly the computed width and height, and that size
            // already matches its aspect ratio.
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundView.setImageBitmap(bmp);
        }
        catch (OutOfMemoryError e) {

        }
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // support-v4 r7 reads the layout's <fragment> (the NewCarWizard) only in the three-argument form
        if ("fragment".equals(name))
            return onCreateView(name, context, attrs);
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    public void onEngineNo(View view) {
        ArrayList<HelpEntry> entries = new ArrayList<>();
        String stitle = getResources().getString(R.string.help_engineno);
        String sbody = getResources().getString(R.string.help_engineno_desc);
        // One entry with an image; HelpActivity reads the list from the "helpentries" key of the
        // wrapped Bundle.
        HelpEntry entry = new HelpEntry(stitle, sbody, R.drawable.engineno);
        entries.add(entry);
        Bundle b = new Bundle(1);
        b.putParcelableArrayList("helpentries", entries);
        openActivity(HelpActivity.class, b);
    }
    public void onVin(View view) {
        ArrayList<HelpEntry> entries = new ArrayList<>();
        String stitle = getResources().getString(R.string.help_vin);
        String sbody = getResources().getString(R.string.help_vin_desc);
        HelpEntry entry = new HelpEntry(stitle, sbody, R.drawable.vin);
        entries.add(entry);

        Bundle b = new Bundle(1);
        b.putParcelableArrayList("helpentries", entries);
        openActivity(HelpActivity.class, b);
    }
    public void onTicketHelp(View view) {
        ArrayList<HelpEntry> entries = new ArrayList<>();
        String stitle = getResources().getString(R.string.help_ticket);
        String sbody = getResources().getString(R.string.help_ticket_desc);
        // Both ticket entries pass 0 as the image resource id.
        HelpEntry entry = new HelpEntry(stitle, sbody, 0);
        entries.add(entry);
        stitle = getResources().getString(R.string.help_missingcity);
        sbody = getResources().getString(R.string.help_missing_city_desc);
        entry = new HelpEntry(stitle, sbody, 0);
        entries.add(entry);

        Bundle b = new Bundle(1);
        b.putParcelableArrayList("helpentries", entries);
        openActivity(HelpActivity.class, b);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Each pause is reported and paired with the resume report in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
