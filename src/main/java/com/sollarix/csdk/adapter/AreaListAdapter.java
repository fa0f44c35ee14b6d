/*
 * Feeds a list view with rows built from a list of "name+code" strings, each shown as a name text
 * and a "+"-prefixed code text. getView inflates a row layout only when no recycled view is passed
 * in. It caches the row's two text views in a ViewHolder on the view's tag, so later calls reuse
 * them. The list is stored by reference, not copied, so the caller must call notifyDataSetChanged
 * after changing it.
 */
package com.sollarix.csdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollarix.utils.ResourceHelper;

import java.util.List;

public class AreaListAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> areaList;

    public AreaListAdapter(Context context, List<String> areaList) {
        mContext = context;
        this.areaList = areaList;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View item;
        // Android passes null when it has no row to recycle; otherwise the tag set below already
        // holds the holder.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            item = layoutInflater.inflate(ResourceHelper.getIdByName(mContext, "layout", "ffunc_item_area"), null);
            holder = new ViewHolder();
            holder.tvName = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "item_area_name"));
            holder.tvCode = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "item_area_code"));
            item.setTag(holder);
        } else {
            item = view;
            holder = (ViewHolder) item.getTag();
        }
        String areaItem = getItem(i);
        // Entries have the form "name+code"
        String[] nameAndCode = areaItem.split("\\+");
        // Every entry needs text after its first "+", or nameAndCode[1] throws. "+44" gives an empty
        // name, and in "a+b+c" the "c" is dropped.
        holder.tvName.setText(nameAndCode[0]);
        holder.tvCode.setText("+" + nameAndCode[1]);
        return item;
    }

    @Override
    public int getCount() {
        return areaList.size();
    }

    @Override
    public String getItem(int i) {
        return areaList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvCode;
    }
}
