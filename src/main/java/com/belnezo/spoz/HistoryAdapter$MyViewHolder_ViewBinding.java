/*
 * Connects each view field of a HistoryAdapter.MyViewHolder to the matching child of an item
 * layout, and later releases those references. The constructor looks up every id under the given
 * source view and casts it to the field's type. unbind clears the same fields and may run only
 * once per binding object.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.MyViewHolder target;

  public HistoryAdapter$MyViewHolder_ViewBinding(HistoryAdapter.MyViewHolder target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if the id is absent or the view has another type; the
    // quoted field name goes into that error message.
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.typeIv = Utils.findRequiredViewAsType(source, R.id.type_iv, "field 'typeIv'", ImageView.class);
    target.imageIv = Utils.findRequiredViewAsType(source, R.id.image_iv, "field 'imageIv'", ImageView.class);
    target.scoresTv = Utils.findRequiredViewAsType(source, R.id.scores_tv, "field 'scoresTv'", TextView.class);
    target.calTv = Utils.findRequiredViewAsType(source, R.id.cal_tv, "field 'calTv'", TextView.class);
    target.durationTv = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'durationTv'", TextView.class);
    target.correctRateTv = Utils.findRequiredViewAsType(source, R.id.correct_rate_tv, "field 'correctRateTv'", TextView.class);
    target.replayTv = Utils.findRequiredViewAsType(source, R.id.replay_tv, "field 'replayTv'", TextView.class);
    // Bound as a RelativeLayout, so the layout's view with this id must be one.
    target.history_bg_iv = Utils.findRequiredViewAsType(source, R.id.history_bg_iv, "field 'history_bg_iv'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HistoryAdapter.MyViewHolder target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeTv = null;
    target.typeIv = null;
    target.imageIv = null;
    target.scoresTv = null;
    target.calTv = null;
    target.durationTv = null;
    target.correctRateTv = null;
    target.replayTv = null;
    target.history_bg_iv = null;
  }
}
