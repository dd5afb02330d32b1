/*
 * Runs the start screen against a FramesServer that serves stubs/server on port 0, so the system
 * picks a free port. The "frames.server" system property points the app at that server's URL, and
 * it must be set before any MainActivity is built. startScreen builds the activity from the
 * launcher intent and lets background work finish. The tests then read the frame JSON stored under
 * "FRAME_ARRAY_SET" and the promoted-app list in AppUtils.apps. tearDown stops the server after
 * every test.
 */
package com.online.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalin.frame.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import framesserver.FramesServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The start screen's fetch from the frames server (the stand-in in stubs/server, on a free port).
 */
@RunWith(RobolectricTestRunner.class)
public class FramesServerTest {

    private FramesServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.phone();
        // With port 0 the system chooses the port, and url() reports the address actually bound;
        // the expected frame URLs are built from it.
        server = new FramesServer(new File("stubs/server"), 0).start();
        System.setProperty("frames.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for background tasks before returning, so the fetch's stored results can be asserted
     * straight away.
     */
    private MainActivity startScreen() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppHost.launcherIntent()).setup().get();
        AppHost.finishBackgroundTasks();
        return activity;
    }

    /**
     * The default is null, so a null result means no fetch ever stored a list.
     */
    private String storedFrames() {
        return PreferenceManager.getDefaultSharedPreferences(AppHost.phoneContext()).getString("FRAME_ARRAY_SET", null);
    }

    @Test
    public void startScreenStoresTheServersFramesAndApps() throws Exception {
        MainActivity activity = startScreen();
        // The server supplies three frames and three apps. The first frame's img_url is the server
        // URL plus its relative path, so the URLs follow whichever port was chosen.
        JSONArray frames = new JSONArray(storedFrames());
        assertEquals(3, frames.length());
        assertEquals(server.url() + "files/frames/frame_blue.png", frames.getJSONObject(0).getString("img_url"));
        assertEquals(3, AppUtils.apps.length());
        assertEquals("com.example.photocollage", AppUtils.apps.getJSONObject(0).getString("p_name"));
        // the fetch alone opens no screen
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startWithNoStoredListFetchesThenOpensTheGrid() throws Exception {
        // Offline at launch, the fetch stores nothing, so the first Start tap only toasts. Once
        // online, the same tap fetches first and then opens the frame grid, which holds all three
        // frames.
        AppHost.setNetwork(false);
        MainActivity activity = startScreen();
        AppHost.grantStorage();

        activity.findViewById(R.id.imgStartCollage).performClick();
        assertEquals("Need Internet for First Time!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppHost.setNetwork(true);
        activity.findViewById(R.id.imgStartCollage).performClick();
        AppHost.finishBackgroundTasks();
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFrameSelect.class.getName(), grid.getComponent().getClassName());

        ActivityFrameSelect frameSelect = Robolectric.buildActivity(ActivityFrameSelect.class, grid).setup().get();
        assertEquals(3, ((GridView) frameSelect.findViewById(R.id.gridview)).getAdapter().getCount());
        // the app started again later: its fetch opens nothing by itself
        assertNull(shadowOf(startScreen()).getNextStartedActivity());
    }

    @Test
    public void exitDialogListsThePromotedAppsAndYesCloses() throws Exception {
        MainActivity activity = startScreen();
        // Back does not finish the screen at once. It opens the exit dialog, whose list shows the
        // three promoted apps.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        ListView apps = exit.findViewById(R.id.listAdApp);
        assertEquals(3, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(1, null, apps);
        assertEquals("Sketch Maker", ((TextView) row.findViewById(R.id.txtAdAppTitle)).getText().toString());
        // The row's logo is set asynchronously, so the test waits for a drawable before tapping
        // the row.
        AppHost.waitFor(() -> ((ImageView) row.findViewById(R.id.imgAdAppLogo)).getDrawable() != null);

        // Tapping row 1 opens a confirmation. Its positive button starts a view of that app's
        // store page, and idle lets the queued start run.
        apps.performItemClick(row, 1, 0);
        AlertDialog redirect = (AlertDialog) ShadowDialog.getLatestDialog();
        redirect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sketchmaker",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Yes in the exit dialog is what finishes the activity.
        exit.findViewById(R.id.cadbtnYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServerThatIsDownOrAnswersNoJsonStoresNothing() throws Exception {
        // A stopped server and a server answering 200 with an HTML body must both leave nothing
        // stored. AppUtils.apps must stay null and the screen must stay open.
        server.stop();
        startScreen();
        assertNull(storedFrames());

        HttpServer notJson = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        notJson.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        notJson.start();
        System.setProperty("frames.server", "http://localhost:" + notJson.getAddress().getPort() + "/");
        MainActivity activity = startScreen();
        // The server is stopped with no delay once the screen's fetch has finished.
        notJson.stop(0);
        assertNull(storedFrames());
        assertNull(AppUtils.apps);
        assertFalse(activity.isFinishing());
    }
}
