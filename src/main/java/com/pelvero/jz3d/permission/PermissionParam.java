package com.pelvero.jz3d.permission;

/**
 * A permission to ask for and the text shown to the player while asking.
 */
public class PermissionParam {
    private String permission;
    private String desc;

    public PermissionParam(String permission, String desc) {
        this.permission = permission;
        this.desc = desc;
    }

    public String getPermission() {
        return permission;
    }

    public String getDesc() {
        return desc;
    }
}
