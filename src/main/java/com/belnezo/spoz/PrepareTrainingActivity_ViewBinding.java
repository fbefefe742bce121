/*
 * Connects PrepareTrainingActivity's annotated fields to views found under a root view and sends
 * back_iv clicks, through a debouncing listener, to onViewClicked; unbind undoes this and may run
 * only once.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnezo.spoz.view.CustomImageFrameView;

public class PrepareTrainingActivity_ViewBinding implements Unbinder {
  private PrepareTrainingActivity target;

  private View view2131230813;

  public PrepareTrainingActivity_ViewBinding(PrepareTrainingActivity target) {
    // Given only an activity, views are looked up under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PrepareTrainingActivity_ViewBinding(final PrepareTrainingActivity target, View source) {
    this.target = target;

    View view;
    target.thumbIv = Utils.findRequiredViewAsType(source, R.id.thumb_iv, "field 'thumbIv'", ImageView.class);
    target.imageFrame = Utils.findRequiredViewAsType(source, R.id.image_frame, "field 'imageFrame'", CustomImageFrameView.class);
    target.countdownTv = Utils.findRequiredViewAsType(source, R.id.countdown_tv, "field 'countdownTv'", TextView.class);
    // Required lookups throw if the layout lacks the id; back_iv is also kept in view2131230813 so
    // unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    view2131230813 = view;
    // The debouncing listener ignores further clicks until a posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PrepareTrainingActivity target = this.target;
    // A second unbind throws because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbIv = null;
    target.imageFrame = null;
    target.countdownTv = null;
    target.back_iv = null;

    view2131230813.setOnClickListener(null);
    view2131230813 = null;
  }
}
