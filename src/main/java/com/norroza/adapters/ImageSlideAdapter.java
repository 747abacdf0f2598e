/*
 * PagerAdapter that shows one page per ReportImageItem, decoding the image at its picture path
 * from disk into the page's ImageView. instantiateItem adds the inflated page to the container and
 * returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes it again.
 */
package com.norroza.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.norroza.R;
import com.norroza.model.ReportImageItem;

import java.util.List;

public class ImageSlideAdapter extends PagerAdapter {

    LayoutInflater mLayoutInflater;

    List<ReportImageItem> imagesName;

    Context mContext;

    public ImageSlideAdapter(Context context, List<ReportImageItem> imagesName) {


        this.mContext = context;
        this.imagesName=imagesName;


        mLayoutInflater = (LayoutInflater) context.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imagesName.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view itself; the cast requires image_view_slide_item to have a
        // LinearLayout root.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.image_view_slide_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);

        String path = imagesName.get(position).getPicturePath();

        // Decoding runs on the calling thread at full size; if the file cannot be decoded,
        // decodeFile returns null and the ImageView is left empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(String.valueOf(path)));

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((LinearLayout) object);
    }
}
