/*
 * Supplies a ViewPager with pages from a list of views given by the caller. Each page object is
 * the view itself, so isViewFromObject matches pages to views by identity.
 */
package com.belnezo.spoz.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class BasePagerAdapter extends PagerAdapter {
    private ArrayList<View> rootViews;

    public BasePagerAdapter(ArrayList<View> rootViews) {
        this.rootViews = rootViews;
    }

    @Override
    public int getCount() {
        return this.rootViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Removing the view first keeps it from being added to the container twice when its
        // position is instantiated again.
        View view = this.rootViews.get(position);
        container.removeView(view);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
