/*
 * Looks up the full-screen video view in the activity's layout and stores it in its field. unbind
 * clears that field once. Both constructors fail fast if the id is missing from the layout or is
 * not a FullVideoView.
 */
package com.belnezo.spoz;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FullVideoViewActivity_ViewBinding implements Unbinder {
  private FullVideoViewActivity target;

  public FullVideoViewActivity_ViewBinding(FullVideoViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FullVideoViewActivity_ViewBinding(FullVideoViewActivity target, View source) {
    this.target = target;

    target.fullVideoView = Utils.findRequiredViewAsType(source, R.id.full_video_view, "field 'fullVideoView'", FullVideoView.class);
  }

  @Override
  public void unbind() {
    FullVideoViewActivity target = this.target;
    // Calling unbind a second time throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullVideoView = null;
  }
}
