/*
 * Binds the views of BluetoothActivity's layout into that activity's fields through Butter Knife,
 * and clears them on unbind. Lookups run from a root view by resource id, and each one is required
 * and cast to the field's type. The select fields come in four groups: select_Np_ll is followed by
 * N pairs of a TextView and an ImageView, ten pairs in all. unbind clears every field the
 * constructor set, in the same order.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BluetoothActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind treats null as its already-cleared marker.
   */
  private BluetoothActivity target;

  /**
   * Convenience form rooted at the window's decor view. Call it only after the content view is
   * set, since every lookup is required.
   */
  @UiThread
  public BluetoothActivity_ViewBinding(BluetoothActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Fields are assigned one after another. The first id that is missing or has the wrong type
   * throws, and fields assigned before it stay set.
   */
  @UiThread
  public BluetoothActivity_ViewBinding(BluetoothActivity target, View source) {
    this.target = target;

    // thumb_iv, back_iv, noble_tv, block_noble, reconnect_tv and the three ble_*_iv fields use the
    // same ids and view types as the community screen's binding, so each screen's layout must
    // define them.
    target.thumb_iv = Utils.findRequiredViewAsType(source, R.id.thumb_iv, "field 'thumb_iv'", ImageView.class);
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.action_tv = Utils.findRequiredViewAsType(source, R.id.action_tv, "field 'action_tv'", TextView.class);
    target.complete_tv = Utils.findRequiredViewAsType(source, R.id.complete_tv, "field 'complete_tv'", TextView.class);
    // p1_tv to p4_tv are four TextViews with numbered ids, bound in order.
    target.p1_tv = Utils.findRequiredViewAsType(source, R.id.p1_tv, "field 'p1_tv'", TextView.class);
    target.p2_tv = Utils.findRequiredViewAsType(source, R.id.p2_tv, "field 'p2_tv'", TextView.class);
    target.p3_tv = Utils.findRequiredViewAsType(source, R.id.p3_tv, "field 'p3_tv'", TextView.class);
    target.p4_tv = Utils.findRequiredViewAsType(source, R.id.p4_tv, "field 'p4_tv'", TextView.class);
    target.noble_tv = Utils.findRequiredViewAsType(source, R.id.noble_tv, "field 'noble_tv'", TextView.class);
    target.block_noble = Utils.findRequiredViewAsType(source, R.id.block_noble, "field 'block_noble'", LinearLayout.class);
    target.reconnect_tv = Utils.findRequiredViewAsType(source, R.id.reconnect_tv, "field 'reconnect_tv'", TextView.class);
    // Group with one pair: layout select_1p_ll and its block_1p text and image.
    target.select_1p_ll = Utils.findRequiredViewAsType(source, R.id.select_1p_ll, "field 'select_1p_ll'", LinearLayout.class);
    target.select_1p_block_1p_tv = Utils.findRequiredViewAsType(source, R.id.select_1p_block_1p_tv, "field 'select_1p_block_1p_tv'", TextView.class);
    target.select_1p_block_1p_iv = Utils.findRequiredViewAsType(source, R.id.select_1p_block_1p_iv, "field 'select_1p_block_1p_iv'", ImageView.class);
    // Group with two pairs, block_1p and block_2p.
    target.select_2p_ll = Utils.findRequiredViewAsType(source, R.id.select_2p_ll, "field 'select_2p_ll'", LinearLayout.class);
    target.select_2p_block_1p_tv = Utils.findRequiredViewAsType(source, R.id.select_2p_block_1p_tv, "field 'select_2p_block_1p_tv'", TextView.class);
    target.select_2p_block_1p_iv = Utils.findRequiredViewAsType(source, R.id.select_2p_block_1p_iv, "field 'select_2p_block_1p_iv'", ImageView.class);
    target.select_2p_block_2p_tv = Utils.findRequiredViewAsType(source, R.id.select_2p_block_2p_tv, "field 'select_2p_block_2p_tv'", TextView.class);
    target.select_2p_block_2p_iv = Utils.findRequiredViewAsType(source, R.id.select_2p_block_2p_iv, "field 'select_2p_block_2p_iv'", ImageView.class);
    // Three pairs, with ids following the pattern select_3p_block_Kp_tv and _iv for K = 1 to 3.
    target.select_3p_ll = Utils.findRequiredViewAsType(source, R.id.select_3p_ll, "field 'select_3p_ll'", LinearLayout.class);
    target.select_3p_block_1p_tv = Utils.findRequiredViewAsType(source, R.id.select_3p_block_1p_tv, "field 'select_3p_block_1p_tv'", TextView.class);
    target.select_3p_block_1p_iv = Utils.findRequiredViewAsType(source, R.id.select_3p_block_1p_iv, "field 'select_3p_block_1p_iv'", ImageView.class);
    target.select_3p_block_2p_tv = Utils.findRequiredViewAsType(source, R.id.select_3p_block_2p_tv, "field 'select_3p_block_2p_tv'", TextView.class);
    target.select_3p_block_2p_iv = Utils.findRequiredViewAsType(source, R.id.select_3p_block_2p_iv, "field 'select_3p_block_2p_iv'", ImageView.class);
    target.select_3p_block_3p_tv = Utils.findRequiredViewAsType(source, R.id.select_3p_block_3p_tv, "field 'select_3p_block_3p_tv'", TextView.class);
    target.select_3p_block_3p_iv = Utils.findRequiredViewAsType(source, R.id.select_3p_block_3p_iv, "field 'select_3p_block_3p_iv'", ImageView.class);
    // Four pairs, the largest group. Adding a group or pair needs a matching line here and in
    // unbind.
    target.select_4p_ll = Utils.findRequiredViewAsType(source, R.id.select_4p_ll, "field 'select_4p_ll'", LinearLayout.class);
    target.select_4p_block_1p_tv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_1p_tv, "field 'select_4p_block_1p_tv'", TextView.class);
    target.select_4p_block_1p_iv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_1p_iv, "field 'select_4p_block_1p_iv'", ImageView.class);
    target.select_4p_block_2p_tv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_2p_tv, "field 'select_4p_block_2p_tv'", TextView.class);
    target.select_4p_block_2p_iv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_2p_iv, "field 'select_4p_block_2p_iv'", ImageView.class);
    target.select_4p_block_3p_tv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_3p_tv, "field 'select_4p_block_3p_tv'", TextView.class);
    target.select_4p_block_3p_iv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_3p_iv, "field 'select_4p_block_3p_iv'", ImageView.class);
    target.select_4p_block_4p_tv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_4p_tv, "field 'select_4p_block_4p_tv'", TextView.class);
    target.select_4p_block_4p_iv = Utils.findRequiredViewAsType(source, R.id.select_4p_block_4p_iv, "field 'select_4p_block_4p_iv'", ImageView.class);
    // The last three bindings, all ImageViews.
    target.ble_hand_iv = Utils.findRequiredViewAsType(source, R.id.ble_hand_iv, "field 'ble_hand_iv'", ImageView.class);
    target.ble_waist_iv = Utils.findRequiredViewAsType(source, R.id.ble_waist_iv, "field 'ble_waist_iv'", ImageView.class);
    target.ble_foot_iv = Utils.findRequiredViewAsType(source, R.id.ble_foot_iv, "field 'ble_foot_iv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before nulling the field, so the clears below still reach the
    // activity.
    BluetoothActivity target = this.target;
    // Guards against a double unbind: a second call finds the field already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view reference is dropped, so the activity no longer holds its views through these
    // fields.
    target.thumb_iv = null;
    target.back_iv = null;
    target.action_tv = null;
    target.complete_tv = null;
    target.p1_tv = null;
    target.p2_tv = null;
    target.p3_tv = null;
    target.p4_tv = null;
    target.noble_tv = null;
    target.block_noble = null;
    target.reconnect_tv = null;
    // Select groups are cleared in the same order they were bound.
    target.select_1p_ll = null;
    target.select_1p_block_1p_tv = null;
    target.select_1p_block_1p_iv = null;
    target.select_2p_ll = null;
    target.select_2p_block_1p_tv = null;
    target.select_2p_block_1p_iv = null;
    target.select_2p_block_2p_tv = null;
    target.select_2p_block_2p_iv = null;
    target.select_3p_ll = null;
    target.select_3p_block_1p_tv = null;
    target.select_3p_block_1p_iv = null;
    target.select_3p_block_2p_tv = null;
    target.select_3p_block_2p_iv = null;
    target.select_3p_block_3p_tv = null;
    target.select_3p_block_3p_iv = null;
    target.select_4p_ll = null;
    target.select_4p_block_1p_tv = null;
    target.select_4p_block_1p_iv = null;
    target.select_4p_block_2p_tv = null;
    target.select_4p_block_2p_iv = null;
    target.select_4p_block_3p_tv = null;
    target.select_4p_block_3p_iv = null;
    target.select_4p_block_4p_tv = null;
    target.select_4p_block_4p_iv = null;
    // The last fields cleared. Any field added to the constructor needs a matching null here.
    target.ble_hand_iv = null;
    target.ble_waist_iv = null;
    target.ble_foot_iv = null;
  }
}
