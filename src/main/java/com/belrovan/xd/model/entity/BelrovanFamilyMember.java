/*
 * Represents one user's membership in a family group, with a numeric permission level from 1 to 3
 * and a pending, active or inactive status. setPermission derives three boolean flags from the
 * level. canView, canEdit and canManage ignore those flags and test status and level directly, so
 * they all fail until the status is active through activate() or setStatus. Display helpers turn
 * the codes into Chinese labels and pick a readable name from the contact fields.
 */
package com.belrovan.xd.model.entity;

import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;

public class BelrovanFamilyMember {

    /**
     * Values held in status. setStatus accepts any int, and getStatusName shows values outside
     * these three as unknown.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_ACTIVE = 2;
    public static final int STATUS_INACTIVE = 3;

    private long id;
    private long familyGroupId;
    private long userId;
    private String userName;
    private String userEmail;
    private String userPhone;
    private String userAvatar;

    /**
     * The permission flags below are not set from this default; they stay false until
     * setPermission is called, as the four-argument constructor does.
     */
    private int permission = 1;
    private int status = STATUS_PENDING;
    private String joinTime;
    private String lastActiveTime;

    /**
     * updatePermissionFlags derives these from permission, but their own setters can change them
     * afterwards without touching the level.
     */
    private boolean canViewAll;
    private boolean canEditAll;
    private boolean canManageMembers;
    private String allowedCategories;
    private String note;

    public BelrovanFamilyMember() {
    }

    /**
     * Goes through setPermission rather than assigning the field, so the three flags match the
     * given level. Status stays pending.
     */
    public BelrovanFamilyMember(long familyGroupId, long userId, String userName, int permission) {
        this();
        this.familyGroupId = familyGroupId;
        this.userId = userId;
        this.userName = userName;
        setPermission(permission);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFamilyGroupId() {
        return familyGroupId;
    }

    public void setFamilyGroupId(long familyGroupId) {
        this.familyGroupId = familyGroupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
        updatePermissionFlags();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(String lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public boolean isCanViewAll() {
        return canViewAll;
    }

    public void setCanViewAll(boolean canViewAll) {
        this.canViewAll = canViewAll;
    }

    public boolean isCanEditAll() {
        return canEditAll;
    }

    public void setCanEditAll(boolean canEditAll) {
        this.canEditAll = canEditAll;
    }

    public boolean isCanManageMembers() {
        return canManageMembers;
    }

    public void setCanManageMembers(boolean canManageMembers) {
        this.canManageMembers = canManageMembers;
    }

    public String getAllowedCategories() {
        return allowedCategories;
    }

    public void setAllowedCategories(String allowedCategories) {
        this.allowedCategories = allowedCategories;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    // permission: 1 = viewer, 2 = editor, 3 = manager
    private void updatePermissionFlags() {
        // A level outside 1 to 3 matches no case, so the flags keep what they held:
        // setPermission(3) then setPermission(5) leaves all three true.
        switch (permission) {
            case 3:
                this.canViewAll = true;
                this.canEditAll = true;
                this.canManageMembers = true;
                break;
            case 2:
                this.canViewAll = true;
                this.canEditAll = true;
                this.canManageMembers = false;
                break;
            case 1:
                this.canViewAll = true;
                this.canEditAll = false;
                this.canManageMembers = false;
                break;
        }
    }

    /**
     * These checks test the numeric level, not the flags. A level above 3 passes all three while
     * getPermissionName calls it unknown.
     */
    public boolean canView() {
        return status == STATUS_ACTIVE && permission >= 1;
    }

    public boolean canEdit() {
        return status == STATUS_ACTIVE && permission >= 2;
    }

    public boolean canManage() {
        return status == STATUS_ACTIVE && permission >= 3;
    }

    public String getPermissionName() {
        switch (permission) {
            case 1:
                return "查看者";
            case 2:
                return "编辑者";
            case 3:
                return "管理员";
            default:
                return "未知";
        }
    }

    public String getStatusName() {
        switch (status) {
            case STATUS_PENDING:
                return "待确认";
            case STATUS_ACTIVE:
                return "已激活";
            case STATUS_INACTIVE:
                return "已停用";
            default:
                return "未知";
        }
    }

    /**
     * Tries userName first, then userEmail, then a masked userPhone, each only when non-empty,
     * before falling back to a fixed unknown-member label.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        } else if (!TextUtils.isEmpty(userEmail)) {
            // The part before the first '@' is kept, so "name@host" gives "name". An address with
            // no '@' comes back whole.
            return userEmail.split("@")[0];
        } else if (!TextUtils.isEmpty(userPhone)) {
            // "12345678901" becomes "123****8901"; a phone shorter than 7 characters is shown as it
            // is, since it has nothing to mask.
            return userPhone.length() < 7 ? userPhone
                    : userPhone.substring(0, 3) + "****" + userPhone.substring(7);
        } else {
            return "未知成员";
        }
    }

    /**
     * Only sets status, so permission and flags stay as they were. A pending member and an
     * inactive one both become active.
     */
    public void activate() {
        this.status = STATUS_ACTIVE;
    }

    public void deactivate() {
        this.status = STATUS_INACTIVE;
    }

    public void updateLastActiveTime() {
        // Stored as text in the format of the device's default locale and time zone, so the
        // string's shape varies between devices.
        this.lastActiveTime = DateFormat.getDateTimeInstance().format(new Date());
    }

    @Override
    public String toString() {
        // Leaves out familyGroupId, the contact fields, the flags and both times.
        return "BelrovanFamilyMember{" +
                "id=" + id +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", permission=" + permission +
                ", status=" + status +
                '}';
    }
}
