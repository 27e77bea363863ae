package com.alrenor.live.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrenor.live.R;

/**
 * Fills CollectHolder's bound fields from the item view, and clears them again on unbind.
 */
public class CollectAdapter$CollectHolder_ViewBinding implements Unbinder {
  private CollectAdapter.CollectHolder target;

  @UiThread
  public CollectAdapter$CollectHolder_ViewBinding(CollectAdapter.CollectHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the item view or has another type, so
    // item_collect must contain all six views.
    target.imgSnapshoot = Utils.findRequiredViewAsType(source, R.id.img_snapshoot, "field 'imgSnapshoot'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textTeacher = Utils.findRequiredViewAsType(source, R.id.text_teacher, "field 'textTeacher'", TextView.class);
    target.textGrade = Utils.findRequiredViewAsType(source, R.id.text_grade, "field 'textGrade'", TextView.class);
    target.textPeriod = Utils.findRequiredViewAsType(source, R.id.text_period, "field 'textPeriod'", TextView.class);
    target.textLabel = Utils.findRequiredViewAsType(source, R.id.text_label, "field 'textLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectAdapter.CollectHolder target = this.target;
    // Calling unbind a second time throws. The target reference is dropped before its fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSnapshoot = null;
    target.textName = null;
    target.textTeacher = null;
    target.textGrade = null;
    target.textPeriod = null;
    target.textLabel = null;
  }
}
