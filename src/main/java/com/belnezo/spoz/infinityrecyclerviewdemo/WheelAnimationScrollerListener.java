package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wheel effect of MainActivity's carousel: the centred item is drawn at full size and its
 * neighbours smaller; while scrolling, the item leaving the centre shrinks and the one coming in
 * grows in step with the scrolled distance (itemConsumeX pixels per item).
 */
public class WheelAnimationScrollerListener extends RecyclerView.OnScrollListener {

    /** Scale of the items beside the centre. */
    private static final float SIDE_SCALE = 0.8f;

    private final int itemConsumeX;
    private int position = 0;
    private int consumeX = 0;

    /**
     * This is fixed when the listener is built. With 0 (decoration not yet laid out), onScrolled
     * never scales anything.
     */
    public WheelAnimationScrollerListener(int itemConsumeX) {
        this.itemConsumeX = itemConsumeX;
    }

    /**
     * Sets the adapter position now in the centre; scrolling is counted from there.
     */
    public void updatePosition(int position) {
        this.position = position;
        // Call this once the carousel rests on a new item, so the scrolled sum is counted from it.
        this.consumeX = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (itemConsumeX <= 0)
            return;
        consumeX += dx;
        // floorDiv keeps offset in 0..itemConsumeX-1 when scrolling left. consumeX -100 with 792
        // gives shift -1 and offset 692, so position - 1 is 87% of the way out towards position.
        int shift = Math.floorDiv(consumeX, itemConsumeX);
        int offset = consumeX - shift * itemConsumeX;
        setBottomToTopAnim(recyclerView, position + shift, offset);
    }

    /**
     * Scales the items for the item at {@code position} being {@code offset} pixels (0 to
     * itemConsumeX) on its way out of the centre towards {@code position + 1}.
     */
    public void setBottomToTopAnim(RecyclerView recyclerView, int position, int offset) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        float percent = itemConsumeX > 0 ? (float) offset / itemConsumeX : 0f;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // All children are reset first so recycled views lose a scale left from an earlier
            // position.
            child.setScaleX(SIDE_SCALE);
            child.setScaleY(SIDE_SCALE);
        }
        View current = layoutManager.findViewByPosition(position);
        if (current != null) {
            // Percent 0 gives 1.0 here and 0.8 for the next item; halfway, both are 0.9.
            float scale = 1f - (1f - SIDE_SCALE) * percent;
            current.setScaleX(scale);
            current.setScaleY(scale);
        }
        View next = layoutManager.findViewByPosition(position + 1);
        if (next != null) {
            float scale = SIDE_SCALE + (1f - SIDE_SCALE) * percent;
            next.setScaleX(scale);
            next.setScaleY(scale);
        }
    }
}
