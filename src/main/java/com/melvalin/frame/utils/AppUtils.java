/*
 * Holds the JSON keys of the server responses, static state shared between screens, and a
 * connectivity check.
 */
package com.melvalin.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;

public class AppUtils {

    public static final String TAG_SUCCESS = "success";
    public static final String TAG_ALL = "app_list";
    public static final String TAG_IMG_ALL = "img_list";


    /**
     * Set to 1 to make the next AdsLoaderTask open the frame grid; that task resets it to 0.
     */
    public static int frameSelectPending = 0;
    public static String bitUrlPath = "";
    public static JSONArray apps = null;


    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Activity act){
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
