/*
 * Binds the views of a training-result layout onto fields of a TrainingResultPK and sends clicks
 * on the share and back images to its onViewClicked method. The constructor looks up each view by
 * resource id under a source view, checks it against its expected widget type and installs
 * debouncing click listeners. unbind later nulls those same fields and detaches the listeners. The
 * binding keeps the target and both clickable views as its own state, so it must be built after
 * the layout exists and unbound at most once.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingResultPK_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind, where a null value marks the bindings as already cleared.
   */
  private TrainingResultPK target;

  /**
   * Kept apart from target.share_iv so unbind can still remove the listener after the target's
   * fields are nulled; viewBackIv plays the same role for the back image.
   */
  private View viewShareIv;

  private View viewBackIv;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set, or
   * the required lookups below find nothing and throw.
   */
  public TrainingResultPK_ViewBinding(TrainingResultPK target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrainingResultPK_ViewBinding(final TrainingResultPK target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, naming the quoted field in its message,
    // when the id is absent under source or the view is not of the given class. Binding stops at
    // the first mismatch and leaves later fields unset.
    target.resultSv = Utils.findRequiredViewAsType(source, R.id.result_sv, "field 'resultSv'", ScrollView.class);
    target.next_iv = Utils.findRequiredViewAsType(source, R.id.next_iv, "field 'next_iv'", ImageView.class);
    target.block_top1 = Utils.findRequiredViewAsType(source, R.id.block_top1, "field 'block_top1'", LinearLayout.class);
    target.textViewsScoreOne = Utils.findRequiredViewAsType(source, R.id.textViewsScoreOne, "field 'textViewsScoreOne'", TextView.class);
    target.smallpeople1 = Utils.findRequiredViewAsType(source, R.id.smallpeople1, "field 'smallpeople1'", ImageView.class);
    target.p1_text = Utils.findRequiredViewAsType(source, R.id.p1_text, "field 'p1_text'", TextView.class);
    target.block_top2 = Utils.findRequiredViewAsType(source, R.id.block_top2, "field 'block_top2'", LinearLayout.class);
    target.textViewsScoreTwo = Utils.findRequiredViewAsType(source, R.id.textViewsScoreTwo, "field 'textViewsScoreTwo'", TextView.class);
    target.smallpeople2 = Utils.findRequiredViewAsType(source, R.id.smallpeople2, "field 'smallpeople2'", ImageView.class);
    target.p2_text = Utils.findRequiredViewAsType(source, R.id.p2_text, "field 'p2_text'", TextView.class);
    target.block_top3 = Utils.findRequiredViewAsType(source, R.id.block_top3, "field 'block_top3'", LinearLayout.class);
    target.textViewsScoreThree = Utils.findRequiredViewAsType(source, R.id.textViewsScoreThree, "field 'textViewsScoreThree'", TextView.class);
    target.smallpeople3 = Utils.findRequiredViewAsType(source, R.id.smallpeople3, "field 'smallpeople3'", ImageView.class);
    target.p3_text = Utils.findRequiredViewAsType(source, R.id.p3_text, "field 'p3_text'", TextView.class);
    target.block_top4 = Utils.findRequiredViewAsType(source, R.id.block_top4, "field 'block_top4'", LinearLayout.class);
    target.textViewsScoreFore = Utils.findRequiredViewAsType(source, R.id.textViewsScoreFore, "field 'textViewsScoreFore'", TextView.class);
    target.smallpeople4 = Utils.findRequiredViewAsType(source, R.id.smallpeople4, "field 'smallpeople4'", ImageView.class);
    target.p4_text = Utils.findRequiredViewAsType(source, R.id.p4_text, "field 'p4_text'", TextView.class);
    target.nextVideoLl = Utils.findRequiredViewAsType(source, R.id.next_video_ll, "field 'nextVideoLl'", LinearLayout.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.nextVideoTv = Utils.findRequiredViewAsType(source, R.id.next_video_tv, "field 'nextVideoTv'", TextView.class);
    // A view that is both a field and a click target is found once as a plain View, then cast, so
    // one reference serves the field and later listener removal.
    view = Utils.findRequiredView(source, R.id.share_iv, "field 'share_iv' and method 'onViewClicked'");
    target.share_iv = Utils.castView(view, R.id.share_iv, "field 'share_iv'", ImageView.class);
    viewShareIv = view;
    // Repeat taps arriving together are dropped by the debouncing listener, and the tapped view is
    // passed on so one onViewClicked can tell share from back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.replayTv = Utils.findRequiredViewAsType(source, R.id.replay_tv, "field 'replayTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    viewBackIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Found without a type check, so any View class under this id is accepted.
    target.shareView = Utils.findRequiredView(source, R.id.share_view, "field 'shareView'");
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.commentTv = Utils.findRequiredViewAsType(source, R.id.comment_tv, "field 'commentTv'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling the field first makes a second call see null and throw
    // instead of clearing twice.
    TrainingResultPK target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resultSv = null;
    target.next_iv = null;
    target.block_top1 = null;
    target.textViewsScoreOne = null;
    target.smallpeople1 = null;
    target.p1_text = null;
    target.block_top2 = null;
    target.textViewsScoreTwo = null;
    target.smallpeople2 = null;
    target.p2_text = null;
    target.block_top3 = null;
    target.textViewsScoreThree = null;
    target.smallpeople3 = null;
    target.p3_text = null;
    target.block_top4 = null;
    target.textViewsScoreFore = null;
    target.smallpeople4 = null;
    target.p4_text = null;
    target.nextVideoLl = null;
    target.countdown_iv = null;
    target.nextVideoTv = null;
    target.share_iv = null;
    target.replayTv = null;
    target.back_iv = null;
    target.shareView = null;
    target.videoView = null;
    target.commentTv = null;

    // Detached through the retained views because the target fields were nulled above; this also
    // drops the anonymous listeners' hold on the target.
    viewShareIv.setOnClickListener(null);
    viewShareIv = null;
    viewBackIv.setOnClickListener(null);
    viewBackIv = null;
  }
}
