/*
 * Lets the user restyle one photo, read from CommanUtil.bitGet, by compositing a translucent
 * overlay or running one of 29 image filters, and publishes each result in CommanUtil.bitSave.
 * Overlay taps go to setOverlays, which blends on the UI thread through setOverlay. Effect taps go
 * to setEffects, which starts an EffectTask: the filter runs in the background, and the result
 * comes back through the shared effectBitmap field and is displayed in onPostExecute. Every edit
 * starts from originalBitmap, so a new choice replaces the previous one instead of stacking on it.
 */
package com.online.photo.frames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvalin.frame.adapter.GalleryImageAdapter;
import com.righrise.frame.imageeffect.ImageFilters;

public class EditPhotoActivity extends Activity {
    /**
     * photoView shows the current result; the other three image views act as buttons.
     */
    ImageView photoView, doneButton, overlayButton, effectButton;
    Gallery overlayGallery, effectGallery;
    ProgressDialog progressDialog;
    /**
     * The unedited source photo, taken from CommanUtil.bitGet in onCreate; every overlay and
     * effect reads from it and never writes it.
     */
    Bitmap originalBitmap;
    /**
     * Twenty overlay drawables in gallery order; the overlay gallery's click handler passes the id
     * at the tapped position to setOverlays.
     */
    int[] overlayIds = new int[]{
            R.drawable.overlay1, R.drawable.overlay2, R.drawable.overlay3, R.drawable.overlay4,
            R.drawable.overlay5, R.drawable.overlay6, R.drawable.overlay7, R.drawable.overlay8,
            R.drawable.overlay9, R.drawable.overlay10, R.drawable.overlay11, R.drawable.overlay12,
            R.drawable.overlay13, R.drawable.overlay14, R.drawable.overlay15, R.drawable.overlay16,
            R.drawable.overlay17, R.drawable.overlay18, R.drawable.overlay19, R.drawable.overlay20};
    /**
     * Twenty-nine effect thumbnails whose order must match the cases in setEffects and
     * EffectTask.doInBackground, since a tap is matched to its filter by position alone.
     */
    int[] effectIds = new int[]{
            R.drawable.effect_black, R.drawable.effect_boost_1, R.drawable.effect_boost_2,
            R.drawable.effect_boost_3, R.drawable.effect_brightness, R.drawable.effect_color_red,
            R.drawable.effect_color_green, R.drawable.effect_color_blue, R.drawable.effect_color_depth_64,
            R.drawable.effect_color_depth_32, R.drawable.effect_contrast, R.drawable.effect_emboss,
            R.drawable.effect_engrave, R.drawable.effect_flea, R.drawable.effect_gaussian_blue,
            R.drawable.effect_gamma, R.drawable.effect_grayscale, R.drawable.effect_hue,
            R.drawable.effect_invert, R.drawable.effect_mean_remove, R.drawable.effect_saturation,
            R.drawable.effect_sepia, R.drawable.effect_sepia_green, R.drawable.effect_sepia_blue,
            R.drawable.effect_smooth, R.drawable.effect_sheding_cyan, R.drawable.effect_sheding_yellow,
            R.drawable.effect_sheding_green, R.drawable.effect_tint};
    Bitmap previewBitmap = null;
    /**
     * Written by EffectTask.doInBackground on a worker thread and read by onPostExecute on the UI
     * thread.
     */
    Bitmap effectBitmap = null;
    ImageFilters imageFilters = new ImageFilters();

    /**
     * Returns a new ARGB_8888 bitmap of bmp1's size: bmp1 is drawn at the origin, then bmp2,
     * stretched to the same size, is drawn over it at the given alpha (0 to 255). With opacity 50,
     * an opaque overlay pixel contributes about 50/255, roughly 20 percent, and the base pixel
     * about 80 percent.
     */
    public static Bitmap setOverlay(Bitmap bmp1, Bitmap bmp2, int opacity) {
        int width = bmp1.getWidth();
        int height = bmp1.getHeight();
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            // If scaling runs out of memory, bmp2 keeps its own size and is drawn from the
            // top-left corner.
            bmp2 = Bitmap.createScaledBitmap(bmp2, width, height, false);
        } catch (OutOfMemoryError e) {
        }

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        Paint paint = new Paint();
        paint.setAlpha(opacity);
        canvas.drawBitmap(bmp2, 0, 0, paint);

        return bmOverlay;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is created already full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.edit_photo_activity);
        photoView = (ImageView) findViewById(R.id.imgShowGet);
        photoView.setImageBitmap(CommanUtil.bitGet);
        // bitSave starts out equal to the source, so closing without an edit leaves the original
        // as the result.
        CommanUtil.bitSave = CommanUtil.bitGet;
        originalBitmap = CommanUtil.bitSave;
        CommanUtil.editPending = 1;
        CommanUtil.editCount++;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss the dialog while a filter is still running;
        // EffectTask.onPostExecute dismisses it.
        progressDialog.setCancelable(false);

        //Set overlays gallery data
        overlayGallery = (Gallery) findViewById(R.id.gallryOvetly);
        overlayGallery.setAdapter(new GalleryImageAdapter(this, overlayIds));
        overlayGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Set overlay
                setOverlays(overlayIds[position]);

            }
        });

        //Set effects gallery data
        effectGallery = (Gallery) findViewById(R.id.gallryEffect);
        // The effect gallery passes the tapped position, not a drawable id; setEffects turns that
        // position into a filter.
        effectGallery.setAdapter(new GalleryImageAdapter(this, effectIds));
        effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Set effect
                setEffects(position);
            }
        });

        //Set overlays button
        overlayButton = (ImageView) findViewById(R.id.imgSetOverlays);
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the overlay gallery and always hides the effect gallery, so at most one
                // gallery is open after a tap.
                if (overlayGallery.getVisibility() == View.GONE) {
                    overlayGallery.setVisibility(View.VISIBLE);
                } else {
                    overlayGallery.setVisibility(View.GONE);
                }
                effectGallery.setVisibility(View.GONE);
            }
        });

        //Set effect button
        effectButton = (ImageView) findViewById(R.id.imgSetEffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the overlay button: toggles the effect gallery and always hides the
                // overlay gallery.
                if (effectGallery.getVisibility() == View.GONE) {
                    effectGallery.setVisibility(View.VISIBLE);
                } else {
                    effectGallery.setVisibility(View.GONE);
                }
                overlayGallery.setVisibility(View.GONE);

            }
        });

        //Done button
        doneButton = (ImageView) findViewById(R.id.imgEditDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves CommanUtil.bitSave holding the last overlay or effect result.
                finish();

            }
        });

}

    /**
     * Runs on the UI thread, decoding the chosen overlay resource and blending it over the
     * original at alpha 50.
     */
    public void setOverlays(int drawable) {
        Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), drawable);
        try {
            CommanUtil.bitSave = setOverlay(originalBitmap, overlayBitmap, 50);
            photoView.setImageBitmap(CommanUtil.bitSave);
        } catch (NullPointerException|OutOfMemoryError e) {
            Toast.makeText(EditPhotoActivity.this,"Something wrong! Try again!",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Maps gallery position p in 0 to 28 to EffectTask index p + 1; any other position starts no
     * task. For example, position 5 (effect_color_red) runs EffectTask(6), which applies the color
     * filter with 255 for the first channel and 0 for the other two.
     */
    public void setEffects(int index) {
        switch (index) {
            case 0:
                new EffectTask(1).execute();
                break;
            case 1:
                new EffectTask(2).execute();
                break;
            case 2:
                new EffectTask(3).execute();
                break;
            case 3:
                new EffectTask(4).execute();
                break;
            case 4:
                new EffectTask(5).execute();
                break;
            case 5:
                new EffectTask(6).execute();
                break;
            case 6:
                new EffectTask(7).execute();
                break;
            case 7:
                new EffectTask(8).execute();
                break;
            case 8:
                new EffectTask(9).execute();
                break;
            case 9:
                new EffectTask(10).execute();
                break;
            case 10:
                new EffectTask(11).execute();
                break;
            case 11:
                new EffectTask(12).execute();
                break;
            case 12:
                new EffectTask(13).execute();
                break;
            case 13:
                new EffectTask(14).execute();
                break;
            case 14:
                new EffectTask(15).execute();
                break;
            case 15:
                new EffectTask(16).execute();
                break;
            case 16:
                new EffectTask(17).execute();
                break;
            case 17:
                new EffectTask(18).execute();
                break;
            case 18:
                new EffectTask(19).execute();
                break;
            case 19:
                new EffectTask(20).execute();
                break;
            case 20:
                new EffectTask(21).execute();
                break;
            case 21:
                new EffectTask(22).execute();
                break;
            case 22:
                new EffectTask(23).execute();
                break;
            case 23:
                new EffectTask(24).execute();
                break;
            case 24:
                new EffectTask(25).execute();
                break;
            case 25:
                new EffectTask(26).execute();
                break;
            case 26:
                new EffectTask(27).execute();
                break;
            case 27:
                new EffectTask(28).execute();
                break;
            case 28:
                new EffectTask(29).execute();
                break;
        }
    }

    /**
     * Runs one filter off the UI thread: onPreExecute shows the dialog, doInBackground writes
     * effectBitmap, and onPostExecute displays it and closes the dialog.
     */
    private class EffectTask extends AsyncTask<Void, Void, Void> {

        /**
         * One-based filter number in the range 1 to 29, as passed by setEffects.
         */
        int effectIndex;

        public EffectTask(int efIndex) {
            effectIndex = efIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // filter run.
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each case filters originalBitmap with fixed parameters; an index outside 1 to 29
            // leaves effectBitmap as it was. Cases 22 to 24 share one sepia method and differ only
            // in their three factors, and cases 26 to 28 share the shading filter with different
            // colors.
            switch (effectIndex) {
                case 1:
                    effectBitmap = imageFilters.applyBlackFilter(originalBitmap);
                    break;
                case 2:
                    effectBitmap = imageFilters.applyBoostEffect(originalBitmap, 1, 1.0f);
                    break;
                case 3:
                    effectBitmap = imageFilters.applyBoostEffect(originalBitmap, 2, 1.0f);
                    break;
                case 4:
                    effectBitmap = imageFilters.applyBoostEffect(originalBitmap, 3, 3.0f);
                    break;
                case 5:
                    effectBitmap = imageFilters.applyBrightnessEffect(originalBitmap, 80);
                    break;
                case 6:
                    effectBitmap = imageFilters.applyColorFilterEffect(originalBitmap, 255d, 0, 0);
                    break;
                case 7:
                    effectBitmap = imageFilters.applyColorFilterEffect(originalBitmap, 0, 255d, 0);
                    break;
                case 8:
                    effectBitmap = imageFilters.applyColorFilterEffect(originalBitmap, 0, 0, 255d);
                    break;
                case 9:
                    effectBitmap = imageFilters.applyDecreaseColorDepthEffect(originalBitmap, 64);
                    break;
                case 10:
                    effectBitmap = imageFilters.applyDecreaseColorDepthEffect(originalBitmap, 32);
                    break;
                case 11:
                    effectBitmap = imageFilters.applyContrastEffect(originalBitmap, 70d);
                    break;
                case 12:
                    effectBitmap = imageFilters.applyEmbossEffect(originalBitmap);
                    break;
                case 13:
                    effectBitmap = imageFilters.applyEngraveEffect(originalBitmap);
                    break;
                case 14:
                    effectBitmap = imageFilters.applyFleaEffect(originalBitmap);
                    break;
                case 15:
                    effectBitmap = imageFilters.applyGaussianBlurEffect(originalBitmap);
                    break;
                case 16:
                    effectBitmap = imageFilters.applyGammaEffect(originalBitmap, 1.8d, 1.8d, 1.8d);
                    break;
                case 17:
                    effectBitmap = imageFilters.applyGreyscaleEffect(originalBitmap);
                    break;
                case 18:
                    effectBitmap = imageFilters.applyHueFilter(originalBitmap, 2);
                    break;
                case 19:
                    effectBitmap = imageFilters.applyInvertEffect(originalBitmap);
                    break;
                case 20:
                    effectBitmap = imageFilters.applyMeanRemovalEffect(originalBitmap);
                    break;
                case 21:
                    effectBitmap = imageFilters.applySaturationFilter(originalBitmap, 1);
                    break;
                case 22:
                    effectBitmap = imageFilters.applySepiaToningEffect(originalBitmap, 10, 1.5, 0.6, 0.12);
                    break;
                case 23:
                    effectBitmap = imageFilters.applySepiaToningEffect(originalBitmap, 10, .88, 2.45, 1.43);
                    break;
                case 24:
                    effectBitmap = imageFilters.applySepiaToningEffect(originalBitmap, 10, 1.2, 0.87, 2.1);
                    break;
                case 25:
                    effectBitmap = imageFilters.applySmoothEffect(originalBitmap, 100f);
                    break;
                case 26:
                    effectBitmap = imageFilters.applyShadingFilter(originalBitmap, Color.CYAN);
                    break;
                case 27:
                    effectBitmap = imageFilters.applyShadingFilter(originalBitmap, Color.YELLOW);
                    break;
                case 28:
                    effectBitmap = imageFilters.applyShadingFilter(originalBitmap, Color.GREEN);
                    break;
                case 29:
                    effectBitmap = imageFilters.applyTintEffect(originalBitmap, 100);
                    break;
            }
            // The result travels through effectBitmap rather than the return value, because the
            // task's result type is Void.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, so the view can be updated directly.
            super.onPostExecute(aVoid);

            try{
                CommanUtil.bitSave = effectBitmap;
                photoView.setImageBitmap(CommanUtil.bitSave);
            }catch (NullPointerException | OutOfMemoryError e){
                Toast.makeText(EditPhotoActivity.this,"Something wrong! Try again!",Toast.LENGTH_SHORT).show();
                finish();
            }
            // Runs after the try, so the dialog is dismissed even when the activity has just been
            // finished.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

        }

    }
    /**
     * Keeps the default behaviour, which closes the activity with CommanUtil.bitSave unchanged.
     */
    public void onBackPressed(){
        super.onBackPressed();

    }

    /**
     * Returns true only when the system reports an active network that is connected; no active
     * network gives a null info object, and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
