package com.alrenor.live.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.live.R;

import alvirix.widget.selector.SelectorText;

/**
 * Fills CourseHolder's bound fields from the item view, and clears them on unbind.
 */
public class CourseAdapter$CourseHolder_ViewBinding implements Unbinder {
  private CourseAdapter.CourseHolder target;

  @UiThread
  public CourseAdapter$CourseHolder_ViewBinding(CourseAdapter.CourseHolder target, View source) {
    this.target = target;

    target.imgSnapshoot = Utils.findRequiredViewAsType(source, R.id.img_snapshoot, "field 'imgSnapshoot'", ImageView.class);
    // rootView is looked up without a type check because it is only used as a View.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textTeacher = Utils.findRequiredViewAsType(source, R.id.text_teacher, "field 'textTeacher'", TextView.class);
    target.textGrade = Utils.findRequiredViewAsType(source, R.id.text_grade, "field 'textGrade'", TextView.class);
    target.textStart = Utils.findRequiredViewAsType(source, R.id.text_start, "field 'textStart'", TextView.class);
    // textLabel must be a SelectorText in item_course, or this lookup throws.
    target.textLabel = Utils.findRequiredViewAsType(source, R.id.text_label, "field 'textLabel'", SelectorText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseAdapter.CourseHolder target = this.target;
    // Calling unbind a second time throws. The target is dropped before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSnapshoot = null;
    target.rootView = null;
    target.textName = null;
    target.textTeacher = null;
    target.textGrade = null;
    target.textStart = null;
    target.textLabel = null;
  }
}
