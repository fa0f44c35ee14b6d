/*
 * Requests Android runtime permissions for the camera, image reading and audio recording through
 * one lazily created, shared permission agent. Each public helper builds a list of permission and
 * prompt-text pairs and passes it to requestPermission. That method loads the list and the
 * callback into the agent and then starts it against the given context. The helper instance and
 * the agent are each created on first use and reused for every later request.
 */
package com.pelvero.jz3d;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.pelvero.jz3d.permission.AgentPermission;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class GYPermissionHelper {
    private static GYPermissionHelper instance = null;
    private AgentPermission mAgent = null;

    public static GYPermissionHelper getInstance(){
        if (instance == null){
            instance = new GYPermissionHelper();
        }
        return instance;
    }

    private GYPermissionHelper() {}

    /**
     * Creates and builds the agent only on the first call, so every later request reuses the same
     * built agent.
     */
    private AgentPermission getAgent() {
        if (mAgent == null) {
            mAgent = new AgentPermission();
            mAgent.build();
        }
        return mAgent;
    }

    @Deprecated
    public static void getNecessaryPermissions(final IAction callback,Context activity){
    }

    public static void requestPermission(final IAction callback,Context activity,List<PermissionParam> list){

        // The list and callback are stored on the shared agent, so each call replaces whatever the
        // previous request set. start has to come last so that it sees this request's values.
        getInstance().getAgent().setPermissionList(list);
        getInstance().getAgent().setRequestCallback(callback);
        getInstance().getAgent().start(activity);
    }

    public static void openCamera(final IAction callback,Context activity){
        List<PermissionParam> permissions = new ArrayList<>();
        permissions.add(new PermissionParam(Manifest.permission.CAMERA, LanguageUtil.getString("permission_camera")));
        requestPermission(callback,activity,permissions);
    }

    public static void openAlbum(final IAction callback,Context activity){
        List<PermissionParam> permissions = new ArrayList<>();
        // From API level 33 the image-specific permission is requested; older versions ask for
        // external storage read access, and both use the same prompt text.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(new PermissionParam(Manifest.permission.READ_MEDIA_IMAGES, LanguageUtil.getString("permission_read_storage")));
        } else {
            permissions.add(new PermissionParam(Manifest.permission.READ_EXTERNAL_STORAGE, LanguageUtil.getString("permission_read_storage")));
        }
        requestPermission(callback,activity,permissions);
    }

    public static void openAudio(final IAction callback,Context activity){
        List<PermissionParam> permissions = new ArrayList<>();
        permissions.add(new PermissionParam(Manifest.permission.RECORD_AUDIO, LanguageUtil.getString("permission_audio_record")));
        requestPermission(callback,activity,permissions);
    }
}
