/*
 * Binds a JSON array of promoted apps to list rows. Each row shows an app name, package name and
 * icon, read from the keys app_name, p_name and icon_url. Rows are recycled through a ViewHolder
 * stored as the view's tag, and icons are fetched and cached by the shared ImageLoader.
 */
package com.melvalin.frame.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.online.photo.frames.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAdListAdapter extends BaseAdapter {

    private JSONObject currentApp = null;
    private LayoutInflater inflater;
    private Context con;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private JSONArray apps;

    public AppAdListAdapter(Context context, JSONArray apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
        con = context;
    }

    public int getCount() {
        return apps.length();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row's root view are not
            // applied.
            convertView = inflater.inflate(R.layout.list_ad_items, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txtAdAppTitle);
            holder.packageName = (TextView) convertView.findViewById(R.id.txtAdAppPackage);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgAdAppLogo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // currentApp is a field that every call overwrites; if this lookup throws, it still
            // holds the object from the previous call.
            currentApp = apps.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String title = null;
        try {
            // A missing key leaves the TextView with its old text, which in a recycled row belongs
            // to another app.
            title = currentApp.getString("app_name");
            holder.title.setText(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String packageName = null;
        try {
            packageName = currentApp.getString("p_name");
            holder.packageName.setText(packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = null;
        try {
            // url stays null when the key is missing and is passed to displayImage as is.
            url = currentApp.getString("icon_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imageLoader.displayImage(url, holder.icon);

        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView packageName;
        ImageView icon;
    }
}
