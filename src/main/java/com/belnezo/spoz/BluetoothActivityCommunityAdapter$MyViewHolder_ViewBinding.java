/*
 * Fills the view fields of the adapter's row holder from the row view by ID, and clears them again
 * on unbind. Each ID must exist in the row layout, or the required-view lookup throws.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BluetoothActivityCommunityAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private BluetoothActivityCommunityAdapter.MyViewHolder target;

  public BluetoothActivityCommunityAdapter$MyViewHolder_ViewBinding(BluetoothActivityCommunityAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // The field names and IDs are crossed on purpose. Field item_state1 receives the view with ID
    // item_state, and field item_state receives the view with ID group_state. The adapter colours
    // the group_state view.
    target.item_state1 = Utils.findRequiredViewAsType(source, R.id.item_state, "field 'item_state1'", ImageView.class);
    target.item_state = Utils.findRequiredViewAsType(source, R.id.group_state, "field 'item_state'", ImageView.class);
    target.textIndex = Utils.findRequiredViewAsType(source, R.id.item_Id_Name, "field 'textIndex'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.item_user_Name, "field 'textName'", TextView.class);
    target.leftL = Utils.findRequiredViewAsType(source, R.id.leftL, "field 'leftL'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BluetoothActivityCommunityAdapter.MyViewHolder target = this.target;
    // A binding can be cleared once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_state1 = null;
    target.item_state = null;
    target.textIndex = null;
    target.textName = null;
    target.leftL = null;
  }
}
