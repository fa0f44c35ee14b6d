/*
 * Adds a float ball to the game activity's content view and manages the contact web dialog it
 * opens, through one shared instance. showFloat must run before queryAward, which posts the
 * current token and role and toggles the red dot from the response. destroyFloat detaches the ball
 * and drops the dialog, so the next getContactDialog builds a new one.
 */
package com.sollarix.csdk.contro;

import android.app.Activity;
import android.content.Intent;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollarix.csdk.FunSDK;
import com.sollarix.csdk.ui.FirstWebDialog;
import com.sollarix.psdk.task.ApiListener;
import com.sollarix.utils.ResourceHelper;
import com.sollarix.utils.SDKUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Float ball over the game's content at the left edge; tap opens the contact page, the red dot
 * shows while there are awards.
 */
public class Floating {
    private static volatile Floating mInstance;
    private FrameLayout mFloat;
    private View mRedDot;
    private FirstWebDialog mContactDialog;

    public static synchronized Floating getInstance() {
        if (mInstance == null) {
            mInstance = new Floating();
        }
        return mInstance;
    }

    public void showFloat(final Activity act) {
        mFloat = new FrameLayout(act);
        ImageView ball = new ImageView(act);
        ball.setImageResource(ResourceHelper.getIdByName(act, "drawable", "ffunc_float_ball"));
        // The URL is read from shared preferences on each tap, so a customerURL saved later still
        // takes effect.
        ball.setOnClickListener(v -> getContactDialog().show(SDKUtils.getSP(act, "customerURL", "")));
        int size = SDKUtils.dip2px(act, 48);
        mFloat.addView(ball, new FrameLayout.LayoutParams(size, size));
        // 红点在球的右上角，默认隐藏
        mRedDot = new View(act);
        mRedDot.setBackgroundResource(ResourceHelper.getIdByName(act, "drawable", "ffunc_red_dot"));
        mRedDot.setVisibility(View.GONE);
        int dot = SDKUtils.dip2px(act, 10);
        // The 10 dp dot is pinned to the top-end corner of the 48 dp frame, over the ball.
        mFloat.addView(mRedDot, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        ViewGroup content = act.findViewById(android.R.id.content);
        // Wrap-content with start and vertical-center gravity puts the ball at the middle of the
        // left edge in left-to-right layouts.
        content.addView(mFloat, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * 查询奖励，有奖励时显示红点
     */
    public void queryAward() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("token", LoginController.getInstance().getCurrUser().getToken());
        params.put("serverId", FunSDK.getInstance().getRoleBean().getServerId());
        params.put("roleId", FunSDK.getInstance().getRoleBean().getRoleId());
        ApiTask.post(FunSDK.getInstance().getMainAct(), "/red-envelope/sdk/awardInfo", params, null, new ApiListener() {
            @Override
            public void onResponse(JSONObject data) {
                // A missing awardNum reads as 0 and hides the dot; 2 shows it.
                mRedDot.setVisibility(data.optInt("awardNum") > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 注销和退出时调用，未显示过也会调用
     */
    public void destroyFloat() {
        if (mFloat != null) {
            ((ViewGroup) mFloat.getParent()).removeView(mFloat);
            mFloat = null;
        }
        mContactDialog = null;
    }

    /**
     * 客服页面，只建一个；模拟器提示时还没有悬浮球，所以用 FunSDK 的主 Activity
     */
    public FirstWebDialog getContactDialog() {
        // Created lazily once and reused until destroyFloat clears it.
        if (mContactDialog == null) {
            mContactDialog = new FirstWebDialog(FunSDK.getInstance().getMainAct(), "");
        }
        return mContactDialog;
    }

    /**
     * Forwards activity results to the contact dialog so a file picked for its page reaches the
     * page; with no dialog the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mContactDialog != null) {
            mContactDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
