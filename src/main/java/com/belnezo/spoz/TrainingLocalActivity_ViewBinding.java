/*
 * Connects the views of the local training screen to fields of TrainingLocalActivity and sends
 * taps on five of them to its onViewClicked method. The constructor finds each view by id under a
 * root view, checks its class and stores it on the activity. In the same pass it attaches
 * debounced click listeners and keeps the clickable views in this object's own fields. unbind
 * reverses this and may run only once: it nulls every activity field, then detaches the listeners
 * through the saved views. Binding must finish before the activity reads any bound field, and no
 * field may be used after unbind.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingLocalActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set by the constructor and cleared by unbind, and a null here is how a
   * second unbind is caught.
   */
  private TrainingLocalActivity target;

  /**
   * Views that carry a click listener, saved here rather than read back from the activity, because
   * unbind nulls the activity fields first and test_click and error_tv have no activity field at
   * all.
   */
  private View pauseIvView;
  private View exitTvView;
  private View playTvView;
  private View testClickView;
  private View errorTvView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set, or
   * every required lookup fails and throws.
   */
  public TrainingLocalActivity_ViewBinding(TrainingLocalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrainingLocalActivity_ViewBinding(final TrainingLocalActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws IllegalStateException naming the quoted field when
    // the id is absent under source or the view is not of the given class, so a layout that drops
    // or retypes any of these views fails at bind time instead of later with a null.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.countdownTv = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'countdownTv'", TextView.class);
    // The four player panels p4 down to p1 each bind the same five views: a RelativeLayout
    // container, a calorie and a score TextView, and two ImageViews.
    target.p4training_rl = Utils.findRequiredViewAsType(source, R.id.p4training_rl, "field 'p4training_rl'", RelativeLayout.class);
    target.p4cal_tv = Utils.findRequiredViewAsType(source, R.id.p4cal_tv, "field 'p4cal_tv'", TextView.class);
    target.p4score_tv = Utils.findRequiredViewAsType(source, R.id.p4score_tv, "field 'p4score_tv'", TextView.class);
    target.p4score_iv = Utils.findRequiredViewAsType(source, R.id.p4score_iv, "field 'p4score_iv'", ImageView.class);
    target.p4black_iv = Utils.findRequiredViewAsType(source, R.id.p4black_iv, "field 'p4black_iv'", ImageView.class);
    target.p3training_rl = Utils.findRequiredViewAsType(source, R.id.p3training_rl, "field 'p3training_rl'", RelativeLayout.class);
    target.p3cal_tv = Utils.findRequiredViewAsType(source, R.id.p3cal_tv, "field 'p3cal_tv'", TextView.class);
    target.p3score_tv = Utils.findRequiredViewAsType(source, R.id.p3score_tv, "field 'p3score_tv'", TextView.class);
    target.p3score_iv = Utils.findRequiredViewAsType(source, R.id.p3score_iv, "field 'p3score_iv'", ImageView.class);
    target.p3black_iv = Utils.findRequiredViewAsType(source, R.id.p3black_iv, "field 'p3black_iv'", ImageView.class);
    target.p2training_rl = Utils.findRequiredViewAsType(source, R.id.p2training_rl, "field 'p2training_rl'", RelativeLayout.class);
    target.p2cal_tv = Utils.findRequiredViewAsType(source, R.id.p2cal_tv, "field 'p2cal_tv'", TextView.class);
    target.p2score_tv = Utils.findRequiredViewAsType(source, R.id.p2score_tv, "field 'p2score_tv'", TextView.class);
    target.p2score_iv = Utils.findRequiredViewAsType(source, R.id.p2score_iv, "field 'p2score_iv'", ImageView.class);
    target.p2black_iv = Utils.findRequiredViewAsType(source, R.id.p2black_iv, "field 'p2black_iv'", ImageView.class);
    target.p1training_rl = Utils.findRequiredViewAsType(source, R.id.p1training_rl, "field 'p1training_rl'", RelativeLayout.class);
    target.p1cal_tv = Utils.findRequiredViewAsType(source, R.id.p1cal_tv, "field 'p1cal_tv'", TextView.class);
    target.p1score_tv = Utils.findRequiredViewAsType(source, R.id.p1score_tv, "field 'p1score_tv'", TextView.class);
    target.p1score_iv = Utils.findRequiredViewAsType(source, R.id.p1score_iv, "field 'p1score_iv'", ImageView.class);
    target.p1black_iv = Utils.findRequiredViewAsType(source, R.id.p1black_iv, "field 'p1black_iv'", ImageView.class);
    target.trainingStatusIv = Utils.findRequiredViewAsType(source, R.id.training_status_iv, "field 'trainingStatusIv'", ImageView.class);
    target.statusCircleIv = Utils.findRequiredViewAsType(source, R.id.status_circle_iv, "field 'statusCircleIv'", ImageView.class);
    target.musicTv = Utils.findRequiredViewAsType(source, R.id.music_tv, "field 'musicTv'", TextView.class);
    // A view that is both a field and a click target is looked up once and then cast, so the field
    // and the listener belong to the same instance.
    View view = Utils.findRequiredView(source, R.id.pause_iv, "field 'pauseIv' and method 'onViewClicked'");
    target.pauseIv = Utils.castView(view, R.id.pause_iv, "field 'pauseIv'", ImageView.class);
    pauseIvView = view;
    // The debouncing listener drops further taps until the main thread re-enables clicks, so a
    // quick double tap reaches onViewClicked once; it also captures target, which keeps the
    // activity reachable from the view until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through, so this one activity method serves all five
        // listeners.
        target.onViewClicked(p0);
      }
    });
    target.pauseFrameLl = Utils.findRequiredViewAsType(source, R.id.pause_frame_ll, "field 'pauseFrameLl'", LinearLayout.class);
    target.finishTv = Utils.findRequiredViewAsType(source, R.id.finish_tv, "field 'finishTv'", TextView.class);
    target.finishFrameRl = Utils.findRequiredViewAsType(source, R.id.finish_frame_rl, "field 'finishFrameRl'", RelativeLayout.class);
    target.webCamLl = Utils.findRequiredViewAsType(source, R.id.webCamLinearLayout, "field 'webCamLl'", LinearLayout.class);
    // The field frameLayout is bound from the webCamSurface id, and the view at that id must be a
    // FrameLayout or binding throws.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.webCamSurface, "field 'frameLayout'", FrameLayout.class);
    target.transparentRl = Utils.findRequiredViewAsType(source, R.id.transparent_rl, "field 'transparentRl'", RelativeLayout.class);
    target.effectWord = Utils.findRequiredViewAsType(source, R.id.effectWord, "field 'effectWord'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.exit_tv, "field 'exitTv' and method 'onViewClicked'");
    target.exitTv = Utils.castView(view, R.id.exit_tv, "field 'exitTv'", TextView.class);
    exitTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_tv, "field 'playTv' and method 'onViewClicked'");
    target.playTv = Utils.castView(view, R.id.play_tv, "field 'playTv'", TextView.class);
    playTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.error_l = Utils.findRequiredViewAsType(source, R.id.error_l, "field 'error_l'", LinearLayout.class);
    target.progress_tv = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'progress_tv'", TextView.class);
    target.progress_p = Utils.findRequiredViewAsType(source, R.id.progress_p, "field 'progress_p'", ProgressBar.class);
    // test_click and error_tv get only a listener; the activity holds no field for them, so the
    // saved views here are the only handles unbind has.
    view = Utils.findRequiredView(source, R.id.test_click, "method 'onViewClicked'");
    testClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.error_tv, "method 'onViewClicked'");
    errorTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TrainingLocalActivity target = this.target;
    // A second call finds target already null and throws, so unbind must run exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so any later call hits the check above.
    this.target = null;

    // Nulling the fields lets the views go with the window even if the activity object stays
    // alive; any use of them afterwards throws NullPointerException.
    target.videoView = null;
    target.countdown_iv = null;
    target.countdownTv = null;
    target.p4training_rl = null;
    target.p4cal_tv = null;
    target.p4score_tv = null;
    target.p4score_iv = null;
    target.p4black_iv = null;
    target.p3training_rl = null;
    target.p3cal_tv = null;
    target.p3score_tv = null;
    target.p3score_iv = null;
    target.p3black_iv = null;
    target.p2training_rl = null;
    target.p2cal_tv = null;
    target.p2score_tv = null;
    target.p2score_iv = null;
    target.p2black_iv = null;
    target.p1training_rl = null;
    target.p1cal_tv = null;
    target.p1score_tv = null;
    target.p1score_iv = null;
    target.p1black_iv = null;
    target.trainingStatusIv = null;
    target.statusCircleIv = null;
    target.musicTv = null;
    target.pauseIv = null;
    target.pauseFrameLl = null;
    target.finishTv = null;
    target.finishFrameRl = null;
    target.webCamLl = null;
    target.frameLayout = null;
    target.transparentRl = null;
    target.effectWord = null;
    target.exitTv = null;
    target.playTv = null;
    target.error_l = null;
    target.progress_tv = null;
    target.progress_p = null;

    // Removing each listener drops the reference to the activity that every anonymous listener
    // holds through the captured target.
    pauseIvView.setOnClickListener(null);
    pauseIvView = null;
    exitTvView.setOnClickListener(null);
    exitTvView = null;
    playTvView.setOnClickListener(null);
    playTvView = null;
    testClickView.setOnClickListener(null);
    testClickView = null;
    errorTvView.setOnClickListener(null);
    errorTvView = null;
  }
}
