/*
 * Binds MemberChangeView's list container, recycler and refresh button by id, and clears them
 * again on unbind.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MemberChangeView_ViewBinding implements Unbinder {
  private MemberChangeView target;

  /**
   * The view is its own source, so the ids are searched among its children, which must already be
   * attached.
   */
  public MemberChangeView_ViewBinding(MemberChangeView target) {
    this(target, target);
  }

  public MemberChangeView_ViewBinding(MemberChangeView target, View source) {
    this.target = target;

    target.changeLl = Utils.findRequiredViewAsType(source, R.id.change_ll, "field 'changeLl'", LinearLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.updateMember = Utils.findRequiredViewAsType(source, R.id.updateMember, "field 'updateMember'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MemberChangeView target = this.target;
    // Clearing the target first makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changeLl = null;
    target.recycler = null;
    target.updateMember = null;
  }
}
