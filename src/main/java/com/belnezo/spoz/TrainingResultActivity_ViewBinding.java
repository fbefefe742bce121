/*
 * Connects the views of the training result screen to fields of TrainingResultActivity: rating
 * images, score and calorie texts, a line chart, a video view and a recommendation pager. The
 * constructor finds each one by id under a root view, checks its class and assigns it. It also
 * gives the share and back icons debounced listeners that call the activity's onViewClicked.
 * unbind may run once: it nulls every bound field, then removes both listeners through the views
 * saved in this object.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.db.chart.view.LineChartView;

public class TrainingResultActivity_ViewBinding implements Unbinder {
  private TrainingResultActivity target;

  /**
   * Click targets kept here so unbind can still remove their listeners after the matching activity
   * fields have been nulled.
   */
  private View shareIvView;
  private View backIvView;

  public TrainingResultActivity_ViewBinding(TrainingResultActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be in place.
    this(target, target.getWindow().getDecorView());
  }

  public TrainingResultActivity_ViewBinding(final TrainingResultActivity target, View source) {
    this.target = target;

    // Each typed lookup throws IllegalStateException naming the quoted field if the id is absent
    // or the view's class differs, so a layout change shows up at bind time.
    target.correctTv = Utils.findRequiredViewAsType(source, R.id.correct_tv, "field 'correctTv'", TextView.class);
    // The ids diff_rating1_iv to diff_rating5_iv bind in order to rating1Iv to rating5Iv.
    target.rating1Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating1_iv, "field 'rating1Iv'", ImageView.class);
    target.rating2Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating2_iv, "field 'rating2Iv'", ImageView.class);
    target.rating3Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating3_iv, "field 'rating3Iv'", ImageView.class);
    target.rating4Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating4_iv, "field 'rating4Iv'", ImageView.class);
    target.rating5Iv = Utils.findRequiredViewAsType(source, R.id.diff_rating5_iv, "field 'rating5Iv'", ImageView.class);
    target.photoIv = Utils.findRequiredViewAsType(source, R.id.photo_iv, "field 'photoIv'", ImageView.class);
    target.calTv = Utils.findRequiredViewAsType(source, R.id.cal_tv, "field 'calTv'", TextView.class);
    target.scoresTv = Utils.findRequiredViewAsType(source, R.id.scores_tv, "field 'scoresTv'", TextView.class);
    // The view at chart_view must be a LineChartView from the imported chart library, or binding
    // throws.
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart_view, "field 'chartView'", LineChartView.class);
    target.commentTv = Utils.findRequiredViewAsType(source, R.id.comment_tv, "field 'commentTv'", TextView.class);
    // Untyped lookup, so shareView may be any View but must still exist.
    target.shareView = Utils.findRequiredView(source, R.id.share_view, "field 'shareView'");
    target.nextVideoLl = Utils.findRequiredViewAsType(source, R.id.next_video_ll, "field 'nextVideoLl'", LinearLayout.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.next_iv = Utils.findRequiredViewAsType(source, R.id.next_iv, "field 'next_iv'", ImageView.class);
    target.resultSv = Utils.findRequiredViewAsType(source, R.id.result_sv, "field 'resultSv'", ScrollView.class);
    target.nextVideoTv = Utils.findRequiredViewAsType(source, R.id.next_video_tv, "field 'nextVideoTv'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.replayTv = Utils.findRequiredViewAsType(source, R.id.replay_tv, "field 'replayTv'", TextView.class);
    // share_iv and back_iv are each looked up once and then cast, so the field and the listener
    // refer to the same instance.
    View view = Utils.findRequiredView(source, R.id.share_iv, "field 'share_iv' and method 'onViewClicked'");
    target.share_iv = Utils.castView(view, R.id.share_iv, "field 'share_iv'", ImageView.class);
    shareIvView = view;
    // The debouncing listener lets a burst of taps reach onViewClicked once, and it passes the
    // tapped view so one method handles both icons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.view_tv = Utils.findRequiredViewAsType(source, R.id.view_tv, "field 'view_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.auto_recommend_ll = Utils.findRequiredViewAsType(source, R.id.auto_recommend_ll, "field 'auto_recommend_ll'", LinearLayout.class);
    target.view_recommend_pager = Utils.findRequiredViewAsType(source, R.id.view_recommend_pager, "field 'view_recommend_pager'", ViewPager.class);
    target.no_recommendation_data = Utils.findRequiredViewAsType(source, R.id.no_recommendation_data, "field 'no_recommendation_data'", TextView.class);
  }

  @Override
  public void unbind() {
    TrainingResultActivity target = this.target;
    // A second call throws, since the first call cleared target before resetting the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's fields are null, so code that runs after unbind must not touch
    // them.
    target.correctTv = null;
    target.rating1Iv = null;
    target.rating2Iv = null;
    target.rating3Iv = null;
    target.rating4Iv = null;
    target.rating5Iv = null;
    target.photoIv = null;
    target.calTv = null;
    target.scoresTv = null;
    target.chartView = null;
    target.commentTv = null;
    target.shareView = null;
    target.nextVideoLl = null;
    target.countdown_iv = null;
    target.next_iv = null;
    target.resultSv = null;
    target.nextVideoTv = null;
    target.videoView = null;
    target.replayTv = null;
    target.share_iv = null;
    target.view_tv = null;
    target.back_iv = null;
    target.auto_recommend_ll = null;
    target.view_recommend_pager = null;
    target.no_recommendation_data = null;

    // Removing the listeners drops the activity reference that each anonymous listener holds
    // through the captured target.
    shareIvView.setOnClickListener(null);
    shareIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}
