/*
 * Tests the saved-pictures screen over two PNGs, a green and a blue 20x30, written into the app
 * folder with storage granted before every test. open builds the activity and lets its load
 * finish. It then waits until the RecyclerView has laid out one child per adapter item, so cell
 * can pick a cell by index. Dialogs are read with ShadowDialog.getLatestDialog. When the latest
 * dialog is still the same object, no new dialog was shown, which is how the tests check that a
 * remembered answer skips the dialog.
 */
package com.online.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalin.frame.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * The share test compares the tapped path against these two files to learn which colour to
     * expect.
     */
    private File first, second;

    @Before
    public void setUp() throws Exception {
        AppHost.phone();
        AppHost.grantStorage();
        first = AppHost.writePng(new File(AppHost.appFolder(), "one.png"), AppHost.bitmap(20, 30, Color.GREEN, false));
        second = AppHost.writePng(new File(AppHost.appFolder(), "two.png"), AppHost.bitmap(20, 30, Color.BLUE, false));
    }

    private LibraryActivity open() throws Exception {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        AppHost.finishBackgroundTasks();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Waiting for the child count and not only the adapter count matters because cells are
        // fetched by layout index. An index not yet laid out makes getChildAt return null.
        AppHost.waitFor(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        return activity;
    }

    /**
     * A child index equals an adapter position only while every item is laid out, which open waits
     * for.
     */
    private static View cell(LibraryActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /** Ticks "remember" in the latest dialog and answers Yes. */
    private static void rememberAndAnswerYes() {
        // The checkbox is searched for in the dialog's whole view tree, since it is added as
        // custom content rather than as a known id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        checkBoxIn(dialog.getWindow().getDecorView()).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /**
     * Depth-first search that returns the first CheckBox found or null. The loop condition is
     * false at once for a non-ViewGroup, so leaves that are not checkboxes return null.
     */
    private static CheckBox checkBoxIn(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBoxIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String selectedCount(LibraryActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_selectedST)).getText().toString();
    }

    @Test
    public void gridListsTheSavedPicturesOrTheNoImageText() throws Exception {
        LibraryActivity activity = open();
        // Two files give two cells with the no-image text hidden. After both files are deleted, a
        // fresh open must show that text.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoImageSaved).getVisibility());

        first.delete();
        second.delete();
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoImageSaved).getVisibility());
    }

    @Test
    public void unmountedStorageToastsAndTheScreenStillResumes() throws Exception {
        // Unmounted storage must toast msg_SDnotFound during setup. The pause and resume carry no
        // assertion: the test passes if they throw nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        assertEquals(controller.get().getString(R.string.msg_SDnotFound), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
    }

    @Test
    public void resumingWhileTheLastLoadIsPublishingListsEachPictureOnce() throws Exception {
        // A blocking task queued on AsyncTask.SERIAL_EXECUTOR holds back the activity's first
        // load, which queues behind it. After releasing it, the test waits for a marker task;
        // everything queued earlier has then finished its background part, while its results still
        // wait for the main thread.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        hold.countDown();
        CountDownLatch published = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(published::countDown);
        // The 30-second bound keeps a stuck executor from hanging the run; a timeout returns false
        // and fails the test.
        assertTrue(published.await(30, TimeUnit.SECONDS));
        // back on the screen before the first load's paths reach the grid
        activity.onResume();
        AppHost.finishBackgroundTasks();
        // The adapter must end with two items, not four. A resume that overlaps a load still
        // publishing must not add each path twice.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensShareShowingThePictureAndShareSendsTheFile() throws Exception {
        LibraryActivity activity = open();
        // Listing order is not fixed, so the tapped file is read back from AppUtils.bitUrlPath,
        // and either file is accepted.
        cell(activity, 0).performClick();
        AppHost.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

        File tapped = new File(AppUtils.bitUrlPath);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        // Pixel (5,5) of the shared image must have the colour of the file that was tapped.
        int shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgShare)).getDrawable()).getBitmap().getPixel(5, 5);
        assertEquals(tapped.equals(first) ? Color.GREEN : Color.BLUE, shown);

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(tapped), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longPressSelectsWithTheCountAndBackArrowOrBackKeyLeaves() throws Exception {
        LibraryActivity activity = open();
        // A long press enters selection mode, shows the selection toolbar and selects that cell. A
        // plain tap while selecting adds cell 1, so the count reads "2".
        cell(activity, 0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_selectiontoolbar).getVisibility());
        cell(activity, 1).performClick();
        assertEquals("2", selectedCount(activity));

        // The back arrow leaves selection mode and restores the default toolbar.
        activity.findViewById(R.id.img_backST).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_selectiontoolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_defaulttoolbar).getVisibility());
        assertFalse(activity.selectionMode);

        cell(activity, 0).performLongClick();
        assertEquals("1", selectedCount(activity));
        // The back key also ends selection mode first, rather than finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.selectionMode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndRememberSkipsTheDialog() throws Exception {
        LibraryActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The first delete shows the confirmation. Remembering and answering Yes removes the one
        // selected file, leaves one item and ends selection mode.
        cell(activity, 0).performLongClick();
        activity.findViewById(R.id.img_deleteST).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        rememberAndAnswerYes();
        assertEquals(1, AppHost.appFolder().listFiles().length);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(activity.selectionMode);

        // The grid must re-lay out with one child before cell 0 is used again.
        AppHost.waitFor(() -> grid.getChildCount() == 1);
        cell(activity, 0).performLongClick();
        activity.findViewById(R.id.img_deleteST).performClick();
        // The second delete shows no new dialog, because the answer was remembered. It removes the
        // last file and shows the no-image text.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals(0, AppHost.appFolder().listFiles().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoImageSaved).getVisibility());
    }

    @Test
    public void deleteWithNothingSelectedOnlyToasts() throws Exception {
        LibraryActivity activity = open();
        // A long press followed by a tap on the same cell deselects it, so the count reads "0".
        // Delete then only toasts msg_imgNotFound, shows no dialog and keeps both files.
        cell(activity, 0).performLongClick();
        cell(activity, 0).performClick();
        assertEquals("0", selectedCount(activity));
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.img_deleteST).performClick();
        assertEquals(activity.getString(R.string.msg_imgNotFound), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(2, AppHost.appFolder().listFiles().length);
    }

    @Test
    public void helpDialogShowsAfterThePermissionsUntilRemembered() throws Exception {
        // With both storage permissions denied, opening shows no dialog. The help dialog appears
        // only once a grant arrives through request code 777, using the permissions actually
        // requested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LibraryActivity activity = open();
        assertNull(ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(777, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.longpresstodelete),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        rememberAndAnswerYes();

        // After "remember" was ticked, a later open with storage granted must show no new help
        // dialog.
        AppHost.grantStorage();
        open();
        assertSame(help, ShadowDialog.getLatestDialog());
    }
}
