/*
 * Checks ImageFilters on a four-pixel strip under Robolectric, which gives Bitmap and Color
 * working pixel data on the JVM. setUp builds a fresh source before each test, and pixels reads
 * each result back as packed ARGB ints. Point filters are checked against exact per-pixel values
 * and the two convolutions against hand-worked neighbour sums. The last test runs every filter to
 * prove that the source is never written and that the size is kept.
 */
package com.righrise.frame.imageeffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    private final ImageFilters filters = new ImageFilters();
    private Bitmap src;

    /** A 4x1 strip: orange, mid grey, white and a half-transparent red. */
    @Before
    public void setUp() {
        // ARGB_8888 stores the last pixel's alpha of 128 exactly, which the alpha checks below
        // rely on.
        src = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        src.setPixels(new int[]{Color.rgb(200, 100, 40), Color.rgb(128, 128, 128), Color.WHITE, Color.argb(128, 255, 0, 0)},
                0, 4, 0, 0, 4, 1);
    }

    /**
     * Copies the pixels in row order with the width as stride, so indexes 0 to 3 run left to right
     * along the strip.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void pointFiltersGiveTheirExactValuesAndKeepAlpha() {
        // Each channel is taken from 255, so orange (200, 100, 40) becomes (55, 155, 215) and grey
        // 128 becomes 127.
        assertArrayEquals(new int[]{Color.rgb(55, 155, 215), Color.rgb(127, 127, 127), Color.BLACK, Color.argb(128, 0, 255, 255)},
                pixels(filters.applyInvertEffect(src)));
        // 0.299 * 200 + 0.587 * 100 + 0.114 * 40 = 122.96
        assertEquals(Color.rgb(123, 123, 123), pixels(filters.applyGreyscaleEffect(src))[0]);
        // The 123 above means the grey value is rounded, not cut to 122. Here the half-transparent
        // red must keep alpha 128.
        assertEquals(128, Color.alpha(pixels(filters.applyGreyscaleEffect(src))[3]));
        // Factors 255, 0 and 0 keep orange's red at 200 and zero its green and blue.
        assertEquals(Color.rgb(200, 0, 0), pixels(filters.applyColorFilterEffect(src, 255d, 0, 0))[0]);
        // Each channel goes to the nearest multiple of 64: 200 to 192, 100 to 128 and 40 to 64,
        // while 255 stays 255 instead of 256.
        assertArrayEquals(new int[]{Color.rgb(192, 128, 64), Color.rgb(128, 128, 128), Color.WHITE, Color.argb(128, 255, 0, 0)},
                pixels(filters.applyDecreaseColorDepthEffect(src, 64)));
        // Cyan (0, 255, 255) drops orange's red and keeps green 100 and blue 40.
        assertEquals(Color.rgb(0, 100, 40), pixels(filters.applyShadingFilter(src, Color.CYAN))[0]);
        assertEquals(Color.WHITE, pixels(filters.applyBrightnessEffect(src, 80))[2]);
        // Type 1 with 1.0 pushes only the red past 255, where it is clamped.
        assertEquals(Color.rgb(255, 100, 40), pixels(filters.applyBoostEffect(src, 1, 1.0f))[0]);
    }

    @Test
    public void convolutionsWeighTheNeighboursWithTheEdgeRepeated() {
        // blur of the grey: (200 + 2 * 128 + 255) / 4 on red, the one row repeated above and below
        int[] blurred = pixels(filters.applyGaussianBlurEffect(src));
        // Green is (100 + 256 + 255) / 4 = 152.75 and blue (40 + 256 + 255) / 4 = 137.75. Together
        // with red's 177.75, they round up to 153, 138 and 178.
        assertEquals(Color.rgb(178, 153, 138), blurred[1]);
        assertEquals(128, Color.alpha(blurred[3]));
        // mean removal of white between grey and red: 7 * 255 - 3 * 128 - 3 * 255 on red, clamped
        assertEquals(Color.WHITE, pixels(filters.applyMeanRemovalEffect(src))[2]);
    }

    @Test
    public void noFilterChangesItsSourceOrItsSize() {
        // Taken once, because every filter gets the same src, so any filter that wrote into it
        // fails the check right after it runs.
        int[] before = pixels(src);
        List<UnaryOperator<Bitmap>> all = Arrays.asList(
                filters::applyBlackFilter, b -> filters.applyBoostEffect(b, 3, 3.0f),
                b -> filters.applyBrightnessEffect(b, 80), b -> filters.applyColorFilterEffect(b, 0, 0, 255d),
                b -> filters.applyDecreaseColorDepthEffect(b, 32), b -> filters.applyContrastEffect(b, 70d),
                filters::applyEmbossEffect, filters::applyEngraveEffect, filters::applyFleaEffect,
                filters::applyGaussianBlurEffect, b -> filters.applyGammaEffect(b, 1.8d, 1.8d, 1.8d),
                filters::applyGreyscaleEffect, b -> filters.applyHueFilter(b, 2), filters::applyInvertEffect,
                filters::applyMeanRemovalEffect, b -> filters.applySaturationFilter(b, 1),
                b -> filters.applySepiaToningEffect(b, 10, 1.5, 0.6, 0.12), b -> filters.applySmoothEffect(b, 100f),
                b -> filters.applyShadingFilter(b, Color.YELLOW), b -> filters.applyTintEffect(b, 100));
        for (UnaryOperator<Bitmap> filter : all) {
            Bitmap result = filter.apply(src);
            // Each filter must return a new bitmap, never the source itself.
            assertNotSame(src, result);
            assertEquals(4, result.getWidth());
            assertEquals(1, result.getHeight());
            assertArrayEquals(before, pixels(src));
        }
    }
}
