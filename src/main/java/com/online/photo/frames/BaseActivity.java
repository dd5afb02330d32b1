/*
 * Gives every image screen the same image loader instance and the same options menu. Subclasses
 * inherit both; the menu's item handling lives in the subclasses.
 */
package com.online.photo.frames;

import android.app.Activity;
import android.view.Menu;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base for the image screens: holds the shared image loader and the options menu whose pause
 * items AbsListViewBaseActivity handles.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The loader is a process-wide singleton, so every screen shares one cache and configuration.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
}
