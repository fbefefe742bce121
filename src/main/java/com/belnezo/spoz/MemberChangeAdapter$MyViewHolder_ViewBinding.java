/*
 * Binds the row views of a MemberChangeAdapter.MyViewHolder by looking up six ids in the inflated
 * row and writing them into the holder's fields, and unbind later clears those fields.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MemberChangeAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private MemberChangeAdapter.MyViewHolder target;

  /**
   * Each lookup throws if its id is missing from source or is not a TextView, so a row layout
   * without any of these six views fails when the holder is created.
   */
  public MemberChangeAdapter$MyViewHolder_ViewBinding(MemberChangeAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.noTv = Utils.findRequiredViewAsType(source, R.id.no_tv, "field 'noTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.rewardTv = Utils.findRequiredViewAsType(source, R.id.reward_tv, "field 'rewardTv'", TextView.class);
    target.editTv = Utils.findRequiredViewAsType(source, R.id.edit_tv, "field 'editTv'", TextView.class);
    target.delete_tv = Utils.findRequiredViewAsType(source, R.id.delete_tv, "field 'delete_tv'", TextView.class);
    target.pair_tv = Utils.findRequiredViewAsType(source, R.id.pair_tv, "field 'pair_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberChangeAdapter.MyViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind call fails here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noTv = null;
    target.nameTv = null;
    target.rewardTv = null;
    target.editTv = null;
    target.delete_tv = null;
    target.pair_tv = null;
  }
}
