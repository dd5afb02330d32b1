/*
 * Composes a framed picture: the frame bitmap comes Base64-encoded from preferences, the photo
 * comes from a system picker into the shared static CommanUtil.bitGet, and Save draws the photo
 * under the frame and writes a PNG. Edit hands off to EditPhotoActivity and picks its result up in
 * onResume through the editPending flag. Edit and Save both go through hasPhoto, so neither runs
 * before a photo is picked.
 */
package com.online.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.melvalin.frame.utils.AdUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Puts the user's photo in the frame that ActivityFrameSelect stored under "BIT_FRAME". The photo
 * is CommanUtil.bitGet, which EditPhotoActivity edits and hands back in CommanUtil.bitSave.
 */
public class CreatePhotoActivity extends Activity {

    /**
     * Tags the picker request so onActivityResult can tell its result apart from any other.
     */
    private static final int PICK_PHOTO_REQUEST = 100;

    ImageView photoView;
    Bitmap frameBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.create_photo_activity);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdUtil.loadBanner(this, adView);

        byte[] frameBytes = Base64.decode(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("BIT_FRAME", ""), Base64.DEFAULT);
        // The frame is decoded once here and kept, because savePhoto sizes its output from it and
        // draws it last.
        frameBitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length);
        ((ImageView) findViewById(R.id.imgFrame)).setImageBitmap(frameBitmap);
        photoView = (ImageView) findViewById(R.id.imgPhoto);
        // A new frame starts without a photo.
        CommanUtil.bitGet = null;

        findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO_REQUEST);
            }
        });
        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the editor when a photo exists; the editor reads the photo from
                // CommanUtil.bitGet rather than from an intent extra.
                if (hasPhoto()) {
                    startActivity(new Intent(CreatePhotoActivity.this, EditPhotoActivity.class));
                }
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPhoto()) {
                    savePhoto();
                }
            }
        });
    }

    /**
     * Edit and Save need a picked photo; without one they only say so.
     */
    private boolean hasPhoto() {
        // Shows the hint as a side effect and returns the check, so callers only need the boolean.
        if (CommanUtil.bitGet == null) {
            Toast.makeText(this, R.string.msg_pickFirst, Toast.LENGTH_SHORT).show();
        }
        return CommanUtil.bitGet != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and a result without a content URI are all
        // ignored, and the current photo stays.
        if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // decodeStream yields null for content that is not a decodable image; the null check
            // below then leaves the previous photo in place.
            Bitmap photo = BitmapFactory.decodeStream(in);
            in.close();
            if (photo != null) {
                CommanUtil.bitGet = photo;
                photoView.setImageBitmap(photo);
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_wentWrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EditPhotoActivity sets editPending when it opens; its result replaces the photo.
        if (CommanUtil.editPending == 1) {
            CommanUtil.editPending = 0;
            // The edited bitmap replaces the photo, so later edits start from it and Save writes
            // it.
            CommanUtil.bitGet = CommanUtil.bitSave;
            photoView.setImageBitmap(CommanUtil.bitGet);
        }
    }

    /**
     * Draws the photo scaled to the frame's size with the frame over it, and writes the result as a
     * new PNG into the app's folder, which LibraryActivity lists.
     */
    private void savePhoto() {
        // Without mounted external storage there is nowhere to write, so nothing is composed.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.msg_SDnotFound, Toast.LENGTH_LONG).show();
            return;
        }
        // The output takes the frame's size, so a 40 by 60 frame gives a 40 by 60 PNG whatever the
        // photo's size.
        Bitmap framed = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        // The photo is stretched to exactly the frame's size without keeping its aspect ratio, so
        // a 1000 by 500 photo is squeezed into 40 by 60.
        canvas.drawBitmap(Bitmap.createScaledBitmap(CommanUtil.bitGet, framed.getWidth(), framed.getHeight(), true), 0, 0, null);
        // Drawn after the photo, so the frame's opaque pixels cover it and only the frame's
        // transparent areas let the photo show through.
        canvas.drawBitmap(frameBitmap, 0, 0, null);

        File appDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        // A millisecond timestamp in the name means each save makes a new file instead of
        // overwriting an earlier one.
        File file = new File(appDir, "Frame_" + System.currentTimeMillis() + ".png");
        try {
            appDir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels written.
            framed.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_wentWrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // Registers the new file with the media scanner so gallery apps list it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        Toast.makeText(this, getString(R.string.msg_saved, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
        AdUtil.displayInterstitial(this);
    }
}
