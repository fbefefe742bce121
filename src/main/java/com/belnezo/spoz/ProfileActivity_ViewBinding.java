/*
 * Binds ProfileActivity's view fields by id under a root view and sends clicks from ten views to
 * the activity's single onViewClicked, which has to tell them apart by view id. Eight of those
 * clickable views are also stored on the activity, while offerInfo_tv and DailyCourse_tv only get
 * listeners; viewPager, topContract, topTitleContract and profile_sv are stored without listeners.
 * Each clickable view is also kept in a private field, so unbind can remove its listener after
 * nulling the activity's fields; unbind may run only once.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * Each of the ten private View fields holds one clickable view only so that unbind can clear its
   * listener.
   */
  private View view2131231066;

  private View view2131231032;

  private View view2131230731;

  private View view2131230813;

  private View view2131230972;

  private View view2131231129;

  private View view2131231371;

  private View view2131231135;

  private View view2131231172;

  private View view2131230723;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // With no explicit root, views are searched under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the
    // description string names the field in that error.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // Lookup and cast are done separately here because the same view also gets a listener and is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.info_tv, "field 'infoTv' and method 'onViewClicked'");
    target.infoTv = Utils.castView(view, R.id.info_tv, "field 'infoTv'", TextView.class);
    view2131231066 = view;
    // Every listener forwards to onViewClicked through a debouncing wrapper that ignores further
    // clicks until a posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.health_tv, "field 'health_tv' and method 'onViewClicked'");
    target.health_tv = Utils.castView(view, R.id.health_tv, "field 'health_tv'", TextView.class);
    view2131231032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.QRCode_tv, "field 'QRCode_tv' and method 'onViewClicked'");
    target.QRCode_tv = Utils.castView(view, R.id.QRCode_tv, "field 'QRCode_tv'", TextView.class);
    view2131230731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    view2131230813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.exchange_tv, "field 'exchange_tv' and method 'onViewClicked'");
    target.exchange_tv = Utils.castView(view, R.id.exchange_tv, "field 'exchange_tv'", TextView.class);
    view2131230972 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.memberEdit_tv, "field 'memberEdit_tv' and method 'onViewClicked'");
    target.memberEdit_tv = Utils.castView(view, R.id.memberEdit_tv, "field 'memberEdit_tv'", TextView.class);
    view2131231129 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views are stored on the activity with no listener, so unbind only has to null
    // them.
    target.topContract = Utils.findRequiredViewAsType(source, R.id.topContract, "field 'topContract'", TextView.class);
    target.topTitleContract = Utils.findRequiredViewAsType(source, R.id.topTitleContract, "field 'topTitleContract'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sport_goal_tv, "field 'sport_goal_tv' and method 'onViewClicked'");
    target.sport_goal_tv = Utils.castView(view, R.id.sport_goal_tv, "field 'sport_goal_tv'", TextView.class);
    view2131231371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_sport_tv, "field 'mine_sport_tv' and method 'onViewClicked'");
    target.mine_sport_tv = Utils.castView(view, R.id.mine_sport_tv, "field 'mine_sport_tv'", TextView.class);
    view2131231135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.profile_sv = Utils.findRequiredViewAsType(source, R.id.profile_sv, "field 'profile_sv'", ScrollView.class);
    // offerInfo_tv is looked up only for its click; no activity field receives it, so the error
    // text names only the method.
    view = Utils.findRequiredView(source, R.id.offerInfo_tv, "method 'onViewClicked'");
    view2131231172 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // DailyCourse_tv is the same: its click is routed, but no field stores it.
    view = Utils.findRequiredView(source, R.id.DailyCourse_tv, "method 'onViewClicked'");
    view2131230723 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are nulled first, then each stored view drops its listener so it no longer
    // holds a reference to the activity.
    target.viewPager = null;
    target.infoTv = null;
    target.health_tv = null;
    target.QRCode_tv = null;
    target.back_iv = null;
    target.exchange_tv = null;
    target.memberEdit_tv = null;
    target.topContract = null;
    target.topTitleContract = null;
    target.sport_goal_tv = null;
    target.mine_sport_tv = null;
    target.profile_sv = null;

    view2131231066.setOnClickListener(null);
    view2131231066 = null;
    view2131231032.setOnClickListener(null);
    view2131231032 = null;
    view2131230731.setOnClickListener(null);
    view2131230731 = null;
    view2131230813.setOnClickListener(null);
    view2131230813 = null;
    view2131230972.setOnClickListener(null);
    view2131230972 = null;
    view2131231129.setOnClickListener(null);
    view2131231129 = null;
    view2131231371.setOnClickListener(null);
    view2131231371 = null;
    view2131231135.setOnClickListener(null);
    view2131231135 = null;
    view2131231172.setOnClickListener(null);
    view2131231172 = null;
    view2131230723.setOnClickListener(null);
    view2131230723 = null;
  }
}
