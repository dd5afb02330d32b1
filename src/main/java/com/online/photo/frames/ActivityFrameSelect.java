/*
 * Shows the downloaded frames as a grid of images read from MainActivity.imgs, with a banner ad
 * above. Tapping a frame downloads its full bitmap and stores it as Base64 PNG text in the default
 * preferences under BIT_FRAME. It then opens CreatePhotoActivity. The grid is the base class's
 * listView, so the pause-on-scroll settings apply to it.
 */
package com.online.photo.frames;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.melvalin.frame.utils.AdUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFrameSelect extends AbsListViewBaseActivity {

    SharedPreferences prefs;

    DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frame_select);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdUtil.loadBanner(this, adView);
        prefs = PreferenceManager.getDefaultSharedPreferences(ActivityFrameSelect.this);
        // Loading, empty-URL and failed states each get a placeholder drawable. RGB_565 stores 2
        // bytes per pixel instead of 4, which halves memory for decoded frames at the cost of
        // alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Assigned here so the base class finds it when onResume attaches the scroll listener.
        listView = (GridView) findViewById(R.id.gridview);
        listView.setAdapter(new ImageAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startCreatePhotoActivity(position);
            }
        });
    }


    /**
     * Reads MainActivity.imgs on every call, so the grid reflects whichever array is stored there
     * when it asks for counts and rows.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * These fields are shared by all getView calls; if a row's lookup throws, imageUrl keeps
         * the previous row's value.
         */
        String imageUrl;
        JSONObject imageObject = null;

        @Override
        public int getCount() {
            return MainActivity.imgs.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.frame_grid_item, parent, false);
                holder = new ViewHolder();
                assert convertView != null;
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                imageObject = MainActivity.imgs.getJSONObject(position);
                imageUrl = imageObject.getString("img_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // holder is reassigned above, so the listeners capture this final copy instead.
            final ViewHolder finalHolder = holder;
            imageLoader.displayImage(imageUrl, holder.image, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    finalHolder.progress.setProgress(0);
                    finalHolder.progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    finalHolder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    finalHolder.progress.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converted to a percentage: 512 of 2048 bytes gives 25.
                    finalHolder.progress.setProgress(Math.round(current * 100.0f / total));
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView image;
            ProgressBar progress;
        }
    }

    /**
     * Downloads the tapped frame at full size without the grid's display options. Only a completed
     * load leads on, so a failed load leaves the user on this screen.
     */
    private void startCreatePhotoActivity(final int position) {

        String imgURL = null;
        try {
            imgURL = (String) MainActivity.imgs.getJSONObject(position).get("img_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imageLoader.loadImage(imgURL,new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                SharedPreferences.Editor frmEdit = prefs.edit();
                frmEdit.putString("BIT_FRAME", encodeTobase64(loadedImage));
                // apply updates the in-memory preferences at once and writes to disk later, so
                // reads made right after this see the new value.
                frmEdit.apply();
                // Resets CommanUtil.editCount to 0 before the editor opens.
                CommanUtil.editCount = 0;
                Intent intent = new Intent(ActivityFrameSelect.this, CreatePhotoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * PNG is lossless, so the quality of 100 is ignored. Base64.DEFAULT wraps lines, and the text
     * is about 4/3 the byte length, so 3000 bytes become 4000 characters plus line breaks.
     */
    public static String encodeTobase64(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
}
