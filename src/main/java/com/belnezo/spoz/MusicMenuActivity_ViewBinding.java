/*
 * Fills MusicMenuActivity's view fields by looking up each id in a source view, and clears them
 * again on unbind. A missing id or a view of the wrong type makes the lookup throw.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MusicMenuActivity_ViewBinding implements Unbinder {
  private MusicMenuActivity target;

  /**
   * Uses the window's decor view as the source, so the activity's content view must be set first.
   */
  public MusicMenuActivity_ViewBinding(MusicMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MusicMenuActivity_ViewBinding(MusicMenuActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // absent or the view has another type, so the first missing view stops the binding.
    target.menuIv = Utils.findRequiredViewAsType(source, R.id.menu_iv, "field 'menuIv'", ImageView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.last = Utils.findRequiredViewAsType(source, R.id.last, "field 'last'", ImageView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", ImageView.class);
    target.refreshLl = Utils.findRequiredViewAsType(source, R.id.refresh_ll, "field 'refreshLl'", LinearLayout.class);
    target.progressBarLl = Utils.findRequiredViewAsType(source, R.id.progressBar_ll, "field 'progressBarLl'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarTv = Utils.findRequiredViewAsType(source, R.id.progressBar_tv, "field 'progressBarTv'", TextView.class);
    target.progressSchedule = Utils.findRequiredViewAsType(source, R.id.progressSchedule, "field 'progressSchedule'", TextView.class);
    target.menuExit = Utils.findRequiredViewAsType(source, R.id.menu_exit, "field 'menuExit'", TextView.class);
  }

  @Override
  public void unbind() {
    MusicMenuActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first marks the binding as cleared before the fields are set to null.
    this.target = null;

    target.menuIv = null;
    target.drawerLayout = null;
    target.mViewPager = null;
    target.last = null;
    target.next = null;
    target.refreshLl = null;
    target.progressBarLl = null;
    target.progressBar = null;
    target.progressBarTv = null;
    target.progressSchedule = null;
    target.menuExit = null;
  }
}
