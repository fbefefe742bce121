/*
 * Binds SpozBillingActivity's views by id: buyOne, buySix and buyTwelve are plain TextViews, and
 * QRCode also gets a debouncing listener that sends clicks to onViewClicked; unbind, allowed once,
 * nulls all four fields and detaches the listener.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SpozBillingActivity_ViewBinding implements Unbinder {
  private SpozBillingActivity target;

  /**
   * Kept separately from target.QRCode because unbind clears that field before detaching the
   * listener.
   */
  private View qrCodeView;

  public SpozBillingActivity_ViewBinding(SpozBillingActivity target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SpozBillingActivity_ViewBinding(final SpozBillingActivity target, View source) {
    this.target = target;

    target.buyOne = Utils.findRequiredViewAsType(source, R.id.buyOne, "field 'buyOne'", TextView.class);
    target.buySix = Utils.findRequiredViewAsType(source, R.id.buySix, "field 'buySix'", TextView.class);
    target.buyTwelve = Utils.findRequiredViewAsType(source, R.id.buyTwelve, "field 'buyTwelve'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.QRCode, "field 'QRCode' and method 'onViewClicked'");
    target.QRCode = Utils.castView(view, R.id.QRCode, "field 'QRCode'", TextView.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SpozBillingActivity target = this.target;
    // Throws when bindings were already cleared, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buyOne = null;
    target.buySix = null;
    target.buyTwelve = null;
    target.QRCode = null;

    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
  }
}
