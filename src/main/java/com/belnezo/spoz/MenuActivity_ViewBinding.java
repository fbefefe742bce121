/*
 * Connects the eleven views MenuActivity uses, including the drawer, the pager and its previous
 * and next arrows, the refresh and progress areas and the exit entry, to the activity's fields,
 * and clears them on unbind. Lookups search the given source view, and each one must find a view
 * of the declared type or binding fails. Unbind clears the target reference first and may be
 * called only once.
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

public class MenuActivity_ViewBinding implements Unbinder {
    private MenuActivity target;

    public MenuActivity_ViewBinding(MenuActivity target) {
        // The window's decor view is searched, so the whole window content is covered. The content
        // view must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public MenuActivity_ViewBinding(MenuActivity target, View source) {
        this.target = target;

        // A missing id or a view of another type throws, with the quoted field name in the error.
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
        target.menu_exit = Utils.findRequiredViewAsType(source, R.id.menu_exit, "field 'menu_exit'", TextView.class);
    }

    @Override
    public void unbind() {
        MenuActivity target = this.target;
        // A repeated unbind fails here instead of nulling fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the activity's references to the views. Using any of them
        // after unbind sees null.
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
        target.menu_exit = null;
    }
}
