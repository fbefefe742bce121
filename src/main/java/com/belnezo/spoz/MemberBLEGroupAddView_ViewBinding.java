/*
 * Connects MemberBLEGroupAddView to its inflated layout. The constructor finds the list, the name
 * field and both buttons by id, stores them in the view's fields, and routes clicks on both
 * buttons to onViewClicked through ButterKnife's debouncing listener. unbind reverses this,
 * clearing the fields and the click listeners so the view can be released.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MemberBLEGroupAddView_ViewBinding implements Unbinder {
  private MemberBLEGroupAddView target;

  private View cancelTvView;
  private View confirmTvView;

  public MemberBLEGroupAddView_ViewBinding(MemberBLEGroupAddView target) {
    this(target, target);
  }

  public MemberBLEGroupAddView_ViewBinding(final MemberBLEGroupAddView target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the inflated layout, so a layout without
    // these views fails at bind time.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_ble_add, "field 'recycler'", RecyclerView.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.nameEdit, "field 'nameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancel_tv' and method 'onViewClicked'");
    target.cancel_tv = Utils.castView(view, R.id.cancel_tv, "field 'cancel_tv'", TextView.class);
    cancelTvView = view;
    // A debounced listener, so a quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_tv, "field 'confirm_tv' and method 'onViewClicked'");
    target.confirm_tv = Utils.castView(view, R.id.confirm_tv, "field 'confirm_tv'", TextView.class);
    confirmTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MemberBLEGroupAddView target = this.target;
    // A second unbind fails here instead of dereferencing the already cleared button views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.nameEdit = null;
    target.cancel_tv = null;
    target.confirm_tv = null;

    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
    confirmTvView.setOnClickListener(null);
    confirmTvView = null;
  }
}
