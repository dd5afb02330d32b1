/*
 * Displays the image file whose path LibraryActivity left in the static AppUtils.bitUrlPath and
 * shares that file through the system chooser. The path is read once when the screen is created,
 * so the image shown and the file shared are the same.
 */
package com.online.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.melvalin.frame.utils.AdUtil;
import com.melvalin.frame.utils.AppUtils;

import java.io.File;

/**
 * Shows the saved picture at AppUtils.bitUrlPath, which LibraryActivity sets, and shares it.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share_activity);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdUtil.loadBanner(this, adView);

        // Captured in a final local so the click listener uses the path as it was at creation,
        // even if the static changes later.
        final String path = AppUtils.bitUrlPath;
        ((ImageView) findViewById(R.id.imgShare)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The file is shared as a file URI in the stream extra, which is where ACTION_SEND
                // receivers look for the content.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                // The chooser lets the user pick which app receives the image each time.
                startActivity(Intent.createChooser(intent, "Share Via"));
            }
        });
    }
}
