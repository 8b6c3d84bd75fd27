package com.bravario.lafunder.kidspatternlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eftimoff.patternview.PatternView;

/**
 * Binds the pattern view and the wallpaper image of CreateChangePattern from the given root view;
 * each lookup throws if its id is missing or of another type.
 */
public class CreateChangePattern_ViewBinding implements Unbinder {
  private CreateChangePattern target;

  @UiThread
  public CreateChangePattern_ViewBinding(CreateChangePattern target, View source) {
    this.target = target;

    target.patternView = Utils.findRequiredViewAsType(source, R.id.haha, "field 'patternView'", PatternView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateChangePattern target = this.target;
    // A second unbind throws, so each binding is unbound once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes that check catch the next call.
    this.target = null;

    // Nulling the fields lets the views be collected while the activity object lives on.
    target.patternView = null;
    target.imageView = null;
  }
}
