/*
 * Lists saved user accounts, one row each with an icon, a label, a last-login text and a delete
 * button. getView reuses rows through the UserHolder kept in the view tag and rebinds every view
 * on each call, including both click handlers. The label is the phone number when one is stored
 * and the user name otherwise. The delete button shows only while edit mode is on, which
 * setEditing controls. Taps on a row or on its delete button are passed to the clickListener as
 * the row position.
 */
package com.sollarix.csdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollarix.csdk.bean.UserBean;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBean> userBeanList;
    private boolean isEditing = false;
    /**
     * May stay null; both click handlers check it at tap time, so a listener set after the rows
     * are drawn still receives taps.
     */
    private clickListener listener;

    public UserListAdapter(Context context, List<UserBean> userBeanList) {
        mContext = context;
        this.userBeanList = userBeanList;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        UserHolder holder;
        View item;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            item = layoutInflater.inflate(ResourceHelper.getIdByName(mContext, "layout", "ffunc_item_user"), null);
            holder = new UserHolder();
            holder.listItem = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_rl_item"));
            holder.userIcon = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_iv_user_icon"));
            holder.userName = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_tv_phone_num"));
            holder.lastTime = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_tv_login_time"));
            holder.delUser = item.findViewById(ResourceHelper.getIdByName(mContext, "id", "ffunc_iv_del_user"));
            item.setTag(holder);
        } else {
            item = view;
            holder = (UserHolder) item.getTag();
        }
        UserBean userBean = (UserBean) getItem(i);
        // getPhoneNum strips any "area+" prefix, so a user stored as "86+1380000" shows "1380000".
        if (!TextUtils.isEmpty(userBean.getPhoneNum())) {
            holder.userIcon.setBackground(mContext.getResources().getDrawable(ResourceHelper.getIdByName(mContext, "drawable", "ffunc_ic_phone")));
            holder.userName.setText(userBean.getPhoneNum());
        } else {
            holder.userIcon.setBackground(mContext.getResources().getDrawable(ResourceHelper.getIdByName(mContext, "drawable", "ffunc_ic_user")));
            holder.userName.setText(userBean.getUName());
        }
        holder.lastTime.setText(SDKUtils.getLastTime(userBean.getLastLoginTime()));

        // Visibility is set on every bind, because a recycled row may come from the other mode.
        if (isEditing) {
            holder.delUser.setVisibility(View.VISIBLE);
        } else {
            holder.delUser.setVisibility(View.GONE);
        }

        // New handlers are attached on each bind, so a recycled row reports its current position i
        // rather than the one it was first built for.
        holder.delUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserListAdapter.this.listener == null) {
                    return;
                }
                UserListAdapter.this.listener.del(i);
            }
        });
        holder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserListAdapter.this.listener == null) {
                    return;
                }
                UserListAdapter.this.listener.click(i);
            }
        });

        return item;
    }

    @Override
    public int getCount() {
        return userBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return userBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * notifyDataSetChanged makes the list call getView again, which applies the new delete-button
     * visibility to every visible row.
     */
    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
        notifyDataSetChanged();
    }

    public void setClickListener(clickListener listener) {
        this.listener = listener;
    }

    /**
     * click gets the tapped row position, and del gets the position whose delete button was
     * tapped; both index the list given to the constructor.
     */
    public interface clickListener {
        void click(int index);

        void del(int index);
    }

    class UserHolder {
        RelativeLayout listItem;
        ImageView userIcon;
        TextView userName;
        TextView lastTime;
        ImageView delUser;
    }
}
