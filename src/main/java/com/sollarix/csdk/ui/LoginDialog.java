package com.sollarix.csdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollarix.csdk.adapter.UserListAdapter;
import com.sollarix.csdk.bean.UserBean;
import com.sollarix.csdk.contro.ApiClient;
import com.sollarix.csdk.contro.DBHelper;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;

import java.util.List;

/**
 * Login dialog: phone + code, account + password, the visitor button and the saved accounts.
 * Requests go out with the controller's listener for each login way; closing it cancels the dialog.
 */
public class LoginDialog extends BaseDialog {
    private CallBack mCallBack;
    private List<UserBean> mUsers;
    private UserListAdapter mAdapter;
    private boolean mEditing;

    private View ll_phone, ll_account, ll_users;
    private EditText et_phone, et_code, et_account, et_pwd;
    private TextView tv_tab_phone, tv_tab_account, tv_vcode, tv_edit;

    public LoginDialog(Context context, boolean visitorOn, CallBack callBack) {
        super(context);
        mCallBack = callBack;
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ffunc_dialog_login"));
        setView(ResourceHelper.getStringById(mContext, "ffunc_login_title"), false, true);
        setCanceledOnTouchOutside(false);
        // 关闭即用户取消登录
        find("iv_close").setOnClickListener(v -> cancel());

        ll_phone = find("ll_login_phone");
        ll_account = find("ll_login_account");
        ll_users = find("ll_users");
        et_phone = find("et_phone");
        et_code = find("et_code");
        et_account = find("et_account");
        et_pwd = find("et_pwd");
        tv_tab_phone = find("tv_tab_phone");
        tv_tab_account = find("tv_tab_account");
        tv_vcode = find("tv_vcode");
        tv_edit = find("tv_edit");

        tv_tab_phone.setOnClickListener(v -> switchTab(true));
        tv_tab_account.setOnClickListener(v -> switchTab(false));
        switchTab(true);
        tv_vcode.setOnClickListener(v -> sendCode());
        find("btn_login_phone").setOnClickListener(v -> phoneLogin());
        find("btn_login_account").setOnClickListener(v -> accountLogin());
        View visitor = find("btn_visitor");
        visitor.setVisibility(visitorOn ? View.VISIBLE : View.GONE);
        visitor.setOnClickListener(v -> ApiClient.visitorLogin(mContext, mCallBack.listener("visitor")));

        // 已保存的账号
        mUsers = DBHelper.getInstance().getUsers();
        mAdapter = new UserListAdapter(mContext, mUsers);
        mAdapter.setClickListener(new UserListAdapter.clickListener() {
            @Override
            public void click(int index) {
                ApiClient.token(mContext, mUsers.get(index).getToken(), mCallBack.listener("token"));
            }

            @Override
            public void del(int index) {
                DBHelper.getInstance().deleteUser(mUsers.remove(index).getUId());
                refreshUsers();
            }
        });
        ((ListView) find("lv_users")).setAdapter(mAdapter);
        tv_edit.setOnClickListener(v -> {
            mEditing = !mEditing;
            mAdapter.setEditing(mEditing);
            tv_edit.setText(ResourceHelper.getStringById(mContext, mEditing ? "ffunc_login_done" : "ffunc_login_edit"));
        });
        refreshUsers();
    }

    private <T extends View> T find(String name) {
        return findViewById(ResourceHelper.getIdByName(mContext, "id", name));
    }

    private void toast(String name) {
        ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext, name), false, true);
    }

    private void switchTab(boolean phone) {
        int main = ResourceHelper.getColorById(mContext, "ffunc_main_color");
        tv_tab_phone.setTextColor(phone ? main : Color.GRAY);
        tv_tab_account.setTextColor(phone ? Color.GRAY : main);
        ll_phone.setVisibility(phone ? View.VISIBLE : View.GONE);
        ll_account.setVisibility(phone ? View.GONE : View.VISIBLE);
    }

    private void refreshUsers() {
        mAdapter.notifyDataSetChanged();
        ll_users.setVisibility(mUsers.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 手机号为空或不是国内格式时提示并返回null（区号固定86）
     */
    private String checkPhone() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("ffunc_hint_phone");
            return null;
        }
        if (!PhoneBindDialog.PHONE_PATTERN.matcher(phone).matches()) {
            toast("ffunc_phone_error");
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        PhoneBindDialog.sendVCode(mContext, tv_vcode, 1, 86, phone);
    }

    private void phoneLogin() {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast("ffunc_hint_num");
            return;
        }
        ApiClient.smsLogin(mContext, 86, phone, code, mCallBack.listener("phone"));
    }

    private void accountLogin() {
        String uname = et_account.getText().toString().trim();
        String pwd = et_pwd.getText().toString();
        if (TextUtils.isEmpty(uname)) {
            toast("ffunc_login_hint_account");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast("ffunc_login_hint_pwd");
            return;
        }
        ApiClient.login(mContext, uname, pwd, mCallBack.listener("account"));
    }

    /**
     * Gives the login answer listener of a login way ("phone", "account", "visitor", "token").
     */
    public interface CallBack {
        ApiListener listener(String type);
    }
}
