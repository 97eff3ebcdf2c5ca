/*
 * Pages through a record's pictures, given as file paths in "thePictures" with the start index in
 * "selection" (0 by default). The ViewPager asks the adapter for each page. The adapter builds an
 * ImageView, decodes that page's file into it, and removes the view again when the pager drops the
 * page.
 */
package com.sydemex.petrometer.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydemex.petrometer.R;

import java.util.ArrayList;

// Shows the pictures of a record ("thePictures", file paths), starting at "selection".
public class PictureViewerActivity extends AppCompatActivity {
    private ArrayList<String> pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.subpage_actbar_view, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ((TextView) actionBarView.findViewById(R.id.subpage_title)).setText(R.string.pictureviewer_Title);
        actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getBundleExtra("com.sydemex.petrometer.view.theBundle");
        // A bundle without "thePictures" leaves this null, and getCount then throws.
        pictures = bundle.getStringArrayList("thePictures");
        int selection = bundle.getInt("selection", 0);

        ViewPager pager = (ViewPager) findViewById(R.id.picture_viewer_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PictureViewerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The file is decoded each time the page is built, with no caching. decodeFile
                // gives null for an unreadable file, which leaves that page blank.
                imageView.setImageBitmap(BitmapFactory.decodeFile(pictures.get(position)));
                imageView.setTag(pictures.get(position));
                // PagerAdapter does not add the page itself, so the view must be added to the
                // container here.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity is the
                // match.
                return view == object;
            }
        });
        // Called after setAdapter so the page count is known. ViewPager clamps an out-of-range
        // index to the first or last page.
        pager.setCurrentItem(selection);
    }
}
