/*
 * A ButterKnife binding class that assigns CustomRankingView's two bound fields from a source view
 * and clears them again on unbind.
 */
package com.belnezo.spoz.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.R;

public class CustomRankingView_ViewBinding implements Unbinder {
    private CustomRankingView target;

    public CustomRankingView_ViewBinding(CustomRankingView target) {
        // Uses the target itself as the source, which fits a view that holds its own inflated
        // children.
        this(target, target);
    }

    public CustomRankingView_ViewBinding(CustomRankingView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or has another type, and the quoted
        // field name goes into that error message.
        target.allPlayer = Utils.findRequiredViewAsType(source, R.id.allPlayer, "field 'allPlayer'", TextView.class);
        target.result_layout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'result_layout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CustomRankingView target = this.target;
        // Clearing the target first makes a second unbind throw instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.allPlayer = null;
        target.result_layout = null;
    }
}
