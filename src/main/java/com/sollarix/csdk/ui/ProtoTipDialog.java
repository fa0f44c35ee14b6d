/*
 * Non-cancelable consent dialog showing a privacy tip text with four clickable links and
 * agree/denial buttons; each button dismisses the dialog before calling the matching ReadCallBack
 * method. Each link is a ClickableSpanImpl whose number selects a bundled HTML page, which
 * WebActivity opens through a "url" extra. show() applies immersive system UI flags and sizes the
 * window as a fraction of the real screen width, which requires mContext to be an Activity.
 */
package com.sollarix.csdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollarix.utils.ResourceHelper;

public class ProtoTipDialog extends BaseDialog {

    public ProtoTipDialog(Context context, final ReadCallBack callBack) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ffunc_dialog_prototip"));
        String title = ResourceHelper.getStringById(mContext, "ffunc_protocol_user");
        // Drops the first and last character of the string, which must be at least two characters
        // long or substring throws.
        title = title.substring(1, title.length() - 1);
        setView(title, false, false);
        // 设置框外不可取消
        setCancelable(false);

        TextView tv_msg = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_msg"));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(ResourceHelper.getStringById(mContext, "ffunc_tips_privacy"));
        // The span ranges are fixed character offsets into ffunc_tips_privacy. They only cover the
        // right words if the text lines up with them and is at least 75 characters long, so
        // editing that string means updating these numbers.
        stringBuilder.setSpan(new ClickableSpanImpl(1), 43, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ClickableSpanImpl(2), 50, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ClickableSpanImpl(3), 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ClickableSpanImpl(4), 66, 75, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_msg.setText(stringBuilder);
        // LinkMovementMethod delivers taps to the spans, and the transparent highlight avoids a
        // colored box on press.
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
        tv_msg.setHighlightColor(Color.TRANSPARENT);

        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_denial")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callBack.denial();
            }
        });
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callBack.agree();
            }
        });
    }

    @Override
    public void show() {
        // The window stays unfocusable while it is shown and the immersive flags and size are
        // applied; clearing the flag at the end restores focus so the buttons work.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        // Portrait uses 4/5 of the real width and landscape 2/3: a 1080 px width gives 864, and a
        // 2400 px width gives 1600.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = getRealScreenWidth() * 4 / 5;
        } else {
            p.width = getRealScreenWidth() * 2 / 3;
        }
        getWindow().setAttributes(p);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * getRealMetrics includes the system bar areas. The cast throws ClassCastException unless
     * mContext is an Activity.
     */
    private int getRealScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public interface ReadCallBack {
        void agree();

        void denial();
    }

    /**
     * Inner class so it can reach mContext. An mWhat outside 1 to 4 still starts WebActivity, just
     * without a url extra.
     */
    class ClickableSpanImpl extends ClickableSpan {
        int mWhat;

        public ClickableSpanImpl(int what) {
            mWhat = what;
        }

        @Override
        public void onClick(View widget) {
            Intent i = new Intent(mContext, WebActivity.class);
            switch (mWhat) {
                case 1:
                    // 用户协议
                    i.putExtra("url", "file:///android_asset/sollarix/protocols/user_protocol.html");
                    break;
                case 2:
                    // 隐私协议
                    i.putExtra("url", "file:///android_asset/sollarix/protocols/privacy_protocol.html");
                    break;
                case 3:
                    // 未成年人隐私政策
                    i.putExtra("url", "file:///android_asset/sollarix/protocols/children_privacy.html");
                    break;
                case 4:
                    // 第三方SDK列表
                    i.putExtra("url", "file:///android_asset/sollarix/protocols/third_lists.html");
                    break;
            }
            mContext.startActivity(i);
        }

        /**
         * Overriding the paint keeps the links in the theme color with an underline, instead of
         * the TextView's default link color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // 使用主题色并显示下划线
            ds.setColor(ResourceHelper.getColorById(mContext, "ffunc_main_color"));
            ds.setUnderlineText(true);
        }
    }
}
