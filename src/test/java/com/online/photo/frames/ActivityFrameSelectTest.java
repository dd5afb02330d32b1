/*
 * Runs ActivityFrameSelect under Robolectric and checks its pause-on-scroll menu, that its grid
 * position and flags survive recreation, and its hand-off of a tapped frame to
 * CreatePhotoActivity. Each test fills MainActivity.imgs before launching, because the screen
 * builds its grid from that static array. setUp resets the static state and starts the image
 * loader first, because that state outlives a single test.
 */
package com.online.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ActivityFrameSelectTest {

    @Before
    public void setUp() {
        AppHost.phone();
        AppHost.initImageLoader();
    }

    /**
     * Reads a private flag of the library's PauseOnScrollListener by reflection, since it has no
     * getter; the flag names must match the library's field names.
     */
    private static boolean flag(AbsListView.OnScrollListener listener, String name) throws Exception {
        Field field = PauseOnScrollListener.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(listener);
    }

    @Test
    public void pauseMenuItemsToggleTheScrollListenersFlags() throws Exception {
        MainActivity.imgs = new JSONArray();
        ActivityFrameSelect activity = Robolectric.buildActivity(ActivityFrameSelect.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        AbsListView.OnScrollListener first = shadowOf(grid).getOnScrollListener();
        // The screen starts with pause on scroll off and pause on fling on.
        assertFalse(flag(first, "pauseOnScroll"));
        assertTrue(flag(first, "pauseOnFling"));

        Menu menu = new PopupMenu(activity, grid).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        // The menu is inflated into a PopupMenu's menu so items can be selected without an action
        // bar.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.item_pause_on_scroll)));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.item_pause_on_fling)));

        AbsListView.OnScrollListener now = shadowOf(grid).getOnScrollListener();
        // Toggling a flag installs a new listener rather than changing the old one, so the grid
        // must be asked again.
        assertNotSame(first, now);
        assertTrue(flag(now, "pauseOnScroll"));
        assertFalse(flag(now, "pauseOnFling"));
        // The checked states must follow the flags: both flipped from where they started.
        assertTrue(menu.findItem(R.id.item_pause_on_scroll).isChecked());
        assertFalse(menu.findItem(R.id.item_pause_on_fling).isChecked());
    }

    @Test
    public void recreatingKeepsTheGridScrolledAndThePauseFlags() throws Exception {
        MainActivity.imgs = new JSONArray();
        // Sixty cells are enough to scroll so that position 30 is first visible; the empty URLs
        // give cells without images.
        for (int i = 0; i < 60; i++) {
            MainActivity.imgs.put(new JSONObject().put("img_url", ""));
        }
        ActivityController<ActivityFrameSelect> controller = Robolectric.buildActivity(ActivityFrameSelect.class).setup();
        // Set before recreate to check that the flag survives the activity's saved state.
        controller.get().pauseOnScroll = true;
        GridView grid = controller.get().findViewById(R.id.gridview);
        grid.setSelection(30);
        // Selection is applied on a later layout pass, so the test waits until it shows.
        AppHost.waitFor(() -> grid.getFirstVisiblePosition() == 30);

        GridView again = controller.recreate().get().findViewById(R.id.gridview);
        AppHost.waitFor(() -> again.getChildCount() > 0);
        // The rebuilt grid must reopen at the same first visible cell.
        assertEquals(30, again.getFirstVisiblePosition());
        assertTrue(flag(shadowOf(again).getOnScrollListener(), "pauseOnScroll"));
    }

    @Test
    public void tappingAFrameOpensCreatePhotoShowingIt() throws Exception {
        // A 40 by 60 red frame whose transparent middle runs from x 10 to 29 and y 15 to 44.
        File frameFile = AppHost.writePng(new File(AppHost.phoneContext().getCacheDir(), "frame.png"),
                AppHost.bitmap(40, 60, Color.RED, true));
        MainActivity.imgs = new JSONArray().put(new JSONObject().put("img_url", "file://" + frameFile));
        // Set to a non-zero value so the tap can be seen resetting it to 0.
        CommanUtil.editCount = 3;
        ActivityFrameSelect activity = Robolectric.buildActivity(ActivityFrameSelect.class).setup().get();
        final GridView grid = activity.findViewById(R.id.gridview);

        // the cell shows the frame, its progress bar gone
        AppHost.waitFor(() -> grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE);
        ImageView cell = grid.getChildAt(0).findViewById(R.id.image);
        // Pixel (1, 1) lies in the red border, so red there shows the frame's own bitmap reached
        // the cell.
        assertEquals(Color.RED, ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(1, 1));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, CommanUtil.editCount);
        // The tapped frame must be saved under BIT_FRAME, where CreatePhotoActivity reads it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("BIT_FRAME"));

        CreatePhotoActivity create = Robolectric.buildActivity(CreatePhotoActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) create.findViewById(R.id.imgFrame)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(1, 1));
        // Point (20, 30) is inside the transparent middle, so the frame keeps its transparency
        // through the preference round trip.
        assertEquals(Color.TRANSPARENT, shown.getPixel(20, 30));
    }
}
