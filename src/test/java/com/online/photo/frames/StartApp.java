/*
 * The activity class to build is taken by name from the launcher intent's component, so it runs
 * whichever activity the launcher points to. The output reports how many frames and promoted apps
 * the fetch left behind, then renders the screen's decor view to a PNG.
 */
package com.online.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.melvalin.frame.utils.AppUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not one of the tests (its name keeps it out of the test run): starts the app from its
 * launcher intent on a host set up as a phone with a network and mounted storage, lets the start
 * screen's fetch from the frames server finish, and writes a PNG of the start screen under
 * target/. It asserts nothing. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.phone();
        Intent launcher = AppHost.launcherIntent();
        // asSubclass throws a ClassCastException if the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        AppHost.finishBackgroundTasks();

        // The "[]" default and the null check on AppUtils.apps mean a fetch that stored nothing
        // prints 0 instead of failing.
        String frames = PreferenceManager.getDefaultSharedPreferences(activity).getString("FRAME_ARRAY_SET", "[]");
        System.out.println("Server " + System.getProperty("frames.server", "(default)") + ": "
                + new JSONArray(frames).length() + " frames stored, "
                + (AppUtils.apps == null ? 0 : AppUtils.apps.length()) + " promoted apps loaded");
        System.out.println("Start screen: " + screenshot(activity, "start-screen.png").getAbsolutePath());
    }

    /**
     * The bitmap is ARGB_8888 at the decor view's current size. createBitmap throws if the width
     * or height is 0, so the view must already be laid out. The target directory must exist, or
     * FileOutputStream throws.
     */
    static File screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
