/*
 * Connects the eight child views that MemberOfferView uses for its titles, offer texts, progress
 * bar and level icons to its fields, and disconnects them again on unbind. Each lookup searches a
 * source view for a resource id, casts the result to the field's type and stores it straight into
 * the target's field. Unbind must run at most once, after binding.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MemberOfferView_ViewBinding implements Unbinder {
    private MemberOfferView target;

    /**
     * With no separate source, the target view itself is searched, so its layout must already be
     * inflated.
     */
    public MemberOfferView_ViewBinding(MemberOfferView target) {
        this(target, target);
    }

    public MemberOfferView_ViewBinding(MemberOfferView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted field name is used in that error.
        target.topTitleTv = Utils.findRequiredViewAsType(source, R.id.top_title_tv, "field 'topTitleTv'", TextView.class);
        target.currentOfferTv = Utils.findRequiredViewAsType(source, R.id.current_offer_tv, "field 'currentOfferTv'", TextView.class);
        target.offerProgressBar = Utils.findRequiredViewAsType(source, R.id.offer_progress_bar, "field 'offerProgressBar'", ProgressBar.class);
        target.botTittleTv = Utils.findRequiredViewAsType(source, R.id.bot_title_tv, "field 'botTittleTv'", TextView.class);
        target.nextOfferTv = Utils.findRequiredViewAsType(source, R.id.next_offer_tv, "field 'nextOfferTv'", TextView.class);
        target.targetTv = Utils.findRequiredViewAsType(source, R.id.target_tv, "field 'targetTv'", TextView.class);
        target.currentLvIv = Utils.findRequiredViewAsType(source, R.id.current_level_icon, "field 'currentLvIv'", ImageView.class);
        target.nextLvIv = Utils.findRequiredViewAsType(source, R.id.next_level_icon, "field 'nextLvIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        MemberOfferView target = this.target;
        // A second unbind finds target already null and fails here instead of silently clearing
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topTitleTv = null;
        target.currentOfferTv = null;
        target.offerProgressBar = null;
        target.botTittleTv = null;
        target.nextOfferTv = null;
        target.targetTv = null;
        target.currentLvIv = null;
        target.nextLvIv = null;
    }
}
