/*
 * Gives SDK dialogs a common base: a constructor for titleless transparent windows, one that shows
 * a spinner, and setView for layouts with the shared title bar.
 */
package com.sollarix.csdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollarix.utils.ResourceHelper;

/**
 * Base of the SDK dialogs: no title bar and a transparent window, so the layout draws its own
 * background.
 */
public class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Window features must be requested before any content is set, which is why this runs in
        // the constructor ahead of the subclasses' setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 请求时的加载框
     */
    public BaseDialog(Context context, boolean cancelable) {
        this(context);
        setContentView(new ProgressBar(context));
        // When not cancelable, back and outside taps leave the spinner up until code dismisses it.
        setCancelable(cancelable);
    }

    /**
     * Needs a layout that includes ffunc_title_bar.
     */
    public void setView(String title, boolean showBack, boolean showClose) {
        TextView tv_title = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_title"));
        tv_title.setText(title);
        // Back and close share one listener and both only dismiss, so a dismiss listener cannot
        // tell them apart.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        View iv_back = findViewById(ResourceHelper.getIdByName(mContext, "id", "iv_back"));
        iv_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        iv_back.setOnClickListener(close);
        View iv_close = findViewById(ResourceHelper.getIdByName(mContext, "id", "iv_close"));
        iv_close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        iv_close.setOnClickListener(close);
    }
}
