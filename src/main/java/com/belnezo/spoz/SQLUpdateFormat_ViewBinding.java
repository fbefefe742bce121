/*
 * ButterKnife binding that finds the bg_msg TextView in the activity's decor view, or in a given
 * root, and stores it in SQLUpdateFormat, throwing if it is missing; unbind clears it and throws
 * if called a second time.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SQLUpdateFormat_ViewBinding implements Unbinder {
  private SQLUpdateFormat target;

  public SQLUpdateFormat_ViewBinding(SQLUpdateFormat target) {
    this(target, target.getWindow().getDecorView());
  }

  public SQLUpdateFormat_ViewBinding(SQLUpdateFormat target, View source) {
    this.target = target;

    target.bg_msg = Utils.findRequiredViewAsType(source, R.id.bg_msg, "field 'bg_msg'", TextView.class);
  }

  @Override
  public void unbind() {
    SQLUpdateFormat target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg_msg = null;
  }
}
