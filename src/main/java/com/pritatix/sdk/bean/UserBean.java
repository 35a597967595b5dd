/*
 * Carries a user's session data and the current role's id, name, zone and notify URL. userId,
 * username and userpwd have only getters, while status and the role fields have only setters.
 * objToStr serialises the whole bean with Gson, and the stored password is part of that output.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 用户与角色信息
 */
public class UserBean {
    private String sid;
    private String userId;
    private String username;
    private String userpwd;
    private String token;
    private String timestamp;
    private String status;
    private String url;
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String notifyUrl;

    public String getSid() {
        return sid;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String objToStr() {
        // A new Gson is made on each call. With default settings Gson leaves null fields out, so a
        // bean with only sid set yields just {"sid":"..."}.
        return new Gson().toJson(this);
    }
}
