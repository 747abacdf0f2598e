/*
 * Assigns each of DashboardActivity's ten view fields by finding its layout id in a source view
 * and casting it to the field's type, and unbind nulls them again. The single-argument constructor
 * uses the window's decor view as the source. unbind may run once; a second call throws
 * IllegalStateException because target is cleared on the first.
 */
package com.norroza;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.norroza.customviews.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;

import butterknife.internal.Utils;

public class DashboardActivity_ViewBinding implements Unbinder {

  private DashboardActivity target;

  public DashboardActivity_ViewBinding(DashboardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when an id is missing or its view
    // has the wrong type.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", CustomViewPager.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mToolbarEdit = Utils.findRequiredViewAsType(source, R.id.toolbar_edit, "field 'mToolbarEdit'", TextView.class);
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    target.mContinue = Utils.findRequiredViewAsType(source, R.id.toolbar_continue, "field 'mContinue'", ImageButton.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'mBack'", ImageButton.class);
    target.toolbar_right = Utils.findRequiredViewAsType(source, R.id.toolbar_right, "field 'toolbar_right'", ImageView.class);
    target.toolbar_left = Utils.findRequiredViewAsType(source, R.id.toolbar_left, "field 'toolbar_left'", ImageView.class);
  }

  @Override
  public void unbind() {
    DashboardActivity target = this.target;
    // target doubles as the still-bound marker: clearing it before the fields makes a repeated
    // unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.mViewPager = null;
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mToolbarEdit = null;
    target.tv_delete = null;
    target.mContinue = null;
    target.mBack = null;
    target.toolbar_right = null;
    target.toolbar_left = null;
  }
}
