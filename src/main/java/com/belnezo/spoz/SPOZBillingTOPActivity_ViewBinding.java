/*
 * Binds the loading_text view into SPOZBillingTOPActivity's debugText field, searching the
 * activity's whole window when no root view is given. unbind clears the field, and a second call
 * throws IllegalStateException because target is already null.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SPOZBillingTOPActivity_ViewBinding implements Unbinder {
  private SPOZBillingTOPActivity target;

  @UiThread
  public SPOZBillingTOPActivity_ViewBinding(SPOZBillingTOPActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SPOZBillingTOPActivity_ViewBinding(SPOZBillingTOPActivity target, View source) {
    this.target = target;

    target.debugText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'debugText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SPOZBillingTOPActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.debugText = null;
  }
}
