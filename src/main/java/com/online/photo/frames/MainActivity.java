/*
 * Launcher screen: sets up the image loader and a banner ad, starts an AdsLoaderTask when online,
 * and offers buttons for picking a frame, opening the saved library, rating and sharing the app.
 * The two storage-dependent buttons only record a pendingAction and request storage permissions;
 * onPermissionsGranted then runs the recorded action. The frame action reads a cached JSON array
 * from preferences into the static imgs, and without it needs network to start an AdsLoaderTask
 * with AppUtils.frameSelectPending set. Back opens a custom exit dialog that can list other apps
 * from AppUtils.apps, each linking to its store page after a confirmation.
 */
package com.online.photo.frames;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.melvalin.frame.utils.AdUtil;
import com.melvalin.frame.utils.AdsLoaderTask;
import com.melvalin.frame.utils.AppAdListAdapter;
import com.melvalin.frame.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;

public class MainActivity extends RuntimePermissionsActivity {
    private Dialog m_dialog;
    SharedPreferences prefs;
    /**
     * 0 means nothing pending, 1 the frame picker and 2 the library; it survives until the
     * permission result arrives.
     */
    int pendingAction=0;
    /**
     * Static, so a frame list loaded once stays available to later instances and to other
     * activities.
     */
    public static JSONArray imgs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // The launcher screen starts the program, so the image loader is set up here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdUtil.loadBanner(MainActivity.this, mAdView);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Ads are only fetched when a network is reported available.
        if(AppUtils.isNetworkAvailable(MainActivity.this)){
            new AdsLoaderTask(this).execute();
        }
        findViewById(R.id.imgStartCollage).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // The action is deferred until storage permission is confirmed in
                // onPermissionsGranted.
                pendingAction = 1;
                requestStoragePermissions();
            }
        });
        findViewById(R.id.imgOwnCollage).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pendingAction = 2;
                requestStoragePermissions();
            }
        });
        findViewById(R.id.imgAppRate).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens this app's own store page through any app that handles ACTION_VIEW for the
                // URL.
                String str = "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
                MainActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.imgAppShare).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Shares the store link as plain text, with the app name as subject, through the
                // system chooser.
                String url = "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName();
                String subjectId = MainActivity.this.getResources().getString(R.string.app_name);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.putExtra(Intent.EXTRA_SUBJECT, subjectId);
                MainActivity.this.startActivity(Intent.createChooser(intent, "Share Via"));
            }
        });
    }

    /**
     * Asks for the storage permissions with request code 200, which onPermissionsGranted matches.
     */
    private void requestStoragePermissions() {
        requestAppPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only request code 200, sent by requestStoragePermissions, triggers the pending action.
        if(requestCode == 200){
            switch (pendingAction) {
                case 1:
                    // A missing preference leaves imgs at whatever value it already had; a parse
                    // failure is caught and also leaves it unchanged.
                    if(prefs.getString("FRAME_ARRAY_SET",null)!=null){
                        try {
                            imgs = new JSONArray(prefs.getString("FRAME_ARRAY_SET","[]"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no frame list at all, the picker cannot open yet, so it is either
                    // fetched or the user is told to go online.
                    if(imgs!=null){
                        startActivity(new Intent(MainActivity.this,ActivityFrameSelect.class));
                    }else{
                        if(isNetworkAvailable()){
                            // The flag is set before starting AdsLoaderTask so that task can tell
                            // a frame pick is waiting.
                            AppUtils.frameSelectPending=1;
                            new AdsLoaderTask(MainActivity.this).execute();
                        }else{
                            Toast.makeText(MainActivity.this,"Need Internet for First Time!",Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case 2:
                    // The interstitial ad is shown before LibraryActivity starts.
                    AdUtil.displayInterstitialThenStart(new Intent(MainActivity.this, LibraryActivity.class), MainActivity.this);
                    break;

                default:

                    break;
            }
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        // Clearing the action means a later grant from another request will not run a stale
        // choice.
        pendingAction = 0;
    }
    /**
     * True only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    public void onBackPressed()
    {
        // Back never closes the screen directly; it always goes through the exit dialog.
        showCustomDialog();
    }

    public void showCustomDialog()
    {

        // A new borderless dialog without a title bar is built on every back press.
        m_dialog = new Dialog(this,R.style.Dialog_No_Border);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.custom_dialog, null);
        View extra=view.findViewById(R.id.viewExtra);
        ListView listView=(ListView)view.findViewById(R.id.listAdApp);
        // The app list and its companion view are shown only when AppUtils.apps has been filled.
        if(AppUtils.apps!=null){
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new AppAdListAdapter(this,AppUtils.apps));
            extra.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.GONE);
            extra.setVisibility(View.GONE);
        }
        Button btnYes=(Button)view.findViewById(R.id.cadbtnYes);
        Button btnNo=(Button)view.findViewById(R.id.cadbtnNo);
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "Yes" dismisses and finishes the activity; "No" only dismisses.
                switch (v.getId()) {
                    case R.id.cadbtnYes:
                        m_dialog.dismiss();
                        finish();
                        break;

                    case R.id.cadbtnNo:
                        m_dialog.dismiss();
                        break;
                }

            }
        };
        btnYes.setOnClickListener(onClickListener);
        btnNo.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The store URL and dialog title are read from the tapped row's text views rather
                // than from the adapter data.
                TextView packageName = (TextView) view.findViewById(R.id.txtAdAppPackage);
                TextView appName = (TextView) view.findViewById(R.id.txtAdAppTitle);
                String strAppPackage = "https://play.google.com/store/apps/details?id=" + packageName.getText().toString();
                String strMsg = "Do you want to redirect to this app?";
                String strTitle = appName.getText().toString();
                setPlayDialog(strAppPackage, strTitle, strMsg);
            }
        });

        m_dialog.setContentView(view);
        m_dialog.show();
    }

    /**
     * Asks before leaving the app; "Yes" opens appUrl with ACTION_VIEW, "No" just dismisses.
     */
    private void setPlayDialog(final String appUrl,String appTitle,String msg)
    {
        try
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(appTitle);
            adb.setMessage(msg);
            adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.setData(Uri.parse(appUrl));
                    MainActivity.this.startActivity(storeIntent);
                    dialog.dismiss();
                }
            });
            adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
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
}
