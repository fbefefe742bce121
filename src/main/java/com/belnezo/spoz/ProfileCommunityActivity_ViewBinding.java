/*
 * Connects ProfileCommunityActivity to its layout. The constructor looks up the view pager and six
 * text views into the activity's fields. It also gives nine views a debouncing click listener, and
 * every one of these listeners forwards to target.onViewClicked. unbind reverses this: it clears
 * the activity fields, detaches every listener and drops the views held here. The binding must be
 * built after the activity's layout exists, and unbind may run only once, because a second call
 * throws IllegalStateException.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileCommunityActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind sets it to null, which is how it detects that
   * the bindings were already cleared.
   */
  private ProfileCommunityActivity target;

  /**
   * These views are kept so that unbind can remove their listeners. The back, exchange and daily
   * course views are held only here, because the activity gets no field for them.
   */
  private View infoTvView;
  private View changeMemberTvView;
  private View addMemberTvView;
  private View offerInfoTvView;
  private View bleBindTvView;
  private View healthTvView;
  private View backIvView;
  private View exchangeTvView;
  private View dailyCourseTvView;

  @UiThread
  public ProfileCommunityActivity_ViewBinding(ProfileCommunityActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    // The content view must therefore already be set, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileCommunityActivity_ViewBinding(final ProfileCommunityActivity target, View source) {
    this.target = target;

    View view;
      // Finds the view and casts it to ViewPager in one step. A missing id or a wrong view type
      // throws, and the message names the field that could not be bound.
      target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.info_tv, "field 'infoTv' and method 'onViewClicked'");
      target.infoTv = Utils.castView(view, R.id.info_tv, "field 'infoTv'", TextView.class);
    infoTvView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All nine listeners call the same method with the clicked view, so onViewClicked has to
        // tell the sources apart itself.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_member_tv, "field 'changeMemberTv' and method 'onViewClicked'");
      target.changeMemberTv = Utils.castView(view, R.id.change_member_tv, "field 'changeMemberTv'", TextView.class);
    changeMemberTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_member_tv, "field 'addMemberTv' and method 'onViewClicked'");
      target.addMemberTv = Utils.castView(view, R.id.add_member_tv, "field 'addMemberTv'", TextView.class);
    addMemberTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.offerInfo_tv, "field 'offerInfoTv' and method 'onViewClicked'");
      target.offerInfoTv = Utils.castView(view, R.id.offerInfo_tv, "field 'offerInfoTv'", TextView.class);
    offerInfoTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ble_bind_tv, "field 'bleBindTv' and method 'onViewClicked'");
      target.bleBindTv = Utils.castView(view, R.id.ble_bind_tv, "field 'bleBindTv'", TextView.class);
    bleBindTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.health_tv, "field 'health_tv' and method 'onViewClicked'");
      target.health_tv = Utils.castView(view, R.id.health_tv, "field 'health_tv'", TextView.class);
    healthTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view is bound only for its click, so the activity gets no field and only the local
    // reference is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.exchange_tv, "method 'onViewClicked'");
    exchangeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DailyCourse_tv, "method 'onViewClicked'");
    dailyCourseTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileCommunityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later unbind call fails at the check
    // above.
    this.target = null;

      target.viewPager = null;
      target.infoTv = null;
      target.changeMemberTv = null;
      target.addMemberTv = null;
      target.offerInfoTv = null;
      target.bleBindTv = null;
      target.health_tv = null;

    // Removing each listener drops the anonymous listener's reference to the activity. The views
    // themselves may outlive this binding.
    infoTvView.setOnClickListener(null);
    infoTvView = null;
    changeMemberTvView.setOnClickListener(null);
    changeMemberTvView = null;
    addMemberTvView.setOnClickListener(null);
    addMemberTvView = null;
    offerInfoTvView.setOnClickListener(null);
    offerInfoTvView = null;
    bleBindTvView.setOnClickListener(null);
    bleBindTvView = null;
    healthTvView.setOnClickListener(null);
    healthTvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    exchangeTvView.setOnClickListener(null);
    exchangeTvView = null;
    dailyCourseTvView.setOnClickListener(null);
    dailyCourseTvView = null;
  }
}
