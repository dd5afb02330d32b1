/*
 * Runs two GET requests one after the other on a background thread: the promoted-app list first,
 * then the frame list. Each response is parsed only when its JSON carries success equal to 1.
 * Results go into the shared static fields AppUtils.apps and MainActivity.imgs, and the frame list
 * is also saved to preferences. Failures are printed and leave those fields as they were.
 * Afterwards, on the UI thread, the pending flag in AppUtils decides whether the frame grid opens.
 */
package com.melvalin.frame.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.online.photo.frames.ActivityFrameSelect;
import com.online.photo.frames.MainActivity;
import com.online.photo.frames.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the promoted-app list and then the frame list off the UI thread, then opens
 * ActivityFrameSelect when AppUtils.frameSelectPending is 1.
 */
public class AdsLoaderTask extends AsyncTask {

    /**
     * Static, so each new task overwrites the URLs for every instance; both are read from
     * WebRequest in the constructor.
     */
    private static String url_all_Ads;
    private static String url_all_frames;

    private WebRequest webRequest = new WebRequest();
    private Activity activity;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public AdsLoaderTask(Activity activity) {
        url_all_Ads = WebRequest.getAdsUrl();
        url_all_frames = WebRequest.getFramesUrl();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The task runs without arguments, and fetchAdsAndFrames does not read any.
        return fetchAdsAndFrames();
    }

    /**
     * Always returns null. The ad list is fetched and parsed before the frame request is sent, so
     * the frame list waits for the ad response.
     */
    protected String fetchAdsAndFrames(String... args) {

        String jsonApps = webRequest.makeWebServiceCall(url_all_Ads, WebRequest.GET);
        JSONObject adsObj = null;
        try {
            adsObj = new JSONObject(jsonApps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Stays 0 when the body did not parse, so a bad response skips the update. A missing
            // success key throws JSONException, which is caught below.
            int success = 0;
            if(adsObj != null) {
                success = adsObj.getInt(AppUtils.TAG_SUCCESS);
            }

            if (success == 1) {
                AppUtils.apps = adsObj.getJSONArray(AppUtils.TAG_ALL);
                for (int i = 0; i < AppUtils.apps.length(); i++) {
                    JSONObject app = AppUtils.apps.getJSONObject(i);
                    String url = app.getString("icon_url");

                    // Preload the icon into the image loader cache
                    imageLoader.loadImage(url,new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
                        }
                    });
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        String jsonFrames = webRequest.makeWebServiceCall(url_all_frames, WebRequest.GET);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonFrames);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            int success = 0;
            if(jsonObj != null) {
                success = jsonObj.getInt(AppUtils.TAG_SUCCESS);
            }

            if (success == 1) {
                // The frame list is stored as a JSON string under "FRAME_ARRAY_SET", and kept in
                // MainActivity.imgs for the grid that this fetch may open.
                MainActivity.imgs = jsonObj.getJSONArray(AppUtils.TAG_IMG_ALL);
                Utils.setPref(activity,"FRAME_ARRAY_SET",MainActivity.imgs.toString());
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        openFrameSelect((String) o);
    }

    protected void openFrameSelect(String file_url){

        // onPostExecute already runs on the UI thread, and there runOnUiThread runs the Runnable
        // at once.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The flag is checked whether or not the frame fetch succeeded, so the grid may
                // open on a MainActivity.imgs left from an earlier fetch.
                if(AppUtils.frameSelectPending == 1) {
                    // Opened once for the Start that asked for it, not by later fetches.
                    AppUtils.frameSelectPending = 0;
                    Intent intent = new Intent(activity, ActivityFrameSelect.class);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
