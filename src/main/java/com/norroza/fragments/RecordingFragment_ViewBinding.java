/*
 * Connects RecordingFragment's view fields to the views in its layout, and sends clicks on seven
 * controls to the fragment's click method. The constructor looks up each view by id, failing at
 * once if a view is missing or of the wrong type, and installs debouncing click listeners. unbind
 * reverses this by nulling the fragment's fields and removing the listeners. It can run only once,
 * and BaseFragment calls it from onDestroyView through the Unbinder that ButterKnife.bind returns.
 */
package com.norroza.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norroza.R;
import com.norroza.camera.CameraView;
import com.norroza.customviews.CustomTextView;

public class RecordingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private RecordingFragment target;

  /**
   * Each clickable view is kept here, so unbind can still reach it to remove its listener after
   * the fragment's fields are cleared.
   */
  private View viewIvRecording;

  private View viewFlBookmark;

  private View viewIvFlash;

  private View viewIvVideoLibrary;

  private View viewIvRotation;

  private View viewIvSettings;

  private View viewIvClose;

  @UiThread
  public RecordingFragment_ViewBinding(final RecordingFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field when the id is missing from the layout or the
    // view has another type.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", CameraView.class);
    // The description names both the field and the method, so an error for a missing view reports
    // both uses.
    view = Utils.findRequiredView(source, R.id.iv_recording, "field 'iv_recording' and method 'click'");
    target.iv_recording = Utils.castView(view, R.id.iv_recording, "field 'iv_recording'", ImageView.class);
    viewIvRecording = view;
    // DebouncingOnClickListener drops clicks that come right after one it has just passed on, so a
    // quick double tap calls click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven controls call the same click method with the tapped view, which is what tells
        // them apart.
        target.click(p0);
      }
    });
    target.main_layout1 = Utils.findRequiredViewAsType(source, R.id.main_layout1, "field 'main_layout1'", FrameLayout.class);
    target.main_layout11 = Utils.findRequiredViewAsType(source, R.id.main_layout11, "field 'main_layout11'", FrameLayout.class);
    target.main_layout2 = Utils.findRequiredViewAsType(source, R.id.main_layout2, "field 'main_layout2'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.fl_bookmark, "field 'fl_bookmark' and method 'click'");
    target.fl_bookmark = Utils.castView(view, R.id.fl_bookmark, "field 'fl_bookmark'", FrameLayout.class);
    viewFlBookmark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // fl_toast, tv_bookmark and tv_recordingTime are bound as fields only, with no click handler.
    target.fl_toast = Utils.findRequiredViewAsType(source, R.id.fl_toast, "field 'fl_toast'", FrameLayout.class);
    target.tv_bookmark = Utils.findRequiredViewAsType(source, R.id.tv_bookmark, "field 'tv_bookmark'", CustomTextView.class);
    target.tv_recordingTime = Utils.findRequiredViewAsType(source, R.id.tv_recordingTime, "field 'tv_recordingTime'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_flash, "field 'iv_flash' and method 'click'");
    target.iv_flash = Utils.castView(view, R.id.iv_flash, "field 'iv_flash'", ImageView.class);
    viewIvFlash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_library, "field 'iv_video_library' and method 'click'");
    target.iv_video_library = Utils.castView(view, R.id.iv_video_library, "field 'iv_video_library'", ImageView.class);
    viewIvVideoLibrary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rotation, "field 'iv_rotation' and method 'click'");
    target.iv_rotation = Utils.castView(view, R.id.iv_rotation, "field 'iv_rotation'", ImageView.class);
    viewIvRotation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_settings, "field 'iv_settings' and method 'click'");
    target.iv_settings = Utils.castView(view, R.id.iv_settings, "field 'iv_settings'", ImageView.class);
    viewIvSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'click'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordingFragment target = this.target;
    // A second call throws instead of passing silently, because target is already null after the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the fragment holds no views once its view is destroyed.
    target.cameraView = null;
    target.iv_recording = null;
    target.main_layout1 = null;
    target.main_layout11 = null;
    target.main_layout2 = null;
    target.fl_bookmark = null;
    target.fl_toast = null;
    target.tv_bookmark = null;
    target.tv_recordingTime = null;
    target.iv_flash = null;
    target.iv_video_library = null;
    target.iv_rotation = null;
    target.iv_settings = null;
    target.rl_root = null;
    target.iv_close = null;
    target.ll_top = null;

    // Listeners are removed through the kept views, since the fragment's fields were nulled above
    // and can no longer reach them.
    viewIvRecording.setOnClickListener(null);
    viewIvRecording = null;
    viewFlBookmark.setOnClickListener(null);
    viewFlBookmark = null;
    viewIvFlash.setOnClickListener(null);
    viewIvFlash = null;
    viewIvVideoLibrary.setOnClickListener(null);
    viewIvVideoLibrary = null;
    viewIvRotation.setOnClickListener(null);
    viewIvRotation = null;
    viewIvSettings.setOnClickListener(null);
    viewIvSettings = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
