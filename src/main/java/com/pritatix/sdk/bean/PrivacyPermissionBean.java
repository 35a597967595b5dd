package com.pritatix.sdk.bean;

/**
 * One entry of assets/permissions.json: the explanation shown before a permission is asked for.
 */
public class PrivacyPermissionBean {
    private String icon;
    private String title;
    private String msg;
    /**
     * One explanation can cover several permissions; the getter hands out this array itself, not a
     * copy.
     */
    private String[] permissions;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
