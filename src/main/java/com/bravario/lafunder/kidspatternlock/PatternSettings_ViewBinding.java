/*
 * Binds six TextView fields of a PatternSettings object to views looked up by id in a given view
 * tree, and clears them again. The constructor fills every field; unbind drops the held target
 * first and then nulls the fields, so a second unbind throws.
 */
package com.bravario.lafunder.kidspatternlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PatternSettings_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null here means the bindings were already cleared.
   */
  private PatternSettings target;

  @UiThread
  public PatternSettings_ViewBinding(PatternSettings target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field name in the message, if the id is missing from the
    // source tree or the view is not a TextView.
    target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", TextView.class);
    target.dot = Utils.findRequiredViewAsType(source, R.id.dot, "field 'dot'", TextView.class);
    target.pat = Utils.findRequiredViewAsType(source, R.id.pat, "field 'pat'", TextView.class);
    target.color = Utils.findRequiredViewAsType(source, R.id.color, "field 'color'", TextView.class);
    target.pic = Utils.findRequiredViewAsType(source, R.id.pic, "field 'pic'", TextView.class);
    target.clear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clear'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatternSettings target = this.target;
    // Guards against a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circle = null;
    target.dot = null;
    target.pat = null;
    target.color = null;
    target.pic = null;
    target.clear = null;
  }
}
