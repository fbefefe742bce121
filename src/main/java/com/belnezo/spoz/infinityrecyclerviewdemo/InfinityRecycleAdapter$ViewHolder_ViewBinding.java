/*
 * Binds the view holder's three fields to views found by id in the source view. A missing view or
 * a wrong view type throws at construction. unbind clears the fields so the holder no longer
 * references those views.
 */
package com.belnezo.spoz.infinityrecyclerviewdemo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.R;

public class InfinityRecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InfinityRecycleAdapter.ViewHolder target;

  public InfinityRecycleAdapter$ViewHolder_ViewBinding(InfinityRecycleAdapter.ViewHolder target, View source) {
    this.target = target;

    // The string argument names the field in the exception raised when the id is absent or the
    // view has a different type.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.imageIv = Utils.findRequiredViewAsType(source, R.id.image_iv, "field 'imageIv'", ImageView.class);
    target.image_bg = Utils.findRequiredViewAsType(source, R.id.image_bg, "field 'image_bg'", ImageView.class);
  }

  @Override
  public void unbind() {
    InfinityRecycleAdapter.ViewHolder target = this.target;
    // Unbinding is single use: the target is nulled, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.imageIv = null;
    target.image_bg = null;
  }
}
