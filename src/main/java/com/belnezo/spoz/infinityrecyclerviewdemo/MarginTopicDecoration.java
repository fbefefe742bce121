/*
 * Gives each RecyclerView item left and right offsets equal to the spacing passed in.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MarginTopicDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    public MarginTopicDecoration(int spacing)
    {
        this.spacing=spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With n = 1, pos is always 0, so left = spacing and right = spacing; spacing 8 gives 8 on
        // each side.
        int n=1;
        int pos = parent.getChildAdapterPosition(view) % n; //获取当前view的position
        outRect.left = spacing - pos * spacing / n;
        outRect.right = (pos + 1) * spacing / n;
    }
}
