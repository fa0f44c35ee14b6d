package com.sollarix.csdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollarix.utils.ResourceHelper;

/**
 * A message with a left and a right button; a button runs its listener, then dismisses unless
 * setCanDismiss(false).
 */
public class NormalDialog extends BaseDialog {
    private boolean mCanDismiss = true;

    public NormalDialog(Context context, String msg, String leftText, View.OnClickListener left, String rightText, View.OnClickListener right) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ffunc_dialog_normal"));
        TextView tv_msg = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_msg"));
        tv_msg.setText(msg);
        initButton("btn_left", leftText, left);
        initButton("btn_right", rightText, right);
    }

    private void initButton(String id, String text, final View.OnClickListener listener) {
        TextView btn = findViewById(ResourceHelper.getIdByName(mContext, "id", id));
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick(view);
                if (mCanDismiss)
                    dismiss();
            }
        });
    }

    public void setCanDismiss(boolean canDismiss) {
        mCanDismiss = canDismiss;
    }
}
