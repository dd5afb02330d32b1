/*
 * Supplies a Gallery with one square, centre-cropped ImageView per drawable id in the given array,
 * in array order. Positions index straight into that array, so the count, item, id and view all
 * agree on the same index.
 */
package com.melvalin.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Feeds a Gallery with one thumbnail per drawable id.
 */
public class GalleryImageAdapter extends BaseAdapter {

    private Context context;
    private int[] imageIds;

    public GalleryImageAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    public int getCount() {
        return imageIds.length;
    }

    public Object getItem(int position) {
        // The item is the drawable id itself, boxed as an Integer, not a view or bitmap.
        return imageIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when the Gallery offers one, so scrolling does not allocate a
        // new ImageView per cell; every property is set again below because a reused view still
        // carries the previous cell's settings.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // The 72 is in density-independent units, converted to pixels: at density 2.0 the cell is
        // 144 by 144 pixels.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
