/*
 * Connects the views of the community training result screen to fields of
 * TrainingResultActivityCommunity and sends taps on the share and back icons to its onViewClicked
 * method. The constructor finds each view by id under a root, checks its class and assigns it.
 * unbind, allowed once, nulls those fields and removes both listeners through the views saved
 * here.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingResultActivityCommunity_ViewBinding implements Unbinder {
  private TrainingResultActivityCommunity target;

  /**
   * Saved click targets; back_iv has no activity field, so backIvView is the only handle unbind
   * has to detach its listener.
   */
  private View shareIvView;
  private View backIvView;

  public TrainingResultActivityCommunity_ViewBinding(TrainingResultActivityCommunity target) {
    // Searches from the window's decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public TrainingResultActivityCommunity_ViewBinding(final TrainingResultActivityCommunity target, View source) {
    this.target = target;

    // shareView uses the untyped lookup and stays a plain View; the typed lookups below throw
    // IllegalStateException naming the quoted field when the id is missing or the view has another
    // class.
    target.shareView = Utils.findRequiredView(source, R.id.share_view, "field 'shareView'");
    target.replayTv = Utils.findRequiredViewAsType(source, R.id.replay_tv, "field 'replayTv'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.share_iv, "field 'share_iv' and method 'onViewClicked'");
    target.share_iv = Utils.castView(view, R.id.share_iv, "field 'share_iv'", ImageView.class);
    shareIvView = view;
    // The debouncing listener ignores repeat taps until the main thread re-enables clicks, and it
    // captures target, which ties the view to the activity until unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through, so one activity method tells the share and back icons
        // apart.
        target.onViewClicked(p0);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.txtREngineer = Utils.findRequiredViewAsType(source, R.id.txtREngineer, "field 'txtREngineer'", TextView.class);
    target.nextVideoLl = Utils.findRequiredViewAsType(source, R.id.next_video_ll, "field 'nextVideoLl'", LinearLayout.class);
    target.next_iv = Utils.findRequiredViewAsType(source, R.id.next_iv, "field 'next_iv'", ImageView.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.nextVideoTv = Utils.findRequiredViewAsType(source, R.id.next_video_tv, "field 'nextVideoTv'", TextView.class);
    target.RightPage = Utils.findRequiredViewAsType(source, R.id.RightPage, "field 'RightPage'", LinearLayout.class);
    target.LeftPage = Utils.findRequiredViewAsType(source, R.id.LeftPage, "field 'LeftPage'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onViewClicked'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TrainingResultActivityCommunity target = this.target;
    // Throws on a second call, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareView = null;
    target.replayTv = null;
    target.share_iv = null;
    target.mViewPager = null;
    target.txtREngineer = null;
    target.nextVideoLl = null;
    target.next_iv = null;
    target.countdown_iv = null;
    target.nextVideoTv = null;
    target.RightPage = null;
    target.LeftPage = null;

    // Detaching the listeners releases the activity reference that each anonymous listener holds
    // through the captured target.
    shareIvView.setOnClickListener(null);
    shareIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}
