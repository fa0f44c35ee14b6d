/*
 * Shows a permission list in which each element of a JSONArray becomes a row with an icon read
 * from app assets, a name and a description. getView reuses recycled rows through the PermiHolder
 * kept in the view tag. It then fills all three views on every call, so nothing from a previous
 * item lingers. getCount and getItem read the array directly, so the array is shared with the
 * caller rather than copied.
 */
package com.sollarix.csdk.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollarix.utils.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows come from a JSONArray of objects with "icon", "name" and "desc" keys. Icons are loaded from
 * the assets folder sollarix/permissions/.
 */
public class PermiListAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray permissionArray;

    public PermiListAdapter(Context context, JSONArray permissions) {
        mContext = context;
        permissionArray = permissions;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PermiHolder holder;
        View item;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            item = layoutInflater.inflate(ResourceHelper.getIdByName(mContext, "layout", "ffunc_item_permi"), null);
            holder = new PermiHolder();
            holder.permiIcon = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_iv_permi"));
            holder.permiName = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_tv_permi_name"));
            holder.permiDesc = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_tv_permi_desc"));
            item.setTag(holder);
        } else {
            item = view;
            holder = (PermiHolder) item.getTag();
        }
        InputStream in = null;
        // optJSONObject gives null for an element that is not a JSON object, and the optString
        // call below would then throw, so every element must be an object.
        JSONObject permission = (JSONObject) getItem(i);
        // A missing "icon" key gives "" here, so the path is just the folder name.
        String icon = "sollarix/permissions/" + permission.optString("icon");
        // If an exception is thrown here, the icon is cleared, so a recycled row doesn't keep the
        // bitmap of the item it showed before.
        try {
            in = mContext.getAssets().open(icon);
            holder.permiIcon.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            holder.permiIcon.setImageBitmap(null);
        } finally {
            // The stream is closed whether decoding worked or not; a close failure is ignored
            // because the icon has already been set or cleared.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Missing "name" or "desc" keys show as empty text.
        holder.permiName.setText(permission.optString("name"));
        holder.permiDesc.setText(permission.optString("desc"));
        return item;
    }

    @Override
    public int getCount() {
        return permissionArray.length();
    }

    @Override
    public Object getItem(int i) {
        return permissionArray.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class PermiHolder {
        ImageView permiIcon;
        TextView permiName;
        TextView permiDesc;
    }
}
