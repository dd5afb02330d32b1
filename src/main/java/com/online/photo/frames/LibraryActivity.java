/*
 * Shows the images saved in the app's folder on external storage as a three-column grid, and lets
 * the user open one for sharing or delete a selection. onResume runs an AsyncTaskLoadFiles that
 * clears the adapter's path list and refills it from the folder listing. setDataToFile keeps
 * parallel arrays of files, paths and names from a second listing, which tap and delete handlers
 * index by adapter position. A long press enters selection mode, which swaps the toolbars, and
 * deletion removes each selected file from MediaStore, from disk and from the adapter. Two boolean
 * preferences let the user skip the delete confirmation and the long-press help dialog.
 */
package com.online.photo.frames;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.melvalin.frame.utils.AdUtil;
import com.melvalin.frame.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LibraryActivity extends RuntimePermissionsActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;

    /**
     * When true, deletion runs at once without the confirmation dialog; setDeleteDialog writes it
     * when "remember me" is checked.
     */
    public static final String PRF_DELETE_IMAGE_ALERT = "delete_image_alert";
    /**
     * When true, the long-press help dialog is no longer shown after permissions are granted.
     */
    public static final String PRF_DELETE_IMAGE_HELP = "delete_image_help";

    /**
     * Request code passed to requestAppPermissions and matched again in onPermissionsGranted.
     */
    private static final int GALLERY_WORK_REQUEST_PERMISSIONS = 777;

    RelativeLayout defaultToolbar,selectionToolbar;
    TextView noImageText,selectedCountText;
    ImageView imgBackSelection, imgDelete;

    /**
     * Stays null when external storage is not mounted, and every later use checks for that.
     */
    File appDir;
    /**
     * Filled by setDataToFile and read by position when deleting, so it must come from the same
     * folder listing the adapter shows.
     */
    File[] appFiles;
    AsyncTaskLoadFiles loadTask;

    /**
     * True between a long press and leaving selection mode; while true, a tap toggles selection
     * instead of opening the image.
     */
    boolean selectionMode = false;

    String fileNames[];
    String filePaths[];

    /**
     * Writes through the default shared preferences with apply(), so the disk write happens
     * asynchronously but later reads in this process already see the value.
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        return setting.getBoolean(key, defValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_library);

        // Views must be looked up before the adapter, layout manager and listeners below use them.
        init();

        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdUtil.loadBanner(LibraryActivity.this, mAdView);

        try
        {
            // With no mounted storage only a toast is shown and appDir stays null, so neither
            // branch below runs setDataToFile.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.msg_SDnotFound),
                        Toast.LENGTH_LONG).show();
            else
                appDir = new File(Environment.getExternalStorageDirectory() + File.separator
                        + this.getString(R.string.app_name));

            // have the object build the directory structure, if needed.
            if (appDir != null && !appDir.exists())
            {
                // setDataToFile runs only if the folder could be created; a failed mkdirs leaves
                // the arrays null.
                boolean success = appDir.mkdirs();
                if (success)
                    setDataToFile();

            }
            else
            {
                if (appDir != null && appDir.exists())
                    setDataToFile();
            }

            // The adapter starts empty; its paths arrive from loadGalleryData, which onResume
            // calls after onCreate.
            galleryAdapter = new GalleryAdapter();
            setRecycleOrientation();

            recyclerView.setAdapter(galleryAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The help dialog is shown from onPermissionsGranted once this request succeeds.
            requestAppPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},

                    GALLERY_WORK_REQUEST_PERMISSIONS);

        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog for deleting the selection; "Yes" deletes through setRemoveImageAndList
     * and "No" only dismisses, keeping the selection.
     */
    private void setDeleteDialog()
    {
        try
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage(this.getString(R.string.delete) + "?");

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            final CheckBox rememberCheckBox = new CheckBox(this);
            rememberCheckBox.setText(this.getString(R.string.msg_rememberme));
            rememberCheckBox.setPadding(10, 0, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 35;
            params.topMargin = 15;

            layout.addView(rememberCheckBox, params);
            adb.setView(layout);

            adb.setPositiveButton(getString(R.string.dlg_Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The preference is stored only on "Yes", so a checked box followed by "No" is
                    // not remembered.
                    if (rememberCheckBox.isChecked())
                        setBooleanPref(getApplicationContext(), PRF_DELETE_IMAGE_ALERT, true);

                    setRemoveImageAndList();
                    dialog.dismiss();
                }
            });
            adb.setNegativeButton(getString(R.string.dlg_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void init()
    {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noImageText = (TextView) findViewById(R.id.txtNoImageSaved);
        defaultToolbar = (RelativeLayout) findViewById(R.id.layout_defaulttoolbar);
        selectionToolbar = (RelativeLayout) findViewById(R.id.layout_selectiontoolbar);
        imgBackSelection = (ImageView) findViewById(R.id.img_backST);
        imgBackSelection.setOnClickListener(this);
        selectedCountText = (TextView)findViewById(R.id.txt_selectedST);
        imgDelete = (ImageView) findViewById(R.id.img_deleteST);
        imgDelete.setOnClickListener(this);
    }

    /**
     * Swaps the grid for the "no image" text when the adapter has zero paths.
     */
    private void updateEmptyView()
    {
        if (galleryAdapter.getItemCount() == 0)
        {
            recyclerView.setVisibility(View.GONE);
            noImageText.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            noImageText.setVisibility(View.GONE);
        }
    }

    /**
     * Both orientations currently use a three-column grid.
     */
    private void setRecycleOrientation()
    {
        GridLayoutManager layoutManager;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        else
            layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Lists appDir into appFiles and the parallel filePaths and fileNames arrays, all indexed
     * alike; any exception here, such as from a null listing, is caught and leaves the previous
     * arrays in place.
     */
    private void setDataToFile()
    {
        try
        {
            if (appDir.isDirectory())
            {
                appFiles = appDir.listFiles();
                filePaths = new String[appFiles.length];
                fileNames = new String[appFiles.length];

                for (int i = 0; i < appFiles.length; i++)
                {
                    filePaths[i] = appFiles[i].getAbsolutePath();
                    fileNames[i] = appFiles[i].getName();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the two selection-toolbar buttons: back leaves selection mode and clears marks,
        // delete starts removal.
        switch (view.getId())
        {
            case R.id.img_backST:
                selectionToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                galleryAdapter.clearSelections();
                selectionMode = false;
                break;

            case R.id.img_deleteST:
                removeItemFromList();
                break;
        }
    }

    /**
     * With nothing selected only a toast appears; otherwise the stored preference decides whether
     * to delete at once or ask first.
     */
    private void removeItemFromList() {
        try {
            if (galleryAdapter.getSelectedItemCount() != 0) {
                if (getBooleanPref(getApplicationContext(), PRF_DELETE_IMAGE_ALERT, false))
                    setRemoveImageAndList();

                else
                    setDeleteDialog();
            } else
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.msg_imgNotFound),
                        Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.msg_wentWrong),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes each selected file and its adapter row, then re-lists the folder, updates the empty
     * view and leaves selection mode.
     */
    private void setRemoveImageAndList()
    {
        try
        {
            List<Integer> selectedItemPositions = galleryAdapter.getSelectedItems();

            // Positions come in ascending order, so walking them backwards keeps lower positions
            // valid while rows are removed; for selections 1 and 4, row 4 goes first, and row 1 is
            // still row 1 afterwards.
            for (int i = selectedItemPositions.size() - 1; i >= 0; i--)
            {
                int curPos = selectedItemPositions.get(i);
                // appFiles is not shrunk inside the loop, so the original positions still index it
                // correctly.
                File f = appFiles[curPos].getAbsoluteFile();

                if (f.exists())
                {
                    // The MediaStore row is removed before the file so gallery apps do not keep
                    // listing the deleted image.
                    deleteFileFromMediaStore(getApplicationContext().getContentResolver(), f);
                    f.delete();
                    galleryAdapter.removeData(curPos);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.msg_imgNotFound, Toast.LENGTH_SHORT).show();
                    // The loop stops at the first missing file, leaving remaining selected files
                    // untouched.
                    break;
                }
            }

            String msg = getString(R.string.msgDaletePhotoSucessfully);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            // Rebuilds appFiles and the path arrays so they match the adapter's shortened list
            // again.
            setDataToFile();
            updateEmptyView();
            refreshRemoveSelectedItem();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void refreshRemoveSelectedItem()
    {
        try
        {
            selectionMode = false;
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionToolbar.setVisibility(View.GONE);
            galleryAdapter.clearSelections();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Toggles one position and shows the new selected count in the selection toolbar.
     */
    private void myToggleSelection(int idx)
    {
        galleryAdapter.toggleSelection(idx);
        String title = String.valueOf(galleryAdapter.getSelectedItemCount());
        selectedCountText.setText(title);
    }

    /**
     * One-button help dialog about long-press deleting, with a "remember me" box that suppresses
     * it on later grants.
     */
    private void setHelpDialog()
    {
        try
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage(this.getString(R.string.longpresstodelete));

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            final CheckBox rememberCheckBox = new CheckBox(this);
            rememberCheckBox.setText(this.getString(R.string.msg_rememberme));
            rememberCheckBox.setPadding(10, 0, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 35;
            params.topMargin = 15;

            layout.addView(rememberCheckBox, params);
            adb.setView(layout);

            adb.setPositiveButton ( getString(R.string.dlg_Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (rememberCheckBox.isChecked())
                        setBooleanPref(getApplicationContext(), PRF_DELETE_IMAGE_HELP, true);

                    dialog.dismiss();
                }
            });

            adb.show();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the MediaStore Files entry whose DATA column equals the file's path, trying the
     * canonical path first and then the absolute path.
     */
    public void deleteFileFromMediaStore(ContentResolver resolver, File file)
    {
        try
        {
            String canonicalPath;
            try
            {
                // The canonical path resolves symbolic links and relative parts; if that fails,
                // the absolute path is used instead.
                canonicalPath = file.getCanonicalPath();
            }
            catch (IOException e)
            {
                canonicalPath = file.getAbsolutePath();
            }

            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });

            // Zero deleted rows can mean the index stored the unresolved path, so the absolute
            // path is tried, but only when it differs from the one already used.
            if (result == 0)
            {
                final String absolutePath = file.getAbsolutePath();

                if (!absolutePath.equals(canonicalPath))
                    resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }

        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_wentWrong),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loadGalleryData()
    {
        // The previous task is cancelled, so its pending paths are not added after the new clear.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new AsyncTaskLoadFiles(galleryAdapter);
        loadTask.execute();
        // Runs right after execute, so the arrays reflect the folder at the moment the background
        // listing starts.
        setDataToFile();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

        if (GALLERY_WORK_REQUEST_PERMISSIONS == requestCode) {

            // The help dialog appears on every grant until the user checks "remember me" in it.
            if (!getBooleanPref(getApplicationContext(), PRF_DELETE_IMAGE_HELP, false))
                setHelpDialog();

            else
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, back only leaves selection mode; otherwise the activity closes
        // normally.
        if (selectionToolbar.getVisibility() == View.VISIBLE) {
            galleryAdapter.clearSelections();
            selectionToolbar.setVisibility(View.GONE);
            defaultToolbar.setVisibility(View.VISIBLE);
            selectionMode = false;

        }
        else
            super.onBackPressed();
    }

    /**
     * A denied request is ignored; the grid is still loaded in onResume.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGalleryData();
    }

    /**
     * Grid adapter over a list of file paths, with a SparseBooleanArray of selected positions that
     * drives each cell's activated state.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

        /**
         * Filled only by AsyncTaskLoadFiles through addPath, and shortened by removeData.
         */
        List<String> paths = new ArrayList<>();

        /**
         * Holds only true entries, so its size equals the number of selected cells.
         */
        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        public GalleryAdapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.library_grid_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position)
        {
            // The activated state lets the item layout show selected cells differently; it must be
            // reset on every bind because holders are recycled.
            holder.itemView.setActivated(selectedItems.get(position, false));

            //loading image
            File imgFile = new File(paths.get(position));
            final String imgPath = imgFile.getAbsolutePath();

            Glide.with(getApplicationContext()).load("file://"+imgPath)
                    .into(holder.thumbnail);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (selectionMode) {
                            // The position is read at click time because the bound position goes
                            // stale after rows are removed.
                            int currentPosition = recyclerView.getChildAdapterPosition(view);
                            myToggleSelection(currentPosition);
                        } else {
                            // The chosen image's path is passed to ShareActivity through the
                            // static AppUtils.bitUrlPath, taken from filePaths at the same index.
                            AppUtils.bitUrlPath = filePaths[holder.getAdapterPosition()];
                            AdUtil.displayInterstitialThenStart(new Intent(getApplicationContext(),ShareActivity.class),LibraryActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }); //onClick Listener End

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press always enters selection mode and selects or unselects the
                    // pressed cell.
                    selectionMode = true;
                    defaultToolbar.setVisibility(View.GONE);
                    selectionToolbar.setVisibility(View.VISIBLE);
                    int currentPosition = recyclerView.getChildAdapterPosition(v);
                    myToggleSelection(currentPosition);

                    return true;
                }
            }); //LongClick Listener End
        }

        void addPath(String path)
        {
            paths.add(path);
        }

        void clearPaths()
        {
            paths.clear();
        }

        /**
         * notifyItemRemoved lets the item animator animate the removal, and rows after it shift
         * down by one position.
         */
        public void removeData(int position)
        {
            paths.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount()
        {
            return paths.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView thumbnail;

            public MyViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.img_rowgallery);
            }
        }

        //for LongClick Selection
        public void toggleSelection(int pos) {

            // Unselecting deletes the key instead of storing false, which keeps size equal to the
            // selected count.
            if (selectedItems.get(pos, false))
                selectedItems.delete(pos);
            else
                selectedItems.put(pos, true);

            notifyItemChanged(pos);
        }

        /**
         * Every cell is rebound so all activated states are redrawn as unselected.
         */
        public void clearSelections()
        {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        public int getSelectedItemCount() {
            return selectedItems.size();
        }

        /**
         * SparseBooleanArray keeps keys sorted, so the list comes back in ascending position
         * order, which the reverse deletion loop relies on.
         */
        public List<Integer> getSelectedItems() {
            List<Integer> items = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                items.add(selectedItems.keyAt(i));
            }
            return items;
        }
    }

    /**
     * Lists the app folder off the main thread and hands each path to the adapter through progress
     * updates on the main thread.
     */
    public class AsyncTaskLoadFiles extends AsyncTask<Void, String, Void>
    {
        GalleryAdapter adapter;
        File folder;

        public AsyncTaskLoadFiles(GalleryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void  onPreExecute() {
            // The folder path is built the same way as appDir in onCreate.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
            folder = new File(path);
            // Clearing on the main thread before the background listing starts means a reload
            // never duplicates paths.
            adapter.clearPaths();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // listFiles returns null when the folder is missing or unreadable, and the adapter
            // then stays empty.
            File[] files = folder.listFiles();
            if (files == null)
                return null;

            for (File file : files)
            {    publishProgress(file.getAbsolutePath());
                // A cancelled task stops publishing so a newer load owns the adapter.
                if (isCancelled())
                    return null;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... path) {
            // Paths are added without per-item notifications; the single notifyDataSetChanged in
            // onPostExecute draws them all.
            if (!isCancelled())
                adapter.addPath(path[0]);
            super.onProgressUpdate(path);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // AsyncTask skips onPostExecute for a cancelled task, so only the latest load
            // refreshes the grid and the empty view.
            adapter.notifyDataSetChanged();
            updateEmptyView();
            super.onPostExecute(result);
        }
    }

}
