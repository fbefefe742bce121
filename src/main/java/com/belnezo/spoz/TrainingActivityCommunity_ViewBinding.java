/*
 * Wires TrainingActivityCommunity to its layout: each annotated field is set to the view found by
 * id under a source view, and five views send clicks to target.onViewClicked through debouncing
 * listeners. The one-argument constructor searches the window's decor view, so it must run after
 * the activity's content view is set. unbind nulls every field, detaches the five listeners and
 * may be called only once.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingActivityCommunity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as cleared.
   */
  private TrainingActivityCommunity target;

  /**
   * The clickable views are kept only so that unbind can detach their listeners.
   */
  private View pauseIvView;

  private View exitTvView;

  private View playTvView;

  private View testClickView;

  private View errorTvView;

  public TrainingActivityCommunity_ViewBinding(TrainingActivityCommunity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrainingActivityCommunity_ViewBinding(final TrainingActivityCommunity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception using the quoted description when the id is
    // missing or the view has another type.
    target.pauseFrameLl = Utils.findRequiredViewAsType(source, R.id.pause_frame_ll, "field 'pauseFrameLl'", LinearLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.result_layout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'result_layout'", LinearLayout.class);
    target.musicTv = Utils.findRequiredViewAsType(source, R.id.music_tv, "field 'musicTv'", TextView.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.countdownTv = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'countdownTv'", TextView.class);
    // pause_iv is both stored in a field and made clickable, so the description names the field
    // and the method for error reports.
    view = Utils.findRequiredView(source, R.id.pause_iv, "field 'pauseIv' and method 'onViewClicked'");
    target.pauseIv = Utils.castView(view, R.id.pause_iv, "field 'pauseIv'", ImageView.class);
    pauseIvView = view;
    // The debouncing base class filters rapid repeat clicks before doClick forwards the tapped
    // view, so onViewClicked must tell the views apart by their ids.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.finishTv = Utils.findRequiredViewAsType(source, R.id.finish_tv, "field 'finishTv'", TextView.class);
    target.finishFrameRl = Utils.findRequiredViewAsType(source, R.id.finish_frame_rl, "field 'finishFrameRl'", RelativeLayout.class);
    // The layout must use TrainingActivityCommunityView at the rankingView id, or the typed lookup
    // fails.
    target.rankingView = Utils.findRequiredViewAsType(source, R.id.rankingView, "field 'rankingView'", TrainingActivityCommunityView.class);
    target.UploadL = Utils.findRequiredViewAsType(source, R.id.upload_ll, "field 'UploadL'", LinearLayout.class);
    target.progress_tv = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'progress_tv'", TextView.class);
    target.progress_p = Utils.findRequiredViewAsType(source, R.id.progress_p, "field 'progress_p'", ProgressBar.class);
    target.error_l = Utils.findRequiredViewAsType(source, R.id.error_l, "field 'error_l'", LinearLayout.class);
    // exit_tv, play_tv, test_click and error_tv are click targets only and have no field on the
    // activity.
    view = Utils.findRequiredView(source, R.id.exit_tv, "method 'onViewClicked'");
    exitTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_tv, "method 'onViewClicked'");
    playTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.test_click, "method 'onViewClicked'");
    testClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.error_tv, "method 'onViewClicked'");
    errorTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the target usable after the field is cleared; a second unbind throws
    // instead of doing nothing.
    TrainingActivityCommunity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pauseFrameLl = null;
    target.videoView = null;
    target.result_layout = null;
    target.musicTv = null;
    target.countdown_iv = null;
    target.countdownTv = null;
    target.pauseIv = null;
    target.finishTv = null;
    target.finishFrameRl = null;
    target.rankingView = null;
    target.UploadL = null;
    target.progress_tv = null;
    target.progress_p = null;
    target.error_l = null;

    // Clearing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer keep it reachable.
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
