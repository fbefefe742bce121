/*
 * Binds MemberInfoView's four included sections and three text labels by id, and clears all seven
 * on unbind.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MemberInfoView_ViewBinding implements Unbinder {
  private MemberInfoView target;

  /**
   * Uses the view itself as the source, so the ids must be in its own hierarchy.
   */
  public MemberInfoView_ViewBinding(MemberInfoView target) {
    this(target, target);
  }

  public MemberInfoView_ViewBinding(MemberInfoView target, View source) {
    this.target = target;

    // The included sections are fetched as plain views with no type check, while the labels below
    // must be TextViews. A missing id throws in both cases.
    target.genderInclude = Utils.findRequiredView(source, R.id.gender_include, "field 'genderInclude'");
    target.heightInclude = Utils.findRequiredView(source, R.id.height_include, "field 'heightInclude'");
    target.weightInclude = Utils.findRequiredView(source, R.id.weight_include, "field 'weightInclude'");
    target.birthdayInclude = Utils.findRequiredView(source, R.id.birthday_include, "field 'birthdayInclude'");
    target.dailyLoginTv = Utils.findRequiredViewAsType(source, R.id.daily_login_tv, "field 'dailyLoginTv'", TextView.class);
    target.weekCalTv = Utils.findRequiredViewAsType(source, R.id.week_cal_tv, "field 'weekCalTv'", TextView.class);
    target.weekCorrectTv = Utils.findRequiredViewAsType(source, R.id.week_correct_tv, "field 'weekCorrectTv'", TextView.class);
  }

  @Override
  public void unbind() {
    MemberInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before the fields makes a second unbind throw.
    this.target = null;

    target.genderInclude = null;
    target.heightInclude = null;
    target.weightInclude = null;
    target.birthdayInclude = null;
    target.dailyLoginTv = null;
    target.weekCalTv = null;
    target.weekCorrectTv = null;
  }
}
