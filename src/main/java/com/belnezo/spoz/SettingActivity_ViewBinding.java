/*
 * ButterKnife binding for SettingActivity. The constructor looks up each widget by id in the given
 * root, casts it and stores it in the activity's field, throwing IllegalStateException when a
 * required view is missing or of the wrong type. Nine of the views also get a debouncing click
 * listener that forwards the clicked view to the activity's single onViewClicked, so that method
 * must tell them apart by the view it receives. The binding keeps its own reference to each
 * clickable view, so unbind can detach those listeners after the activity's fields have been set
 * to null.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a second unbind is detected.
   */
  private SettingActivity target;

  /**
   * Saved clickable views, one per listener, kept apart from the activity's fields because unbind
   * nulls those fields before it removes the listeners.
   */
  private View normalTvView;
  private View hardTvView;
  private View superHardTvView;
  private View backIvView;
  private View alarmTimeTvView;
  private View sec5TvView;
  private View sec10TvView;
  private View sec15TvView;
  private View secCloseTvView;

  /**
   * Uses the window's decor view as the search root, so every id must already be in the activity's
   * content view when this runs.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below capture it and call onViewClicked on it.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // Fields with no listener go through findRequiredViewAsType, which finds and casts in one
    // call.
    target.liveSw = Utils.findRequiredViewAsType(source, R.id.live_sw, "field 'liveSw'", Switch.class);
    target.unitSw = Utils.findRequiredViewAsType(source, R.id.lmperial_unit_sw, "field 'unitSw'", Switch.class);
    // view is reused for each clickable widget: it is found once, cast into the field, saved for
    // unbind, then given its listener.
    View view;
    // The description names both the field and the method, so a failed lookup reports which
    // binding needed the id.
    view = Utils.findRequiredView(source, R.id.normal_tv, "field 'normalTv' and method 'onViewClicked'");
    target.normalTv = Utils.castView(view, R.id.normal_tv, "field 'normalTv'", TextView.class);
    normalTvView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable it posts to the main
    // thread has run, so a fast double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.hard_tv, "field 'hardTv' and method 'onViewClicked'");
    target.hardTv = Utils.castView(view, R.id.hard_tv, "field 'hardTv'", TextView.class);
    hardTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The id s_hard_tv is bound to the field superHardTv; the layout and class names differ here.
    view = Utils.findRequiredView(source, R.id.s_hard_tv, "field 'superHardTv' and method 'onViewClicked'");
    target.superHardTv = Utils.castView(view, R.id.s_hard_tv, "field 'superHardTv'", TextView.class);
    superHardTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The level description, activate button and progress bar widgets are bound without listeners.
    target.levelDescTv = Utils.findRequiredViewAsType(source, R.id.level_desc_tv, "field 'levelDescTv'", TextView.class);
    target.activateBt = Utils.findRequiredViewAsType(source, R.id.activate_bt, "field 'activateBt'", Button.class);
    target.progressBarLl = Utils.findRequiredViewAsType(source, R.id.progressBar_ll, "field 'progressBarLl'", LinearLayout.class);
    target.progressBarTv = Utils.findRequiredViewAsType(source, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
    target.screen_state = Utils.findRequiredViewAsType(source, R.id.screen_state, "field 'screen_state'", TextView.class);
    target.full_screen_sw = Utils.findRequiredViewAsType(source, R.id.full_screen_sw, "field 'full_screen_sw'", Switch.class);
    target.live_im = Utils.findRequiredViewAsType(source, R.id.live_im, "field 'live_im'", ImageView.class);
    target.live_tv = Utils.findRequiredViewAsType(source, R.id.live_tv, "field 'live_tv'", TextView.class);
    target.level_im = Utils.findRequiredViewAsType(source, R.id.level_im, "field 'level_im'", ImageView.class);
    target.level_tv = Utils.findRequiredViewAsType(source, R.id.level_tv, "field 'level_tv'", TextView.class);
    target.unit_im = Utils.findRequiredViewAsType(source, R.id.unit_im, "field 'unit_im'", ImageView.class);
    target.lmperial_unit_tv = Utils.findRequiredViewAsType(source, R.id.lmperial_unit_tv, "field 'lmperial_unit_tv'", TextView.class);
    target.full_screen_im = Utils.findRequiredViewAsType(source, R.id.full_screen_im, "field 'full_screen_im'", ImageView.class);
    target.full_screen_tv = Utils.findRequiredViewAsType(source, R.id.full_screen_tv, "field 'full_screen_tv'", TextView.class);
    // back_iv reports to the same onViewClicked as the level options.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.live_ll = Utils.findRequiredViewAsType(source, R.id.live_ll, "field 'live_ll'", LinearLayout.class);
    target.level_ll = Utils.findRequiredViewAsType(source, R.id.level_ll, "field 'level_ll'", LinearLayout.class);
    target.unit_ll = Utils.findRequiredViewAsType(source, R.id.unit_ll, "field 'unit_ll'", LinearLayout.class);
    target.full_screen_ll = Utils.findRequiredViewAsType(source, R.id.full_screen_ll, "field 'full_screen_ll'", LinearLayout.class);
    target.alarm_ll = Utils.findRequiredViewAsType(source, R.id.alarm_ll, "field 'alarm_ll'", LinearLayout.class);
    target.alarm_im = Utils.findRequiredViewAsType(source, R.id.alarm_im, "field 'alarm_im'", ImageView.class);
    target.alarm_tv = Utils.findRequiredViewAsType(source, R.id.alarm_tv, "field 'alarm_tv'", TextView.class);
    // alarm_time_tv is the only clickable view in the alarm group; alarm_sw is bound without a
    // click listener here.
    view = Utils.findRequiredView(source, R.id.alarm_time_tv, "field 'alarm_time_tv' and method 'onViewClicked'");
    target.alarm_time_tv = Utils.castView(view, R.id.alarm_time_tv, "field 'alarm_time_tv'", TextView.class);
    alarmTimeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.alarm_state = Utils.findRequiredViewAsType(source, R.id.alarm_state, "field 'alarm_state'", TextView.class);
    target.alarm_sw = Utils.findRequiredViewAsType(source, R.id.alarm_sw, "field 'alarm_sw'", Switch.class);
    target.course_auto_ll = Utils.findRequiredViewAsType(source, R.id.course_auto_ll, "field 'course_auto_ll'", LinearLayout.class);
    target.course_auto_im = Utils.findRequiredViewAsType(source, R.id.course_auto_im, "field 'course_auto_im'", ImageView.class);
    target.course_auto_tv = Utils.findRequiredViewAsType(source, R.id.course_auto_tv, "field 'course_auto_tv'", TextView.class);
    // The four sec_ options each get their own listener, but all of them report to onViewClicked.
    view = Utils.findRequiredView(source, R.id.sec_5_tv, "field 'sec_5_tv' and method 'onViewClicked'");
    target.sec_5_tv = Utils.castView(view, R.id.sec_5_tv, "field 'sec_5_tv'", TextView.class);
    sec5TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sec_10_tv, "field 'sec_10_tv' and method 'onViewClicked'");
    target.sec_10_tv = Utils.castView(view, R.id.sec_10_tv, "field 'sec_10_tv'", TextView.class);
    sec10TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sec_15_tv, "field 'sec_15_tv' and method 'onViewClicked'");
    target.sec_15_tv = Utils.castView(view, R.id.sec_15_tv, "field 'sec_15_tv'", TextView.class);
    sec15TvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sec_close_tv, "field 'sec_close_tv' and method 'onViewClicked'");
    target.sec_close_tv = Utils.castView(view, R.id.sec_close_tv, "field 'sec_close_tv'", TextView.class);
    secCloseTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Any view missing from the layout makes the constructor throw, so a finished binding never
    // leaves one of these fields null.
    target.dynamic_group_ll = Utils.findRequiredViewAsType(source, R.id.dynamic_group_ll, "field 'dynamic_group_ll'", LinearLayout.class);
    target.dynamic_group_im = Utils.findRequiredViewAsType(source, R.id.dynamic_group_im, "field 'dynamic_group_im'", ImageView.class);
    target.dynamic_group_tv = Utils.findRequiredViewAsType(source, R.id.dynamic_group_tv, "field 'dynamic_group_tv'", TextView.class);
    target.dynamic_group_state = Utils.findRequiredViewAsType(source, R.id.dynamic_group_state, "field 'dynamic_group_state'", TextView.class);
    target.dynamic_group_sw = Utils.findRequiredViewAsType(source, R.id.dynamic_group_sw, "field 'dynamic_group_sw'", Switch.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and cleared first, so a second unbind hits the null check and
    // throws.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removes the activity's references to every bound widget.
    target.liveSw = null;
    target.unitSw = null;
    target.normalTv = null;
    target.hardTv = null;
    target.superHardTv = null;
    target.levelDescTv = null;
    target.activateBt = null;
    target.progressBarLl = null;
    target.progressBarTv = null;
    target.screen_state = null;
    target.full_screen_sw = null;
    target.live_im = null;
    target.live_tv = null;
    target.level_im = null;
    target.level_tv = null;
    target.unit_im = null;
    target.lmperial_unit_tv = null;
    target.full_screen_im = null;
    target.full_screen_tv = null;
    target.back_iv = null;
    target.live_ll = null;
    target.level_ll = null;
    target.unit_ll = null;
    target.full_screen_ll = null;
    target.alarm_ll = null;
    target.alarm_im = null;
    target.alarm_tv = null;
    target.alarm_time_tv = null;
    target.alarm_state = null;
    target.alarm_sw = null;
    target.course_auto_ll = null;
    target.course_auto_im = null;
    target.course_auto_tv = null;
    target.sec_5_tv = null;
    target.sec_10_tv = null;
    target.sec_15_tv = null;
    target.sec_close_tv = null;
    target.dynamic_group_ll = null;
    target.dynamic_group_im = null;
    target.dynamic_group_tv = null;
    target.dynamic_group_state = null;
    target.dynamic_group_sw = null;

    // Listeners are removed through the saved views because the activity fields are already null;
    // each saved view is nulled afterwards.
    normalTvView.setOnClickListener(null);
    normalTvView = null;
    hardTvView.setOnClickListener(null);
    hardTvView = null;
    superHardTvView.setOnClickListener(null);
    superHardTvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    alarmTimeTvView.setOnClickListener(null);
    alarmTimeTvView = null;
    sec5TvView.setOnClickListener(null);
    sec5TvView = null;
    sec10TvView.setOnClickListener(null);
    sec10TvView = null;
    sec15TvView.setOnClickListener(null);
    sec15TvView = null;
    secCloseTvView.setOnClickListener(null);
    secCloseTvView = null;
  }
}
