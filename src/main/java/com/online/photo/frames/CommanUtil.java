package com.online.photo.frames;

import android.graphics.Bitmap;

/**
 * Static fields shared across activities. ActivityFrameSelect resets editCount to 0 before opening
 * CreatePhotoActivity.
 */
public class CommanUtil {

    public static Bitmap bitGet,bitSave;
    public static int editPending = 0;
    public static int editCount = 0;
}
