/*
 * Connects MemberBLEGroupView to its layout by finding group_ll, the group list and the newGroup
 * button by id and storing them in the view's fields. No click listeners are set here, because
 * newGroup's listener is attached in the view's own init. unbind clears the fields and throws if
 * called twice.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MemberBLEGroupView_ViewBinding implements Unbinder {
  private MemberBLEGroupView target;

  public MemberBLEGroupView_ViewBinding(MemberBLEGroupView target) {
    this(target, target);
  }

  public MemberBLEGroupView_ViewBinding(MemberBLEGroupView target, View source) {
    this.target = target;

    target.group_ll = Utils.findRequiredViewAsType(source, R.id.group_ll, "field 'group_ll'", LinearLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_ble, "field 'recycler'", RecyclerView.class);
    target.newGroup = Utils.findRequiredViewAsType(source, R.id.newGroup, "field 'newGroup'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberBLEGroupView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.group_ll = null;
    target.recycler = null;
    target.newGroup = null;
  }
}
