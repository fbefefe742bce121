/*
 * Binds the views of a streaming training layout onto fields of a TrainingStreamingActivity and
 * sends clicks on four views (pause, exit, play and a test target) to its one onViewClicked
 * method. The constructor looks each view up once under a source view, checking both presence and
 * widget type. The four clickable views are also held in this binding, so unbind can detach their
 * listeners after the target's fields are nulled. Groups p4 down to p1 each bind the same five
 * widgets: a RelativeLayout, two TextViews and two ImageViews.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnezo.spoz.view.StreamingPlayerView;

public class TrainingStreamingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is caught and rejected.
   */
  private TrainingStreamingActivity target;

  /**
   * This field and the three after it hold the clickable views so unbind can clear their
   * listeners. viewTestClick is the only one with no matching field on the target.
   */
  private View viewPauseIv;

  private View viewExitTv;

  private View viewPlayTv;

  private View viewTestClick;

  /**
   * The decor view is the search root, so setContentView must have run first or every required
   * lookup throws.
   */
  public TrainingStreamingActivity_ViewBinding(TrainingStreamingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrainingStreamingActivity_ViewBinding(final TrainingStreamingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws IllegalStateException whose message names
    // the quoted field, so binding halts at the first bad entry.
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.countdownTv = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'countdownTv'", TextView.class);
    // Each of the four groups binds its five widgets in the same order. Adding a group means
    // adding its ids to the layout as well as five matching nulls in unbind.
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
    // Fetched as a plain View first so the same reference can be cast into pauseIv and kept in
    // viewPauseIv.
    view = Utils.findRequiredView(source, R.id.pause_iv, "field 'pauseIv' and method 'onViewClicked'");
    target.pauseIv = Utils.castView(view, R.id.pause_iv, "field 'pauseIv'", ImageView.class);
    viewPauseIv = view;
    // Every clickable view gets its own debouncing listener, yet all forward to onViewClicked with
    // the tapped view, which the handler must use to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.pauseFrameLl = Utils.findRequiredViewAsType(source, R.id.pause_frame_ll, "field 'pauseFrameLl'", LinearLayout.class);
    target.finishTv = Utils.findRequiredViewAsType(source, R.id.finish_tv, "field 'finishTv'", TextView.class);
    target.finishFrameRl = Utils.findRequiredViewAsType(source, R.id.finish_frame_rl, "field 'finishFrameRl'", RelativeLayout.class);
    // Field names differ from ids here: webCamLl comes from webCamLinearLayout and frameLayout
    // from webCamSurface. Renaming either side means keeping this mapping in step.
    target.webCamLl = Utils.findRequiredViewAsType(source, R.id.webCamLinearLayout, "field 'webCamLl'", LinearLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.webCamSurface, "field 'frameLayout'", FrameLayout.class);
    target.transparentRl = Utils.findRequiredViewAsType(source, R.id.transparent_rl, "field 'transparentRl'", RelativeLayout.class);
    target.effectWord = Utils.findRequiredViewAsType(source, R.id.effectWord, "field 'effectWord'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.exit_tv, "field 'exit_tv' and method 'onViewClicked'");
    target.exit_tv = Utils.castView(view, R.id.exit_tv, "field 'exit_tv'", TextView.class);
    viewExitTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_tv, "field 'play_tv' and method 'onViewClicked'");
    target.play_tv = Utils.castView(view, R.id.play_tv, "field 'play_tv'", TextView.class);
    viewPlayTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.error_l = Utils.findRequiredViewAsType(source, R.id.error_l, "field 'error_l'", LinearLayout.class);
    target.buffering_ll = Utils.findRequiredViewAsType(source, R.id.buffering_ll, "field 'buffering_ll'", LinearLayout.class);
    // The type check requires the element under this id to be a StreamingPlayerView or a subclass
    // of it.
    target.streamingPlayer = Utils.findRequiredViewAsType(source, R.id.streamingPlayer, "field 'streamingPlayer'", StreamingPlayerView.class);
    // Bound only for its click, with no target field, so viewTestClick is the sole reference to
    // it.
    view = Utils.findRequiredView(source, R.id.test_click, "method 'onViewClicked'");
    viewTestClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy is taken and the field nulled before any clearing, so a second call throws
    // rather than repeating the work.
    TrainingStreamingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field lets the layout be released while the activity object itself may
    // still be reachable.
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
    target.exit_tv = null;
    target.play_tv = null;
    target.error_l = null;
    target.buffering_ll = null;
    target.streamingPlayer = null;

    // Listeners are removed through the retained views, since the target fields that also pointed
    // to three of them are already null.
    viewPauseIv.setOnClickListener(null);
    viewPauseIv = null;
    viewExitTv.setOnClickListener(null);
    viewExitTv = null;
    viewPlayTv.setOnClickListener(null);
    viewPlayTv = null;
    // The listener-only view needs detaching too, or its listener would keep referencing the
    // target.
    viewTestClick.setOnClickListener(null);
    viewTestClick = null;
  }
}
