/*
 * Asks for a real name and an id card number in a dialog that back and its title buttons cannot
 * close, and passes both to the callback only when neither is blank.
 */
package com.sollarix.csdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.sollarix.utils.ResourceHelper;

/**
 * 实名认证：姓名和身份证号，提交后交给调用方请求。
 */
public class IdVerifyDialog extends BaseDialog {

    public IdVerifyDialog(Context context, String reward, final CallBack callBack) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ffunc_dialog_idverify"));
        // Both title-bar buttons are hidden, leaving submit as the only way out.
        setView(ResourceHelper.getStringById(mContext, "ffunc_idverify_title"), false, false);
        // 必须认证，不可取消
        setCancelable(false);
        TextView tv_reward = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_reward"));
        tv_reward.setText(reward);
        final EditText et_name = findViewById(ResourceHelper.getIdByName(mContext, "id", "et_real_name"));
        final EditText et_id = findViewById(ResourceHelper.getIdByName(mContext, "id", "et_id_card"));
        // Input is trimmed first, so only spaces counts as empty: a blank name shows its hint and
        // keeps the dialog open; otherwise the dialog closes before the callback runs.
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_submit")).setOnClickListener(v -> {
            String name = et_name.getText().toString().trim();
            String idCard = et_id.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext, "ffunc_idverify_hint_name"), false, true);
                return;
            }
            if (TextUtils.isEmpty(idCard)) {
                ToastUtil.showToast(mContext, ResourceHelper.getStringById(mContext, "ffunc_idverify_hint_id"), false, true);
                return;
            }
            dismiss();
            callBack.submit(name, idCard);
        });
    }

    public interface CallBack {
        void submit(String name, String idCard);
    }
}
