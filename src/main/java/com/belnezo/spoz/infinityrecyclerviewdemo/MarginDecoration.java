package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gallery spacing for MainActivity's wheel carousel: every item is sized so that the centred one
 * is shown whole with a strip of each neighbour visible at the sides. Each item takes
 * getItemConsumeX() pixels of scroll (its width plus both margins); getSideVisibleWidth() is the
 * start offset that puts an item in the centre slot (for scrollToPositionWithOffset).
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private static final int PAGE_MARGIN_DP = 8;
    private static final int SIDE_VISIBLE_DP = 40;

    private final int pageMargin;
    private final int sideVisible;
    private int itemConsumeX = 0;

    public MarginDecoration() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounds dp to the nearest pixel: at density 1.5, 8 dp is 12.5 and becomes 13.
        pageMargin = (int) (PAGE_MARGIN_DP * density + 0.5f);
        sideVisible = (int) (SIDE_VISIBLE_DP * density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The width loses two side strips and four margins. For example, width 1080 at density 3
        // gives 1080 - 240 - 96 = 744 px, and itemConsumeX = 744 + 48 = 792.
        int itemWidth = parent.getWidth() - 2 * sideVisible - 4 * pageMargin;
        // Before the first measure the width is 0, so sizes stay as they are and itemConsumeX
        // stays 0.
        if (itemWidth > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // setLayoutParams asks for a new layout, so it is only called when the width changes.
            if (lp.width != itemWidth) {
                lp.width = itemWidth;
                view.setLayoutParams(lp);
            }
            itemConsumeX = itemWidth + 2 * pageMargin;
        }
        outRect.left = pageMargin;
        outRect.right = pageMargin;
    }

    /** Scroll distance from one item to the next, known once the RecyclerView has laid out. */
    public int getItemConsumeX() {
        return itemConsumeX;
    }

    /** Offset of the centred item's left edge: the visible strip of the left neighbour plus its margin. */
    public int getSideVisibleWidth() {
        return sideVisible + pageMargin;
    }
}
