/*
 * Connects PlaybackActivity's fields to the views in its layout and routes clicks on four of them
 * to onClickPer. The constructor looks up each view by id, checks its type and stores it on the
 * target. It also keeps its own reference to each clickable view. unbind later nulls the target's
 * fields and removes those listeners, and it may succeed only once per instance.
 */
package com.norroza;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.norroza.customviews.CustomTextView;
import com.google.android.exoplayer2.ui.PlayerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlaybackActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as released.
   */
  private PlaybackActivity target;

  /**
   * Clickable views are kept here, apart from the target's fields, so unbind can still remove
   * their listeners after those fields are nulled.
   */
  private View viewRlBookmarkDetails;

  private View viewImgPlayPause;

  private View viewImgClose;

  private View viewFlBookmark;

  @UiThread
  public PlaybackActivity_ViewBinding(PlaybackActivity target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaybackActivity_ViewBinding(final PlaybackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the field if the id is absent.
    // castView throws if the view is not of the expected class.
    view = Utils.findRequiredView(source, R.id.rl_bookmark_details, "field 'rl_bookmark_details' and method 'onClickPer'");
    target.rl_bookmark_details = Utils.castView(view, R.id.rl_bookmark_details, "field 'rl_bookmark_details'", RelativeLayout.class);
    viewRlBookmarkDetails = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // runs, so rapid repeated taps do not each reach onClickPer.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPer(p0);
      }
    });
    target.tv_bookmark_count = Utils.findRequiredViewAsType(source, R.id.tv_bookmark_count, "field 'tv_bookmark_count'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.img_close, "field 'img_close' and method 'onClickPer'");
    target.img_close = Utils.castView(view, R.id.img_close, "field 'img_close'", ImageView.class);
    viewImgClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_play_pause, "field 'img_play_pause' and method 'onClickPer'");
    target.img_play_pause = Utils.castView(view, R.id.img_play_pause, "field 'img_play_pause'", ImageView.class);
    viewImgPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_bookmark, "field 'fl_bookmark' and method 'onClickPer'");
    target.fl_bookmark = Utils.castView(view, R.id.fl_bookmark, "field 'fl_bookmark'", FrameLayout.class);
    viewFlBookmark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPer(p0);
      }
    });
    target.fl_toast = Utils.findRequiredViewAsType(source, R.id.fl_toast, "field 'fl_toast'", FrameLayout.class);
    target.seekPlayerProgress = Utils.findRequiredViewAsType(source, R.id.seekbar_play, "field 'seekPlayerProgress'", SeekBar.class);
    target.tv_play_start = Utils.findRequiredViewAsType(source, R.id.tv_play_start, "field 'tv_play_start'", TextView.class);
    target.tv_play_end = Utils.findRequiredViewAsType(source, R.id.tv_play_end, "field 'tv_play_end'", TextView.class);
    target.video_player_view = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'video_player_view'", PlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaybackActivity target = this.target;
    // A second unbind call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_bookmark_details = null;
    target.tv_bookmark_count = null;
    target.img_close = null;
    target.img_play_pause = null;
    target.fl_bookmark = null;
    target.fl_toast = null;
    target.seekPlayerProgress = null;
    target.tv_play_start = null;
    target.tv_play_end = null;
    target.video_player_view = null;

    // Each listener references the target, so removing them lets the activity be released.
    viewRlBookmarkDetails.setOnClickListener(null);
    viewRlBookmarkDetails = null;
    viewImgClose.setOnClickListener(null);
    viewImgClose = null;
    viewImgPlayPause.setOnClickListener(null);
    viewImgPlayPause = null;
    viewFlBookmark.setOnClickListener(null);
    viewFlBookmark = null;
  }
}
