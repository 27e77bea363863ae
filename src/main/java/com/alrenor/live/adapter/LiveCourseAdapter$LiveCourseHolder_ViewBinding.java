package com.alrenor.live.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.live.R;

import alvirix.widget.LabelView;

/**
 * Fills LiveCourseHolder's bound fields from the item view, and clears them again on unbind.
 */
public class LiveCourseAdapter$LiveCourseHolder_ViewBinding implements Unbinder {
  private LiveCourseAdapter.LiveCourseHolder target;

  @UiThread
  public LiveCourseAdapter$LiveCourseHolder_ViewBinding(LiveCourseAdapter.LiveCourseHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has another type, so item_live_course must
    // contain all nine views.
    target.imgSnapshoot = Utils.findRequiredViewAsType(source, R.id.img_snapshoot, "field 'imgSnapshoot'", ImageView.class);
    target.imgPhoto = Utils.findRequiredViewAsType(source, R.id.img_photo, "field 'imgPhoto'", ImageView.class);
    target.textSubject = Utils.findRequiredViewAsType(source, R.id.text_subject, "field 'textSubject'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textTeacher = Utils.findRequiredViewAsType(source, R.id.text_teacher, "field 'textTeacher'", TextView.class);
    target.textGrade = Utils.findRequiredViewAsType(source, R.id.text_grade, "field 'textGrade'", TextView.class);
    target.textPeriod = Utils.findRequiredViewAsType(source, R.id.text_period, "field 'textPeriod'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    // labelView must be a LabelView in the layout for this cast to succeed.
    target.labelView = Utils.findRequiredViewAsType(source, R.id.labelView, "field 'labelView'", LabelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveCourseAdapter.LiveCourseHolder target = this.target;
    // Calling unbind a second time throws. The target is dropped before its fields are nulled,
    // which releases the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSnapshoot = null;
    target.imgPhoto = null;
    target.textSubject = null;
    target.textName = null;
    target.textTeacher = null;
    target.textGrade = null;
    target.textPeriod = null;
    target.textPrice = null;
    target.labelView = null;
  }
}
