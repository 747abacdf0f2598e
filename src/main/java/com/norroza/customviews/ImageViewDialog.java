/*
 * Builds a full-screen dialog whose content is a ViewPager over the given items, and shows it from
 * the constructor, so creating one is enough to display it.
 */
package com.norroza.customviews;

import android.app.Activity;
import android.app.Dialog;

import androidx.viewpager.widget.ViewPager;

import com.norroza.adapters.ImageSlideAdapter;
import com.norroza.model.ReportImageItem;

import java.util.List;

/**
 * Shows the report's images full screen, one page each, opened at the given position.
 */
public class ImageViewDialog extends Dialog {

    public ImageViewDialog(Activity activity, int position, List<ReportImageItem> items) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager viewPager = new ViewPager(activity);
        viewPager.setAdapter(new ImageSlideAdapter(activity, items));
        // Set after the adapter, because a ViewPager without an adapter has no pages to move to.
        viewPager.setCurrentItem(position);
        setContentView(viewPager);
        setCancelable(true);
        show();
    }
}
