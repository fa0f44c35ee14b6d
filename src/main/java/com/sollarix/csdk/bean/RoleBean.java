package com.sollarix.csdk.bean;

/**
 * Role reported by the game: dataType 1 create, 2 login, 3 level up, 4 logout.
 */
public class RoleBean {
    private int dataType;
    private String serverId;
    private String roleId;

    public RoleBean(int dataType, String serverId, String roleId) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
