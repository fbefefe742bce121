/*
 * Binds the AboutActivity's views into its fields and routes taps on eight views to its single
 * onViewClicked handler. unbind() reverses this. The constructor looks up each view by ID under a
 * root view. ButterKnife's required-view lookups throw when an ID is missing, so the layout must
 * contain every ID used here. Views that only receive clicks are kept in this object's own fields,
 * so unbind() can detach their listeners. unbind() may run only once per binding.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Each of these fields holds a view that got a click listener, kept so unbind() can remove the
   * listener. The last three are not stored on the activity at all.
   */
  private View versionTvView;
  private View fwVersionTvView;
  private View newsLlView;
  private View guideLlView;
  private View backIvView;
  private View versionTView;
  private View fwVersionTView;
  private View btnNmnsModeView;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // Uses the window's decor view as the lookup root, so it only works after the activity has set
    // its content view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each view with a click listener is found with findRequiredView, stored on the target if it
   * also has a field, remembered locally, and then given a listener. Views without listeners are
   * found and cast in one step.
   */
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.version_tv, "field 'versionTv' and method 'onViewClicked'");
    target.versionTv = Utils.castView(view, R.id.version_tv, "field 'versionTv'", TextView.class);
    versionTvView = view;
    // DebouncingOnClickListener is shared ButterKnife machinery that drops a second tap arriving
    // before the first has been handled. A quick double tap therefore reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fw_version_tv, "field 'fw_version_tv' and method 'onViewClicked'");
    target.fw_version_tv = Utils.castView(view, R.id.fw_version_tv, "field 'fw_version_tv'", TextView.class);
    fwVersionTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.news_ll, "field 'news_ll' and method 'onViewClicked'");
    target.news_ll = Utils.castView(view, R.id.news_ll, "field 'news_ll'", LinearLayout.class);
    newsLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.guide_ll, "field 'guide_ll' and method 'onViewClicked'");
    target.guide_ll = Utils.castView(view, R.id.guide_ll, "field 'guide_ll'", LinearLayout.class);
    guideLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views become fields only and get no listener, so nothing about them is kept for
    // unbind() beyond clearing the field.
    target.instructions_ll = Utils.findRequiredViewAsType(source, R.id.instructions_ll, "field 'instructions_ll'", LinearLayout.class);
    target.mall_ = Utils.findRequiredViewAsType(source, R.id.shopMall_ll, "field 'mall_'", LinearLayout.class);
    target.Mall_img = Utils.findRequiredViewAsType(source, R.id.shopMall_img, "field 'Mall_img'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'onViewClicked'");
    target.backIv = Utils.castView(view, R.id.back_iv, "field 'backIv'", ImageView.class);
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.about_im = Utils.findRequiredViewAsType(source, R.id.about_im, "field 'about_im'", ImageView.class);
    target.about_tv = Utils.findRequiredViewAsType(source, R.id.about_tv, "field 'about_tv'", TextView.class);
    target.about_iv = Utils.findRequiredViewAsType(source, R.id.about_iv, "field 'about_iv'", ImageView.class);
    target.guide_im = Utils.findRequiredViewAsType(source, R.id.guide_im, "field 'guide_im'", ImageView.class);
    target.guide_tv = Utils.findRequiredViewAsType(source, R.id.guide_tv, "field 'guide_tv'", TextView.class);
    target.guide_iv = Utils.findRequiredViewAsType(source, R.id.guide_iv, "field 'guide_iv'", ImageView.class);
    target.shopMall_im = Utils.findRequiredViewAsType(source, R.id.shopMall_im, "field 'shopMall_im'", ImageView.class);
    target.shopMall_tv = Utils.findRequiredViewAsType(source, R.id.shopMall_tv, "field 'shopMall_tv'", TextView.class);
    target.shopMall_iv = Utils.findRequiredViewAsType(source, R.id.shopMall_iv, "field 'shopMall_iv'", ImageView.class);
    target.instructions_im = Utils.findRequiredViewAsType(source, R.id.instructions_im, "field 'instructions_im'", ImageView.class);
    target.instructions_tv = Utils.findRequiredViewAsType(source, R.id.instructions_tv, "field 'instructions_tv'", TextView.class);
    target.instructions_iv = Utils.findRequiredViewAsType(source, R.id.instructions_iv, "field 'instructions_iv'", ImageView.class);
    target.fw_version_ll = Utils.findRequiredViewAsType(source, R.id.fw_version_ll, "field 'fw_version_ll'", LinearLayout.class);
    // This view, like the next two, is bound only for its click. The activity gets no field for
    // it, and it reaches the handler only through the View argument.
    view = Utils.findRequiredView(source, R.id.version_t, "method 'onViewClicked'");
    versionTView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fw_version_t, "method 'onViewClicked'");
    fwVersionTView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_nmns_mode, "method 'onViewClicked'");
    btnNmnsModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind() call finds target already null and throws instead of failing on the
    // cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated call hits the check above.
    this.target = null;

    target.versionTv = null;
    target.fw_version_tv = null;
    target.news_ll = null;
    target.guide_ll = null;
    target.instructions_ll = null;
    target.mall_ = null;
    target.Mall_img = null;
    target.backIv = null;
    target.about_im = null;
    target.about_tv = null;
    target.about_iv = null;
    target.guide_im = null;
    target.guide_tv = null;
    target.guide_iv = null;
    target.shopMall_im = null;
    target.shopMall_tv = null;
    target.shopMall_iv = null;
    target.instructions_im = null;
    target.instructions_tv = null;
    target.instructions_iv = null;
    target.fw_version_ll = null;

    // Removing the listeners matters because each anonymous listener captures target. Without
    // this, the views would keep the activity reachable after unbind.
    versionTvView.setOnClickListener(null);
    versionTvView = null;
    fwVersionTvView.setOnClickListener(null);
    fwVersionTvView = null;
    newsLlView.setOnClickListener(null);
    newsLlView = null;
    guideLlView.setOnClickListener(null);
    guideLlView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    versionTView.setOnClickListener(null);
    versionTView = null;
    fwVersionTView.setOnClickListener(null);
    fwVersionTView = null;
    btnNmnsModeView.setOnClickListener(null);
    btnNmnsModeView = null;
  }
}
