/*
 * Binds the holder's three view fields from the inflated item layout and clears them again on
 * unbind. The two text view fields bind to the IDs no_tv2 and name_tv2, not to IDs matching their
 * field names.
 */
package com.belnezo.spoz.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.R;

public class BluetoothDynamicGroupAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private BluetoothDynamicGroupAdapter.MyViewHolder target;

  public BluetoothDynamicGroupAdapter$MyViewHolder_ViewBinding(BluetoothDynamicGroupAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.dynamic_ll = Utils.findRequiredViewAsType(source, R.id.dynamic_ll, "field 'dynamic_ll'", LinearLayout.class);
    target.no_tv = Utils.findRequiredViewAsType(source, R.id.no_tv2, "field 'no_tv'", TextView.class);
    target.name_tv = Utils.findRequiredViewAsType(source, R.id.name_tv2, "field 'name_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    BluetoothDynamicGroupAdapter.MyViewHolder target = this.target;
    // target is set to null by the first unbind, so a second unbind throws and each binding can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dynamic_ll = null;
    target.no_tv = null;
    target.name_tv = null;
  }
}
