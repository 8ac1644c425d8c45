package com.belrovan.xd.model.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地用户账号
 * Stored by BelrovanAccountManager as a '|' separated string, so the time texts below never
 * contain '|'.
 */
public class BelrovanUserAccount {

    private long id;
    private String name;
    private String email;
    private String phone;
    private String avatar;
    private int accountType;
    private boolean active;
    private long familyGroupId;
    private String createTime;
    private String lastLoginTime;
    private boolean owner;
    private String preferences;

    public BelrovanUserAccount() {
    }

    public BelrovanUserAccount(String name, String email) {
        this();
        this.name = name;
        this.email = email;
        this.createTime = now();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getFamilyGroupId() {
        return familyGroupId;
    }

    public void setFamilyGroupId(long familyGroupId) {
        this.familyGroupId = familyGroupId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public String getPreferences() {
        return preferences;
    }

    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }

    public void updateLastLoginTime() {
        this.lastLoginTime = now();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
