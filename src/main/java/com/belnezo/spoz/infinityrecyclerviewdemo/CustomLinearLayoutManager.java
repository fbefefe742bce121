/*
 * A vertical or horizontal LinearLayoutManager whose smooth scroll keeps the standard direction
 * and speed but caps the scroll duration at the time a 3000-pixel move would take. Constructors
 * and the two focus-search hooks pass straight through to LinearLayoutManager.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private String TAG = "CustomLinearLayoutManager";

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /*對 smooth scroll 的控制*/
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // A fresh scroller is built for each request. It takes its direction from this layout
        // manager's own vector for the target, so off-screen targets scroll the correct way.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            private static final float MILLISECONDS_PER_INCH = 50f;

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {   //列表方向
                /*此方法是为了当targetPosition 不在当前显示的 view 中时，改变跳转方向时使用的，我们承继 LinearSmoothScroller 只需使用他的父类的方法即可*/
                return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // Returns the standard LinearSmoothScroller speed unchanged.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {    //滚动速度
                return super.calculateSpeedPerPixel(displayMetrics);
            }

            // The base duration grows with the pixel distance, so clamping dx makes any longer
            // move take the same time as a 3000-pixel one. For example, dx of 9000 is timed as
            // 3000, so the list covers that distance faster instead of scrolling longer.
            @Override
            protected int calculateTimeForScrolling(int dx) {
                // 滚动距离上限为 3000，限制最长滚动时间
                if (dx > 3000) {
                    dx = 3000;
                }
                return super.calculateTimeForScrolling(dx);
            }
        };

        // The target must be set before startSmoothScroll, because the scroller reads it when it
        // starts.
        smoothScroller.setTargetPosition(position);     //position 标识 目的方向
         /*
          这里理解一个方向的问题假如你现在的视图的 position 1，2，3，4，5 这5个视图中展现（假如一页就这么多），
          如果你现在调用  smoothScrollToPosition(2) 这要就会让视图回退到 1 效果就是  从上向下滚动,
          反之调用  smoothScrollToPosition(4) 这样就会将视图前进到 4，效果就是从下向上滚动
         * */
        startSmoothScroll(smoothScroller);
    }

    /**
     * Both focus hooks return exactly what LinearLayoutManager would, so focus movement is
     * unchanged.
     */
    @Nullable
    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return super.onInterceptFocusSearch(focused, direction);
    }

    @Nullable
    @Override
    public View onFocusSearchFailed(final View focused, final int direction, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        return super.onFocusSearchFailed(focused, direction, recycler, state);
    }
}
