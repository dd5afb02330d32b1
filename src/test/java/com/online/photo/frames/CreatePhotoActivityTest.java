/*
 * Drives the photo-in-frame screen through picking, editing and saving, reading the result from
 * the bitmap that the photo ImageView shows. setUp stores a Base64-encoded 40x60 red frame under
 * "BIT_FRAME" in the default shared preferences before the activity is built. pickPhoto writes a
 * solid 20x20 PNG to the cache and returns its URI as the picker's result. In the edit test this
 * screen is paused while the editor runs on the intent it started, then resumed. The assertions
 * then check that the shown bitmap is the very object held in CommanUtil.bitSave.
 */
package com.online.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreatePhotoActivityTest {

    private ActivityController<CreatePhotoActivity> controller;
    private CreatePhotoActivity activity;

    @Before
    public void setUp() {
        AppHost.phone();
        // as ActivityFrameSelect stores the tapped frame
        PreferenceManager.getDefaultSharedPreferences(AppHost.phoneContext()).edit()
                .putString("BIT_FRAME", ActivityFrameSelect.encodeTobase64(AppHost.bitmap(40, 60, Color.RED, true))).apply();
        // The frame preference is written before setup() runs create, start and resume, so the
        // frame is already present when the screen first comes up.
        controller = Robolectric.buildActivity(CreatePhotoActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The casts assume the view holds a BitmapDrawable; before any photo is shown this can fail
     * with a ClassCastException or NullPointerException.
     */
    private Bitmap shownPhoto() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap();
    }

    private void pickPhoto(int color) throws Exception {
        File photo = AppHost.writePng(new File(activity.getCacheDir(), "photo.png"), AppHost.bitmap(20, 20, color, false));
        activity.findViewById(R.id.btnPick).performClick();
        // getNextStartedActivityForResult removes the recorded request as it returns it, so each
        // click's request can be read only once.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void pickedPhotoShowsInTheFrame() throws Exception {
        pickPhoto(Color.BLUE);
        assertEquals(Color.BLUE, shownPhoto().getPixel(10, 10));
        // assertSame checks identity: the shown bitmap must be the same object stored in
        // CommanUtil.bitGet, not an equal copy.
        assertSame(CommanUtil.bitGet, shownPhoto());
    }

    @Test
    public void editBeforePickingOnlyToasts() {
        // With no photo picked, edit must start nothing and only show the toast.
        activity.findViewById(R.id.btnEdit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Pick a photo first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedPhotoComesBackFromTheEditor() throws Exception {
        pickPhoto(Color.BLUE);
        activity.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        // Pausing here and resuming after the editor finishes runs this screen's resume step
        // again. That is the point at which it is expected to show the edited bitmap.
        controller.pause();

        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        Gallery overlays = editor.findViewById(R.id.gallryOvetly);
        // Overlay 0 is blended over the blue photo, so pixel (10,10) is expected to differ from
        // pure blue afterwards.
        overlays.performItemClick(null, 0, 0);
        editor.findViewById(R.id.imgEditDone).performClick();
        controller.resume();

        assertSame(CommanUtil.bitSave, shownPhoto());
        assertNotEquals(Color.BLUE, shownPhoto().getPixel(10, 10));
    }

    @Test
    public void saveWritesThePhotoUnderTheFrameAndTheLibraryListsIt() throws Exception {
        pickPhoto(Color.BLUE);
        activity.findViewById(R.id.btnSave).performClick();
        // Exactly one file is expected. It has the frame's 40-pixel width, not the photo's 20. Its
        // corner pixel (1,1) is the red frame and its centre (20,30) is the blue photo.
        File[] saved = AppHost.appFolder().listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(1, 1));
        assertEquals(Color.BLUE, picture.getPixel(20, 30));

        // Storage is granted only before the library opens. After its background load, the saved
        // file must appear as one grid item.
        AppHost.grantStorage();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        AppHost.finishBackgroundTasks();
        assertEquals(1, ((RecyclerView) library.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void saveWithoutStorageWritesNothing() throws Exception {
        pickPhoto(Color.BLUE);
        // Storage is removed after the pick, so save must toast msg_SDnotFound. listFiles
        // returning null means not even the app folder was created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.msg_SDnotFound), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.appFolder().listFiles());
    }
}
