/*
 * Copies the five views of one topic row from its item view into the holder's fields by resource
 * id, and unbind drops those references again. The constructor must run before the holder uses any
 * field, and unbind may run only once per binding.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.R;

public class InfinityRecycleTopicAdapter$ViewHolder_ViewBinding implements Unbinder {
    private InfinityRecycleTopicAdapter.ViewHolder target;

    public InfinityRecycleTopicAdapter$ViewHolder_ViewBinding(InfinityRecycleTopicAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup fails at once when the id is absent or the view has another type, so a
        // layout change shows up here and not as a null field later.
        target.focused_im = Utils.findRequiredViewAsType(source, R.id.focused_im, "field 'focused_im'", Button.class);
        target.topic_tv = Utils.findRequiredViewAsType(source, R.id.topic_tv, "field 'topic_tv'", TextView.class);
        target.item_background_iv = Utils.findRequiredViewAsType(source, R.id.item_background_iv, "field 'item_background_iv'", ImageView.class);
        target.info_tv = Utils.findRequiredViewAsType(source, R.id.info_tv, "field 'info_tv'", TextView.class);
        target.buy_tv = Utils.findRequiredViewAsType(source, R.id.buy_tv, "field 'buy_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        InfinityRecycleTopicAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.focused_im = null;
        target.topic_tv = null;
        target.item_background_iv = null;
        target.info_tv = null;
        target.buy_tv = null;
    }
}
