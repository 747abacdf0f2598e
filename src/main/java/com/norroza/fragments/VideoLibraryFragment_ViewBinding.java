/*
 * Connects a VideoLibraryFragment to its inflated layout. The constructor looks up each required
 * view in source and stores it in the fragment's field. It also routes clicks on the edit, delete
 * and right toolbar views to the fragment's click method. unbind() undoes all of this and may run
 * only once per binding. The three clickable views are also kept here, so their listeners can
 * still be detached after the fragment's fields are cleared.
 */
package com.norroza.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norroza.R;
import com.norroza.customviews.CustomTextView;

public class VideoLibraryFragment_ViewBinding implements Unbinder {
  private VideoLibraryFragment target;

  /**
   * Kept apart from the fragment's fields so that unbind can still detach the listener after those
   * fields are nulled.
   */
  private View viewToolbarEdit;

  private View viewTvDelete;

  private View viewToolbarRight;

  @UiThread
  public VideoLibraryFragment_ViewBinding(final VideoLibraryFragment target, View source) {
    this.target = target;

    View view;
    target.lin_nothingToShow = Utils.findRequiredViewAsType(source, R.id.lin_nothingToShow, "field 'lin_nothingToShow'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_edit, "field 'mToolbarEdit' and method 'click'");
    target.mToolbarEdit = Utils.castView(view, R.id.toolbar_edit, "field 'mToolbarEdit'", CustomTextView.class);
    viewToolbarEdit = view;
    // Debounced so that a quick repeat tap doesn't reach click twice. All three listeners call the
    // same click method, which tells them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tv_delete' and method 'click'");
    target.tv_delete = Utils.castView(view, R.id.tv_delete, "field 'tv_delete'", CustomTextView.class);
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.top_intheader = Utils.findRequiredViewAsType(source, R.id.top_intheader, "field 'top_intheader'", RelativeLayout.class);
    target.tv_internet_status = Utils.findRequiredViewAsType(source, R.id.tv_internet_status, "field 'tv_internet_status'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_right, "field 'toolbar_right' and method 'click'");
    target.toolbar_right = Utils.castView(view, R.id.toolbar_right, "field 'toolbar_right'", ImageButton.class);
    viewToolbarRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoLibraryFragment target = this.target;
    // A second unbind finds target already null and throws, instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lin_nothingToShow = null;
    target.recyclerView = null;
    target.mToolbarEdit = null;
    target.swipe_refresh_layout = null;
    target.tv_delete = null;
    target.top_intheader = null;
    target.tv_internet_status = null;
    target.toolbar_right = null;

    viewToolbarEdit.setOnClickListener(null);
    viewToolbarEdit = null;
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
    viewToolbarRight.setOnClickListener(null);
    viewToolbarRight = null;
  }
}
