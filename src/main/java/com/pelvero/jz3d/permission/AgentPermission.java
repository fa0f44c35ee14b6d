/*
 * Checks each listed permission on the activity and reports to an IAction callback, either at once
 * when nothing is missing or after the system dialog answers. Each missing permission gets a
 * toast, then a headless RequestFragment requests them all, removes itself and calls back. The
 * granted list handed to the fragment is the one it appends to, so the callback gets earlier and
 * new grants together.
 */
package com.pelvero.jz3d.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelvero.jz3d.permission.api.IAction;
import com.sollarix.csdk.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the activity for the missing permissions of the list; the answer comes back through a
 * headless fragment, and the callback gets the granted and denied params once.
 */
public class AgentPermission {
    private static final int REQUEST_CODE = 1862;
    private static final String TAG = "AgentPermission";
    private List<PermissionParam> mList;
    private IAction mCallback;

    public AgentPermission build() {
        mList = new ArrayList<>();
        return this;
    }

    public void setPermissionList(List<PermissionParam> list) {
        mList = list;
    }

    public void setRequestCallback(IAction callback) {
        mCallback = callback;
    }

    /**
     * Needs an Activity as context and a list set by build or setPermissionList beforehand.
     */
    public void start(Context context) {
        Activity activity = (Activity) context;
        List<PermissionParam> granted = new ArrayList<>();
        List<PermissionParam> asked = new ArrayList<>();
        for (PermissionParam param : mList) {
            if (activity.checkSelfPermission(param.getPermission()) == PackageManager.PERMISSION_GRANTED) {
                granted.add(param);
            } else {
                asked.add(param);
            }
        }
        // With nothing missing the callback runs synchronously with an empty denied list and no
        // fragment is added.
        if (asked.isEmpty()) {
            mCallback.onAction(REQUEST_CODE, granted, asked);
            return;
        }
        for (PermissionParam param : asked) {
            ToastUtil.showToast(activity, param.getDesc(), true, true);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mGranted = granted;
        fragment.mAsked = asked;
        fragment.mCallback = mCallback;
        // Allowing state loss lets the add go through even after the activity has saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Requests the permissions once added and hands the answer to the callback, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        private List<PermissionParam> mGranted;
        private List<PermissionParam> mAsked;
        private IAction mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissions = new String[mAsked.size()];
            for (int i = 0; i < permissions.length; i++) {
                // The array follows mAsked's order, so in the result below grantResults index i
                // belongs to mAsked.get(i).
                permissions[i] = mAsked.get(i).getPermission();
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<PermissionParam> denied = new ArrayList<>();
            // 取消时grantResults为空, 全部算拒绝
            for (int i = 0; i < mAsked.size(); i++) {
                // For example mAsked [A, B] with results [GRANTED, DENIED] grants A and denies B;
                // an empty result denies both.
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mGranted.add(mAsked.get(i));
                } else {
                    denied.add(mAsked.get(i));
                }
            }
            // The fragment is removed before the callback so it does not stay attached after
            // answering.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mCallback.onAction(requestCode, mGranted, denied);
        }
    }
}
