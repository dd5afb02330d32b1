/*
 * Puts the Robolectric host into a known phone state and gives tests helpers to wait for the app's
 * asynchronous work and to make bitmap and PNG fixtures. phone resets the static fields screens
 * share, since those survive between tests in one sandbox, and destroys the image loader so
 * initImageLoader can start it afresh. Background work is drained in two steps: queued AsyncTasks
 * first, then the main looper that receives their results.
 */
package com.online.photo.frames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.melvalin.frame.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sets Robolectric's host up as a phone with mounted storage and a network, and waits for the
 * app's background work. The app's static state lives on between tests in one sandbox, so each
 * test starts from it cleared.
 */
final class AppHost {

    private AppHost() {
    }

    static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(true);
        // Each reset puts the shared statics into the state a fresh process starts with, so no
        // test sees another's leftovers.
        AppUtils.apps = null;
        AppUtils.frameSelectPending = 0;
        AppUtils.bitUrlPath = "";
        MainActivity.imgs = null;
        CommanUtil.bitGet = null;
        CommanUtil.bitSave = null;
        CommanUtil.editPending = 0;
        CommanUtil.editCount = 0;
        if (ImageLoader.getInstance().isInited()) {
            // The loader is a singleton that stays initialised across tests, so it is torn down
            // here and set up again by initImageLoader.
            ImageLoader.getInstance().destroy();
        }
    }

    static Context phoneContext() {
        return RuntimeEnvironment.getApplication();
    }

    static void setNetwork(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when connected is true; null leaves no active network at all.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The image loader as MainActivity sets it up, for screens started on their own. */
    static void initImageLoader() {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent the launcher would use, so a test can start the app the way a user does.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Lets every AsyncTask that was started finish, then runs what they posted. */
    static void finishBackgroundTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this marker runs only after every task
        // queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("background tasks did not finish", done.await(30, TimeUnit.SECONDS));
        // Idling afterwards lets the main thread run what those tasks posted, such as their result
        // callbacks.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 30 seconds, idling the main looper each time so posted
        // work can make the condition true.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /** A bitmap of one colour, or a frame: a border of that colour around a transparent middle. */
    static Bitmap bitmap(int width, int height, int color, boolean frame) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (frame) {
            // Clears the middle half of each dimension: for 40 by 60, x from 10 to 29 and y from
            // 15 to 44.
            for (int y = height / 4; y < height * 3 / 4; y++) {
                for (int x = width / 4; x < width * 3 / 4; x++) {
                    bitmap.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
        return bitmap;
    }

    static File writePng(File file, Bitmap bitmap) throws IOException {
        // Creates missing folders first so the write cannot fail for want of a parent.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
