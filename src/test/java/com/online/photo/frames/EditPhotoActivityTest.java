/*
 * Checks the photo editor on an 8x8 photo of solid rgb(200,100,50) placed in CommanUtil.bitGet.
 * Overlays and effects are applied by tapping items in the two galleries, and the two toggle
 * buttons switch which gallery is visible. After each change the bitmap shown in imgShowGet is
 * expected to equal CommanUtil.bitSave, so the editor keeps its display and that field in step.
 */
package com.online.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

    private EditPhotoActivity activity;
    private Bitmap photo;

    @Before
    public void setUp() {
        AppHost.phone();
        photo = AppHost.bitmap(8, 8, Color.rgb(200, 100, 50), false);
        // The activity is built without an intent, so this field is the only way the photo reaches
        // the editor; it has to be set before the build.
        CommanUtil.bitGet = photo;
        activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgShowGet)).getDrawable()).getBitmap();
    }

    @Test
    public void overlayTapBlendsThatOverlayAtAlpha50() {
        Gallery overlays = activity.findViewById(R.id.gallryOvetly);
        // Position 2 is paired with overlay3. Each expected channel is photo + (overlay − photo) ×
        // 50 / 255, an alpha-50 blend checked to within 1. For example, an overlay red of 0 gives
        // 200 − 200 × 50 / 255 ≈ 160.8.
        overlays.performItemClick(null, 2, 2);
        int overlay = BitmapFactory.decodeResource(activity.getResources(), R.drawable.overlay3).getPixel(0, 0);
        int blended = shown().getPixel(4, 4);
        assertEquals(Color.red(photo.getPixel(0, 0)) + (Color.red(overlay) - 200) * 50 / 255f, Color.red(blended), 1);
        assertEquals(Color.blue(photo.getPixel(0, 0)) + (Color.blue(overlay) - 50) * 50 / 255f, Color.blue(blended), 1);
        assertEquals(CommanUtil.bitSave, shown());
    }

    @Test
    public void effectTapShowsTheFilteredPhotoOnceTheTaskIsDone() throws Exception {
        Gallery effects = activity.findViewById(R.id.gallryEffect);
        int position = 0;
        // The blue effect's position is looked up in effectIds rather than hard-coded. If that id
        // is absent, the loop ends in an ArrayIndexOutOfBoundsException.
        while (activity.effectIds[position] != R.drawable.effect_color_blue) {
            position++;
        }
        effects.performItemClick(null, position, position);
        // The effect runs as a task behind a progress dialog. The dialog must be showing right
        // after the tap, and the result is read only once it hides.
        assertTrue(activity.progressDialog.isShowing());
        AppHost.waitFor(() -> !activity.progressDialog.isShowing());
        // the blue colour filter keeps only the blue channel
        assertEquals(Color.rgb(0, 0, 50), shown().getPixel(4, 4));
        assertEquals(CommanUtil.bitSave, shown());
    }

    @Test
    public void eachToggleShowsItsGalleryAndHidesTheOther() {
        View overlays = activity.findViewById(R.id.gallryOvetly);
        View effects = activity.findViewById(R.id.gallryEffect);
        activity.findViewById(R.id.imgSetOverlays).performClick();
        assertEquals(View.VISIBLE, overlays.getVisibility());
        assertEquals(View.GONE, effects.getVisibility());
        activity.findViewById(R.id.imgSetEffect).performClick();
        assertEquals(View.GONE, overlays.getVisibility());
        assertEquals(View.VISIBLE, effects.getVisibility());
        // A second tap on the effect toggle hides its gallery again, so the button toggles rather
        // than only showing.
        activity.findViewById(R.id.imgSetEffect).performClick();
        assertFalse(effects.isShown());
    }
}
