/*
 * Looks up the fourteen views of one favourite row in the given item view and stores them in the
 * view holder's fields. It does this once, when the holder is built. unbind sets each of them back
 * to null. Unlike the activity binding, it attaches no click listeners, because the adapter sets
 * those on every bind.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FavoriteAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private FavoriteAdapter.MyViewHolder target;

  /**
   * There is no single-argument form: the row's root view must be passed in, as the holder does
   * through ButterKnife.bind with its own view. Any missing id or wrong view type in item_favorite
   * makes this constructor throw before the holder is usable.
   */
  public FavoriteAdapter$MyViewHolder_ViewBinding(FavoriteAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.typeIv = Utils.findRequiredViewAsType(source, R.id.type_iv, "field 'typeIv'", ImageView.class);
    target.imageIv = Utils.findRequiredViewAsType(source, R.id.image_iv, "field 'imageIv'", ImageView.class);
    target.videoNameTv = Utils.findRequiredViewAsType(source, R.id.video_name_tv, "field 'videoNameTv'", TextView.class);
    target.calTv = Utils.findRequiredViewAsType(source, R.id.cal_tv, "field 'calTv'", TextView.class);
    target.durationTv = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'durationTv'", TextView.class);
    target.removeTv = Utils.findRequiredViewAsType(source, R.id.remove_tv, "field 'removeTv'", TextView.class);
    target.startTv = Utils.findRequiredViewAsType(source, R.id.start_tv, "field 'startTv'", TextView.class);
    target.rating1Iv = Utils.findRequiredViewAsType(source, R.id.rating1_iv, "field 'rating1Iv'", ImageView.class);
    target.rating2Iv = Utils.findRequiredViewAsType(source, R.id.rating2_iv, "field 'rating2Iv'", ImageView.class);
    target.rating3Iv = Utils.findRequiredViewAsType(source, R.id.rating3_iv, "field 'rating3Iv'", ImageView.class);
    target.rating4Iv = Utils.findRequiredViewAsType(source, R.id.rating4_iv, "field 'rating4Iv'", ImageView.class);
    target.rating5Iv = Utils.findRequiredViewAsType(source, R.id.rating5_iv, "field 'rating5Iv'", ImageView.class);
    target.favorite_ll = Utils.findRequiredViewAsType(source, R.id.favorite_ll, "field 'favorite_ll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FavoriteAdapter.MyViewHolder target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to its views. Any use of these fields
    // after unbind will hit null.
    target.timeTv = null;
    target.typeIv = null;
    target.imageIv = null;
    target.videoNameTv = null;
    target.calTv = null;
    target.durationTv = null;
    target.removeTv = null;
    target.startTv = null;
    target.rating1Iv = null;
    target.rating2Iv = null;
    target.rating3Iv = null;
    target.rating4Iv = null;
    target.rating5Iv = null;
    target.favorite_ll = null;
  }
}
