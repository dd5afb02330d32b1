/*
 * Implements pixel-level photo effects on plain int ARGB arrays. Each filter copies the source
 * pixels out with pixelsOf, changes the copy, and builds a new ARGB_8888 bitmap with bitmapOf.
 * Per-channel results pass through rgb, which keeps the pixel's alpha and rounds and clamps each
 * channel. Neighbourhood effects share convolve, and hue and saturation effects share adjustHsv.
 */
package com.righrise.frame.imageeffect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * Photo effects. Each filter reads the source's pixels and returns a new bitmap of the same size,
 * leaving the source as it was. Alpha is kept, and channel values are clamped to 0-255.
 */
public class ImageFilters {

    /**
     * Used only by the flea effect, so its output differs from one call to the next.
     */
    private Random random = new Random();

    /**
     * Pixels darker than a third of full brightness turn black.
     */
    public Bitmap applyBlackFilter(Bitmap src) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The test is on the sum of the three channels: (80, 80, 80) sums to 240 and turns
            // black, while (90, 90, 90) sums to 270 and stays.
            if (Color.red(p) + Color.green(p) + Color.blue(p) < 255) {
                pixels[i] = Color.argb(Color.alpha(p), 0, 0, 0);
            }
        }
        return bitmapOf(src, pixels);
    }

    /**
     * Raises one channel (1 red, 2 green, 3 blue) by the given fraction of itself.
     */
    public Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            double r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            // Any other type leaves all channels as they were.
            if (type == 1) {
                // With percent 0.5 a red of 200 becomes 300, which rgb clamps to 255.
                r *= 1 + percent;
            } else if (type == 2) {
                g *= 1 + percent;
            } else if (type == 3) {
                b *= 1 + percent;
            }
            pixels[i] = rgb(p, r, g, b);
        }
        return bitmapOf(src, pixels);
    }

    public Bitmap applyBrightnessEffect(Bitmap src, int value) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // value may be negative to darken; for example 250 plus 20 clamps to 255, and 10 minus
            // 20 clamps to 0.
            pixels[i] = rgb(p, Color.red(p) + value, Color.green(p) + value, Color.blue(p) + value);
        }
        return bitmapOf(src, pixels);
    }

    /**
     * Scales each channel by its value / 255, so 255 keeps a channel and 0 removes it.
     */
    public Bitmap applyColorFilterEffect(Bitmap src, double red, double green, double blue) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // For example a red of 200 with red 128 becomes 200 × 128 / 255, about 100.4, stored
            // as 100.
            pixels[i] = rgb(p, Color.red(p) * red / 255, Color.green(p) * green / 255, Color.blue(p) * blue / 255);
        }
        return bitmapOf(src, pixels);
    }

    /**
     * Rounds each channel to the nearest multiple of bitOffset.
     */
    public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = rgb(p, roundTo(Color.red(p), bitOffset), roundTo(Color.green(p), bitOffset),
                    roundTo(Color.blue(p), bitOffset));
        }
        return bitmapOf(src, pixels);
    }

    private static double roundTo(int channel, int step) {
        // With step 64 a channel of 100 gives 100 / 64 = 1.56, which rounds to 2 and yields 128; a
        // result of 256 is clamped to 255 by rgb.
        return Math.round((double) channel / step) * step;
    }

    /**
     * Stretches each channel away from the middle grey by ((100 + value) / 100)^2.
     */
    public Bitmap applyContrastEffect(Bitmap src, double value) {
        // With value 50 the factor is 2.25: a channel of 200 becomes 72 × 2.25 + 128 = 290,
        // clamped to 255, and 100 becomes 65.
        double factor = Math.pow((100 + value) / 100, 2);
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = rgb(p, (Color.red(p) - 128) * factor + 128, (Color.green(p) - 128) * factor + 128,
                    (Color.blue(p) - 128) * factor + 128);
        }
        return bitmapOf(src, pixels);
    }

    public Bitmap applyEmbossEffect(Bitmap src) {
        // The weights sum to 1, so flat areas keep their colour and only edges change.
        return convolve(src, new double[][]{{-1, -1, 0}, {-1, 1, 1}, {0, 1, 1}}, 1, 0);
    }

    public Bitmap applyEngraveEffect(Bitmap src) {
        // The weights sum to 0, so a flat area gives 0 and the 128 offset makes it mid grey; edges
        // push away from grey.
        return convolve(src, new double[][]{{-1, 0, 0}, {0, 0, 0}, {0, 0, 1}}, 1, 128);
    }

    public Bitmap applyGaussianBlurEffect(Bitmap src) {
        // The weights sum to 16 and so does the divisor, so overall brightness is kept while each
        // pixel mixes with its neighbours.
        return convolve(src, new double[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}}, 16, 0);
    }

    /**
     * Subtracts the neighbours' mean from each pixel, which sharpens.
     */
    public Bitmap applyMeanRemovalEffect(Bitmap src) {
        // The weights sum to 1, so flat areas are unchanged and differences from the neighbours
        // are amplified.
        return convolve(src, new double[][]{{-1, -1, -1}, {-1, 9, -1}, {-1, -1, -1}}, 1, 0);
    }

    /**
     * Averages each pixel with its eight neighbours. value is the strength in percent: at 100 the
     * pixel weighs as much as each neighbour, below that it weighs more.
     */
    public Bitmap applySmoothEffect(Bitmap src, double value) {
        // With value 50 the centre weight is 2 and the divisor 2 + 8 = 10; the divisor always
        // equals the weight total, so brightness is kept.
        double self = 100 / value;
        return convolve(src, new double[][]{{1, 1, 1}, {1, self, 1}, {1, 1, 1}}, self + 8, 0);
    }

    /**
     * 3x3 convolution of each colour channel: the weighted sum of the pixel and its neighbours
     * (the edge repeated past the border), divided by factor, plus offset.
     */
    private Bitmap convolve(Bitmap src, double[][] kernel, double factor, double offset) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = pixelsOf(src);
        // Results go to a separate array so every pixel's sum reads the original neighbours, not
        // ones already changed in this pass.
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double r = 0, g = 0, b = 0;
                for (int ky = 0; ky < 3; ky++) {
                    // Clamping the row to 0 through height − 1 repeats the edge row, so at y = 0
                    // the row above is row 0 again.
                    int row = Math.min(height - 1, Math.max(0, y + ky - 1)) * width;
                    for (int kx = 0; kx < 3; kx++) {
                        int p = pixels[row + Math.min(width - 1, Math.max(0, x + kx - 1))];
                        r += kernel[ky][kx] * Color.red(p);
                        g += kernel[ky][kx] * Color.green(p);
                        b += kernel[ky][kx] * Color.blue(p);
                    }
                }
                // The alpha comes from the centre pixel alone; only the colour channels are
                // convolved.
                result[y * width + x] = rgb(pixels[y * width + x], r / factor + offset, g / factor + offset,
                        b / factor + offset);
            }
        }
        return bitmapOf(src, result);
    }

    /**
     * About one pixel in twenty becomes a grey speck of random brightness.
     */
    public Bitmap applyFleaEffect(Bitmap src) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            // nextInt(20) is 0 with probability one in twenty, decided separately for each pixel.
            if (random.nextInt(20) == 0) {
                int value = random.nextInt(256);
                pixels[i] = Color.argb(Color.alpha(pixels[i]), value, value, value);
            }
        }
        return bitmapOf(src, pixels);
    }

    /**
     * Applies a gamma to each channel: above 1 brightens the mid tones.
     */
    public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = rgb(p, gamma(Color.red(p), red), gamma(Color.green(p), green), gamma(Color.blue(p), blue));
        }
        return bitmapOf(src, pixels);
    }

    private static double gamma(int channel, double gamma) {
        // Works on the 0 to 1 scale; with gamma 2 a channel of 64 becomes 255 × √0.251, about
        // 127.8, stored as 128.
        return 255 * Math.pow(channel / 255d, 1 / gamma);
    }

    /**
     * Luminance: 0.299 red + 0.587 green + 0.114 blue.
     */
    public Bitmap applyGreyscaleEffect(Bitmap src) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            double grey = luminance(p);
            pixels[i] = rgb(p, grey, grey, grey);
        }
        return bitmapOf(src, pixels);
    }

    private static double luminance(int p) {
        // The weights sum to 1, so white stays 255 and black stays 0.
        return 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
    }

    /**
     * Multiplies each pixel's hue by level, around the colour wheel.
     */
    public Bitmap applyHueFilter(Bitmap src, int level) {
        return adjustHsv(src, level, 0, 1);
    }

    /**
     * Raises each pixel's saturation by level times itself.
     */
    public Bitmap applySaturationFilter(Bitmap src, int level) {
        // Level 1 gives a factor of 2, so a saturation of 0.3 becomes 0.6, and 0.7 is capped at 1.
        return adjustHsv(src, 1, 0, 1 + level);
    }

    /**
     * Turns each pixel's hue by degree degrees.
     */
    public Bitmap applyTintEffect(Bitmap src, int degree) {
        return adjustHsv(src, 1, degree, 1);
    }

    /**
     * In HSV: the hue times hueFactor plus hueShift, around the wheel; the saturation times
     * saturationFactor, at most 1.
     */
    private static Bitmap adjustHsv(Bitmap src, float hueFactor, float hueShift, float saturationFactor) {
        int[] pixels = pixelsOf(src);
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            Color.colorToHSV(pixels[i], hsv);
            hsv[0] = (hsv[0] * hueFactor + hueShift) % 360;
            // Saturation is kept at most 1 because HSV saturation lies between 0 and 1.
            hsv[1] = Math.min(1f, hsv[1] * saturationFactor);
            // HSV carries no alpha, so the original alpha is passed back in explicitly.
            pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
        }
        return bitmapOf(src, pixels);
    }

    public Bitmap applyInvertEffect(Bitmap src) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), 255 - Color.red(p), 255 - Color.green(p), 255 - Color.blue(p));
        }
        return bitmapOf(src, pixels);
    }

    /**
     * Greys each pixel, then adds depth times each channel's weight.
     */
    public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            double grey = luminance(p);
            // For example depth 20 with a red weight of 1 adds 20 to the grey in the red channel.
            pixels[i] = rgb(p, grey + depth * red, grey + depth * green, grey + depth * blue);
        }
        return bitmapOf(src, pixels);
    }

    /**
     * Keeps only the channels that shadingColor has: cyan keeps green and blue.
     */
    public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is always kept, and the colour bits are ANDed bit by bit, so a shading channel
            // of 0x80 keeps only the top bit: a channel of 0xC8 becomes 0x80.
            pixels[i] = (pixels[i] & 0xFF000000) | (pixels[i] & shadingColor & 0x00FFFFFF);
        }
        return bitmapOf(src, pixels);
    }

    private static int[] pixelsOf(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        // Pixels are stored row by row with a stride of the width, so pixel (x, y) sits at y ×
        // width + x, the indexing convolve relies on.
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static Bitmap bitmapOf(Bitmap src, int[] pixels) {
        // The result is always ARGB_8888, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return result;
    }

    /**
     * The pixel's alpha with the given channels, each rounded and clamped to 0-255.
     */
    private static int rgb(int pixel, double red, double green, double blue) {
        return Color.argb(Color.alpha(pixel), clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(double value) {
        // Rounds before clamping: 255.6 rounds to 256 and clamps to 255, and −3 clamps to 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
