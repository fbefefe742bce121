/*
 * Feeds a ViewPager from a prebuilt list of recommended video views. Each view is added to the
 * container when instantiated and removed when destroyed, and the view is its own page key.
 */
package com.belnezo.spoz.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.belnezo.spoz.VideoRecommendView;

import java.util.List;

public class VideoRecommendViewAdapter extends PagerAdapter {

    private List<VideoRecommendView> pageList;

    public VideoRecommendViewAdapter(List<VideoRecommendView> view) {
        this.pageList = view;
    }


    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageList.get(position));
        return pageList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only defers to PagerAdapter, so the current page gets no extra handling here.
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the same view it added.
        return object == view;
    }
}
