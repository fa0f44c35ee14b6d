/*
 * Receives a permission request's code with the params that ended up granted and those denied.
 */
package com.pelvero.jz3d.permission.api;

import com.pelvero.jz3d.permission.PermissionParam;

import java.util.List;

public interface IAction {
    void onAction(int permissionResId, List<PermissionParam> granted, List<PermissionParam> denied);
}
