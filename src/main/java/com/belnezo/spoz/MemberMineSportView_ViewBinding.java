/*
 * Binds MemberMineSportView's annotated fields to their views by ID and clears them again;
 * ButterKnife.bind in that view reaches this class. The two-argument constructor looks each ID up
 * under source, which the one-argument form sets to the target view itself. Each lookup throws if
 * the view is missing or has another type. unbind nulls every bound field and may run only once,
 * since a second call throws IllegalStateException.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnezo.spoz.view.SeekArc;

public class MemberMineSportView_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  private MemberMineSportView target;

  public MemberMineSportView_ViewBinding(MemberMineSportView target) {
    // The view is both target and source, so the IDs are searched within its own inflated layout.
    this(target, target);
  }

  public MemberMineSportView_ViewBinding(MemberMineSportView target, View source) {
    this.target = target;

    // The quoted field name appears in the exception raised when this ID is absent or its view is
    // not a SeekArc; the same holds for each lookup below.
    target.seekArc = Utils.findRequiredViewAsType(source, R.id.seekArc, "field 'seekArc'", SeekArc.class);
    target.today_encourage = Utils.findRequiredViewAsType(source, R.id.today_encourage, "field 'today_encourage'", TextView.class);
    target.week7 = Utils.findRequiredViewAsType(source, R.id.week_7, "field 'week7'", TextView.class);
    target.week6 = Utils.findRequiredViewAsType(source, R.id.week_6, "field 'week6'", TextView.class);
    target.week5 = Utils.findRequiredViewAsType(source, R.id.week_5, "field 'week5'", TextView.class);
    target.week4 = Utils.findRequiredViewAsType(source, R.id.week_4, "field 'week4'", TextView.class);
    target.week3 = Utils.findRequiredViewAsType(source, R.id.week_3, "field 'week3'", TextView.class);
    target.week2 = Utils.findRequiredViewAsType(source, R.id.week_2, "field 'week2'", TextView.class);
    target.week1 = Utils.findRequiredViewAsType(source, R.id.week_1, "field 'week1'", TextView.class);
    target.Auto_recommend_ll = Utils.findRequiredViewAsType(source, R.id.Auto_recommendation_ll, "field 'Auto_recommend_ll'", LinearLayout.class);
    target.today_cal_tv = Utils.findRequiredViewAsType(source, R.id.today_cal_tv, "field 'today_cal_tv'", TextView.class);
    target.today_week_tv = Utils.findRequiredViewAsType(source, R.id.today_week_tv, "field 'today_week_tv'", TextView.class);
    target.today_week_state_tv = Utils.findRequiredViewAsType(source, R.id.today_week_state_tv, "field 'today_week_state_tv'", TextView.class);
    target.today_avg_cal_tv = Utils.findRequiredViewAsType(source, R.id.today_avg_cal_tv, "field 'today_avg_cal_tv'", TextView.class);
    target.today_goal_tv = Utils.findRequiredViewAsType(source, R.id.today_goal_tv, "field 'today_goal_tv'", TextView.class);
    target.week_goal_tv = Utils.findRequiredViewAsType(source, R.id.week_goal_tv, "field 'week_goal_tv'", TextView.class);
    target.video_pager = Utils.findRequiredViewAsType(source, R.id.video_pager, "field 'video_pager'", ViewPager.class);
    target.no_recommendation_data = Utils.findRequiredViewAsType(source, R.id.no_recommendation_data, "field 'no_recommendation_data'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberMineSportView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a second call fails at the check above
    // instead of nulling the fields again.
    this.target = null;

    target.seekArc = null;
    target.today_encourage = null;
    target.week7 = null;
    target.week6 = null;
    target.week5 = null;
    target.week4 = null;
    target.week3 = null;
    target.week2 = null;
    target.week1 = null;
    target.Auto_recommend_ll = null;
    target.today_cal_tv = null;
    target.today_week_tv = null;
    target.today_week_state_tv = null;
    target.today_avg_cal_tv = null;
    target.today_goal_tv = null;
    target.week_goal_tv = null;
    target.video_pager = null;
    target.no_recommendation_data = null;
  }
}
