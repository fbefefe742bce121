/*
 * Binds the views of BluetoothActivityCommunity's layout into that activity's fields through
 * Butter Knife, and clears them again. The constructor looks up each field by resource id under a
 * root view and casts it to the field's type. unbind drops the activity and every field reference,
 * and it can run only once.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BluetoothActivityCommunity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null here marks the bindings as already
   * cleared.
   */
  private BluetoothActivityCommunity target;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set or
   * the required lookups fail.
   */
  @UiThread
  public BluetoothActivityCommunity_ViewBinding(BluetoothActivityCommunity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothActivityCommunity_ViewBinding(BluetoothActivityCommunity target, View source) {
    this.target = target;

    target.NotConnect = Utils.findRequiredViewAsType(source, R.id.NotConnect, "field 'NotConnect'", TextView.class);
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.noble_tv = Utils.findRequiredViewAsType(source, R.id.noble_tv, "field 'noble_tv'", TextView.class);
    target.thumb_iv = Utils.findRequiredViewAsType(source, R.id.thumb_iv, "field 'thumb_iv'", ImageView.class);
    // A field name need not match its id: manyPeople comes from manyPeople_tv, and recycler below
    // comes from recyclerGroup.
    target.manyPeople = Utils.findRequiredViewAsType(source, R.id.manyPeople_tv, "field 'manyPeople'", TextView.class);
    target.device_tv = Utils.findRequiredViewAsType(source, R.id.device_tv, "field 'device_tv'", TextView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", ImageView.class);
    target.last = Utils.findRequiredViewAsType(source, R.id.last, "field 'last'", ImageView.class);
    target.ble_hand_iv = Utils.findRequiredViewAsType(source, R.id.ble_hand_iv, "field 'ble_hand_iv'", ImageView.class);
    target.ble_waist_iv = Utils.findRequiredViewAsType(source, R.id.ble_waist_iv, "field 'ble_waist_iv'", ImageView.class);
    target.ble_foot_iv = Utils.findRequiredViewAsType(source, R.id.ble_foot_iv, "field 'ble_foot_iv'", ImageView.class);
    target.block_noble = Utils.findRequiredViewAsType(source, R.id.block_noble, "field 'block_noble'", LinearLayout.class);
    target.block_ble = Utils.findRequiredViewAsType(source, R.id.block_ble, "field 'block_ble'", LinearLayout.class);
    // The view with id ble_community_layout must be a BluetoothActivityCommunityView, or the type
    // check throws.
    target.bleCommunityLayout = Utils.findRequiredViewAsType(source, R.id.ble_community_layout, "field 'bleCommunityLayout'", BluetoothActivityCommunityView.class);
    target.define_tv = Utils.findRequiredViewAsType(source, R.id.define_tv, "field 'define_tv'", TextView.class);
    target.reconnect_tv = Utils.findRequiredViewAsType(source, R.id.reconnect_tv, "field 'reconnect_tv'", TextView.class);
    target.txtEngineer = Utils.findRequiredViewAsType(source, R.id.txtEngineer, "field 'txtEngineer'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recyclerGroup, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothActivityCommunity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder releases the activity before clearing its fields, so each null below is written
    // through the captured local reference.
    this.target = null;

    target.NotConnect = null;
    target.back_iv = null;
    target.noble_tv = null;
    target.thumb_iv = null;
    target.manyPeople = null;
    target.device_tv = null;
    target.next = null;
    target.last = null;
    target.ble_hand_iv = null;
    target.ble_waist_iv = null;
    target.ble_foot_iv = null;
    target.block_noble = null;
    target.block_ble = null;
    target.bleCommunityLayout = null;
    target.define_tv = null;
    target.reconnect_tv = null;
    target.txtEngineer = null;
    target.recycler = null;
  }
}
