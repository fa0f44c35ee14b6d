/*
 * Dialog that binds a phone number to the logged-in user. The user picks an area code from a popup
 * list stored in shared preferences under "areas", enters a phone number, asks for a verification
 * code and then submits the code. areaCode is shared state: the popup's item click sets it, and
 * onClick uses it both to decide whether the domestic format check applies and as the value sent
 * to ApiClient.sendVCode and ApiClient.bind. The code button and the bind button both go through
 * onClick, which checks the phone before branching by view id. After a successful bind, the phone
 * is written onto LoginController's current user, saved through DBHelper, and the dialog closes.
 */
package com.sollarix.csdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollarix.csdk.adapter.AreaListAdapter;
import com.sollarix.csdk.contro.ApiClient;
import com.sollarix.csdk.contro.DBHelper;
import com.sollarix.csdk.contro.LoginController;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneBindDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Eleven digits starting with 1: "13800000000" matches, while "1380000000" (ten digits) and
     * "23800000000" do not. onClick applies this check only when areaCode is 86.
     */
    static final Pattern PHONE_PATTERN = Pattern.compile("^[1][0123456789]\\d{9}$");
    /**
     * 弹出的区域选择popupWindow
     */
    private PopupWindow popupWindow;
    /**
     * 默认86
     */
    private int areaCode = 86;

    /**
     * Anchor for the area popup; its measured height is used as a negative offset so the popup
     * covers this row.
     */
    private LinearLayout ll_edit;
    private EditText et_phone,et_code;
    private ImageView iv_clear_phone;
    private TextView tv_acode,tv_vcode;

    public PhoneBindDialog(Context context, boolean isForced, DialogInterface.OnDismissListener dismissListener) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext,"layout","ffunc_phone_bind"));
        setView(ResourceHelper.getStringById(mContext,"ffunc_bind_title"),false,true);
        // When forced, the description is the ffunc_bind_text2 format string filled with the
        // current user's getUName() and then getPwd(), so that format must take two string
        // arguments in that order.
        if (isForced){
            String bindTips = ResourceHelper.getStringById(mContext,"ffunc_bind_text2");
            bindTips = String.format(bindTips,LoginController.getInstance().getCurrUser().getUName(),LoginController.getInstance().getCurrUser().getPwd());
            TextView tv_desc =findViewById(ResourceHelper.getIdByName(mContext,"id","tv_bind_desc"));
            tv_desc.setText(bindTips);
        }
        ll_edit = findViewById(ResourceHelper.getIdByName(mContext,"id","ll_edit"));
        et_phone =findViewById(ResourceHelper.getIdByName(mContext,"id","et_phone"));
        iv_clear_phone = findViewById(ResourceHelper.getIdByName(mContext,"id","iv_clear_phone"));
        et_code = findViewById(ResourceHelper.getIdByName(mContext,"id","et_code"));
        tv_acode = findViewById(ResourceHelper.getIdByName(mContext,"id","tv_area_code")); 
        tv_vcode = findViewById(ResourceHelper.getIdByName(mContext,"id","tv_vcode"));
        tv_vcode.setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext,"id","btn_bind")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext,"id","rl_area_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAreaCode();
            }
        });
        // Shows the clear button only while the phone field has text. Clicking the button empties
        // the field, which runs this watcher again and hides the button.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(et_phone.getText())){
                    iv_clear_phone.setVisibility(View.GONE);
                }else{
                    iv_clear_phone.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_phone.setText("");
            }
        });
        // A listener is installed only when one is passed, so a null argument installs none here.
        if (dismissListener != null)
            setOnDismissListener(dismissListener);
    }

    /**
     * 弹出地区选择框
     */
    private void selectAreaCode() {
        // 弹窗已经初始化过了
        if (popupWindow != null) {
            // Later taps reuse the cached popup: the soft keyboard is hidden first, then the same
            // popup is shown over ll_edit again.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            popupWindow.showAsDropDown(ll_edit, 0, -ll_edit.getMeasuredHeight());
            return;
        }

        // The list comes from the JSON array string stored under "areas"; a missing or malformed
        // value is swallowed by the catch and leaves the list empty.
        final List<String> areas = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(SDKUtils.getSP(mContext,"areas",""));
            if (jsonArray.length()>0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    areas.add(jsonArray.getString(i));
                }
            }
        }catch (Exception ignored){ }
        // With no areas the method shows a toast and returns before popupWindow is assigned, so
        // the next tap reads the preferences again.
        if (areas.size() == 0) {
            ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext,"ffunc_area_select_tip"), false, true);
            return;
        }

        AreaListAdapter adapter = new AreaListAdapter(mContext,areas);
        final ListView lv = new ListView(mContext);
        lv.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        lv.setDividerHeight(1);
        lv.setAdapter(adapter);
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setBackgroundColor(Color.WHITE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Each entry must contain "+" followed by an integer, and the part after the first
                // "+" becomes areaCode. For example, the entry "X+852" splits into "X" and "852",
                // setting areaCode to 852 and the label to "+852".
                String[] split = areas.get(position).split("\\+");
                areaCode = Integer.parseInt(split[1]);
                tv_acode.setText("+"+areaCode);
            }
        });

        // Fixed 303x165 dp popup. It is focusable and outside-touchable with a background
        // drawable, so a tap outside closes it.
        popupWindow = new PopupWindow(lv,SDKUtils.dip2px(mContext, 303),SDKUtils.dip2px(mContext, 165));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With clipping disabled the popup may extend past the screen edges instead of being
        // pushed inside them.
        popupWindow.setClippingEnabled(false);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Shifting up by ll_edit's measured height makes the popup's top line up with ll_edit's
        // top instead of dropping below it.
        popupWindow.showAsDropDown(ll_edit, 0, -ll_edit.getMeasuredHeight());
    }

    /**
     * Asks the server for a verification code of the type and counts 60 s down on tv_vcode.
     */
    static void sendVCode(final Context context, final TextView tv_vcode, int type, int areaCode, String phone) {
        // The button stays disabled from the request until either the failure callback or the end
        // of the 60 s countdown enables it again, which blocks repeated requests.
        tv_vcode.setEnabled(false);
        ApiClient.sendVCode(context, type, areaCode, phone, new ApiListener() {
            @Override
            public void onResponse(JSONObject json) {
                ToastUtil.showToast(context, ResourceHelper.getStringById(context,"ffunc_send_success"), false, true);
                // 开启倒计时功能
                new CountDownTimer(60 * 1000, 1000) {
                    // Integer division truncates, so 59400 ms left shows "59s".
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // 每秒更新
                        tv_vcode.setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // 倒计时结束，重新激活
                        tv_vcode.setEnabled(true);
                        tv_vcode.setText(ResourceHelper.getStringById(context,"ffunc_send_again"));
                    }
                }.start();
            }

            @Override
            public void onFailed(int error, String cause, JSONObject json) {
                ToastUtil.showToast(context, cause, false, true);
                // On failure the button is enabled again at once, with no countdown.
                tv_vcode.setEnabled(true);
            }
        });
    }

    /**
     * The empty check and, for area 86, the format check run first for both tv_vcode and btn_bind,
     * so neither action starts without a valid phone.
     */
    @Override
    public void onClick(View view) {
        // 获取输入框中的手机号
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // 手机号输入为空
            ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext,"ffunc_hint_phone"), false, true);
            return;
        }
        // 国内手机号要判断格式是否正确
        if (areaCode == 86 && !PHONE_PATTERN.matcher(phone).matches()) {
            ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext,"ffunc_phone_error"), false, true);
            return;
        }
        // View ids are looked up by name at click time and compared with the clicked view.
        // tv_vcode requests a code with type 2.
        if (view.getId() == ResourceHelper.getIdByName(mContext,"id","tv_vcode")) {
            sendVCode(mContext, tv_vcode, 2, areaCode, phone);
        }
        if (view.getId() == ResourceHelper.getIdByName(mContext,"id","btn_bind")) {
            // Binding also needs a non-empty code, and the request carries the current user's
            // token.
            final String code = et_code.getText().toString().trim();
            // 判断验证码是否输入
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext,"ffunc_hint_num"), false, true);
                return;
            }
            // 提交到服务器，绑定手机号
            ApiClient.bind(mContext, LoginController.getInstance().getCurrUser().getToken(), areaCode, phone, code, new ApiListener() {
                @Override
                public void onResponse(JSONObject json) {
                    // The dialog closes before the user is updated. The stored phone reads the
                    // areaCode field at response time: for example, 86 and "13800000000" become
                    // "86+13800000000". The updated user is then written through DBHelper.
                    dismiss();
                    ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext,"ffunc_bind_success"), false, true);
                    // 本地保存手机号验证信息
                    LoginController.getInstance().getCurrUser().setPhone(areaCode + "+" + phone);
                    // 序列化到数据库中
                    DBHelper.getInstance().saveUser(LoginController.getInstance().getCurrUser());
                }

                @Override
                public void onFailed(int error, String cause, JSONObject json) {
                    // Failure only shows the server's cause; the dialog stays open for another
                    // try.
                    ToastUtil.showToast(mContext, cause, false, true);
                }
            });
        }
    }
}
