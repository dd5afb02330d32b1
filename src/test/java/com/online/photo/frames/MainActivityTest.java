/*
 * Covers the launcher screen with the network switched off during setUp, so the start screen's
 * fetch does nothing there. Start and My Pictures both ask for storage permissions with request
 * code 200 and act only when they are granted. Rate and Share send the same store link for the
 * app. The test reads the activity's pendingAction field directly to confirm that a denial leaves
 * no action waiting.
 */
package com.online.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        AppHost.phone();
        // offline, so that the start screen fetches nothing here
        AppHost.setNetwork(false);
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, AppHost.launcherIntent()).setup().get();
    }

    @Test
    public void opensFromTheLauncherWithBannerAndFourControls() throws Exception {
        // The launcher intent must resolve to MainActivity, which is why the tests build it from
        // that intent.
        assertEquals(MainActivity.class.getName(), AppHost.launcherIntent().getComponent().getClassName());
        // offline the banner is hidden, with a network it shows
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // The network is turned on and the server property points the fetch at localhost before a
        // second activity is built. With a network the banner must show.
        AppHost.setNetwork(true);
        System.setProperty("frames.server", "http://localhost:1/");
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, AppHost.launcherIntent()).setup().get();
        AppHost.finishBackgroundTasks();
        // isShown is true only when the view and all its ancestors are visible and attached.
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertEquals("Start", ((TextView) activity.findViewById(R.id.imgStartCollage)).getText().toString());
        assertEquals("My Pictures", ((TextView) activity.findViewById(R.id.imgOwnCollage)).getText().toString());
        assertEquals("Rate", ((TextView) activity.findViewById(R.id.imgAppRate)).getText().toString());
        assertEquals("Share", ((TextView) activity.findViewById(R.id.imgAppShare)).getText().toString());
    }

    @Test
    public void startAsksForStoragePermissionsAndADenialOpensNothing() {
        activity.findViewById(R.id.imgStartCollage).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // the system's permission prompt
        shadowOf(activity).getNextStartedActivity();

        // Both permissions are denied. After idle, no activity may have started and pendingAction
        // must be back to 0.
        activity.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, activity.pendingAction);
    }

    @Test
    public void myPicturesOpensTheLibraryThroughTheInterstitialOnGrant() {
        activity.findViewById(R.id.imgOwnCollage).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);

        // Once both permissions are granted, idle lets the queued step run, and the library screen
        // is the next activity started.
        activity.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rateAndShareSendTheStoreLink() {
        // Rate uses the link as ACTION_VIEW data. Share puts it in EXTRA_TEXT of the intent inside
        // a chooser, with "Photo Frames" as the subject.
        String storeLink = "https://play.google.com/store/apps/details?id=com.online.photo.frames";
        activity.findViewById(R.id.imgAppRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storeLink, rate.getDataString());

        activity.findViewById(R.id.imgAppShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(storeLink, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Photo Frames", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
