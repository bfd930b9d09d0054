/*
 * Shows a pager of start pictures taken from ConfigurationConstants.SHOW_ARRAY_RES, one
 * ShowPicFragment per entry, with the last page flagged, and a row of dots that follows the
 * current page. If the SystemParams flag "ShowStartPic" is already true, it opens MainWebActivity
 * straight away and finishes. The dot list is filled before the adapter and page listener are set,
 * so changeDot always has views to select.
 */
package com.pelvavik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvavik.app.R;
import com.pelvavik.app.base.Base1Activity;
import com.pelvavik.app.config.ConfigurationConstants;
import com.pelvavik.app.config.SystemParams;
import com.pelvavik.app.utils.Tools;

import java.util.ArrayList;

public class ShowActivity extends Base1Activity {
    private ViewPager mVp;
    private LinearLayout mDot;
    private ArrayList<View> mDotList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns after finish so setContentView and initView never run.
        if (SystemParams.getInstance().getBoolean("ShowStartPic", false)) {
            startActivity(new Intent(this, MainWebActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_show);
        initView();
    }

    private void initView() {
        mVp = (ViewPager) findViewById(R.id.vp);
        mDot = (LinearLayout) findViewById(R.id.ll_dot);

        // This one count sets the number of dots, the adapter's page count and which page is last.
        final int size = ConfigurationConstants.SHOW_ARRAY_RES.length;
        if (size <= 1) mDot.setVisibility(View.GONE);
        mDot.setVisibility(View.GONE);
        mDotList = new ArrayList<>();
        int wAndh = Tools.dip2px(this, 16);
        int marginRight = Tools.dip2px(this, 6);
        for (int i = 0; i < size; i++) {
            View view = new View(this);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(wAndh, wAndh);
            // Only gaps between dots get a margin: with 3 pictures, dots 0 and 1 get one and dot 2
            // doesn't.
            if (i != size - 1) {
                params.rightMargin = marginRight;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_dot1);
            mDot.addView(view, i);
            mDotList.add(view);
        }

        mVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The second argument is true only for the final page.
                return ShowPicFragment.createFragment(ConfigurationConstants.SHOW_ARRAY_RES[position], position == size - 1);
            }

            @Override
            public int getCount() {
                return size;
            }
        });
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Selects the first dot directly instead of relying on the page listener for the starting
        // page.
        changeDot(0);
        mVp.setCurrentItem(0);
    }

    private void changeDot(int position) {
        // Out-of-range positions are ignored; otherwise exactly one dot ends selected.
        if (position < 0 || position >= mDotList.size()) return;
        for (int i = 0; i < mDotList.size(); i++) {
            if (i == position) {
                mDotList.get(i).setSelected(true);
            } else {
                mDotList.get(i).setSelected(false);
            }
        }
    }

}
