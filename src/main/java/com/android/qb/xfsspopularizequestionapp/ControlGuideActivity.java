/*
 * Shows a three-page swipeable guide and, from a button on its last page only, opens the main
 * screen and closes itself. Each page is inflated on demand by the pager adapter from the shared
 * image array, so that array fixes both the page count and where the button appears. The extra put
 * on the main screen's intent is what makes MainActivity show the user agreement.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * @desc   : 引导页，最后一页的按钮进入首页并弹出用户协议
 */
public class ControlGuideActivity extends Activity {
    /**
     * Page order follows this array; its length is the adapter's count, and the last index is the
     * only page that shows the start button.
     */
    private final int[] images = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = findViewById(R.id.guide_viewpager);
        // The true argument reverses the drawing order of pages while the transformer animates
        // them.
        viewPager.setPageTransformer(true, new ModelDepthPageTransformer());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its own root view, returned by instantiateItem, so an
                // identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent so the page can be added to the container by hand
                // below.
                View page = View.inflate(ControlGuideActivity.this, R.layout.guide_page, null);
                ((ImageView) page.findViewById(R.id.guide_image)).setImageResource(images[position]);
                // With three images, only position 2 shows the button; other pages leave it as the
                // layout declares.
                if (position == images.length - 1) {
                    Button start = page.findViewById(R.id.guide_start);
                    start.setVisibility(View.VISIBLE);
                    start.setOnClickListener(v -> {
                        Intent intent = new Intent(ControlGuideActivity.this, MainActivity.class);
                        // Tells MainActivity to open the user-agreement dialog.
                        intent.putExtra("isXieyi", true);
                        startActivity(intent);
                        // Finishing the guide keeps Back on the main screen from returning to it.
                        finish();
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same root view instantiateItem added, once the pager drops that
                // page.
                container.removeView((View) object);
            }
        });
    }
}
