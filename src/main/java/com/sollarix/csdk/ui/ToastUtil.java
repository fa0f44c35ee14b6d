package com.sollarix.csdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(final Context context, final String msg, final boolean isLong, final boolean center) {
        // 不在主线程时转到主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg, isLong, center);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (center)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
