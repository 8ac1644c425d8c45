package com.belrovan.xd.model.entity;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 家庭组
 * Stored by BelrovanFamilyManager as a '|' separated string, so the invite code and time texts
 * never contain '|'. A new group is active and has a fresh upper-case invite code.
 */
public class BelrovanFamilyGroup {

    private static final String INVITE_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int INVITE_CODE_LENGTH = 6;

    private long id;
    private String name;
    private String description;
    private String avatar;
    private long ownerId;
    private String inviteCode;
    private boolean active = true;
    private String createTime;
    private String updateTime;
    private String sharedCategories;
    private String sharedBudgets;
    private String settings;
    private List<BelrovanFamilyMember> members = new ArrayList<>();

    public BelrovanFamilyGroup() {
    }

    public BelrovanFamilyGroup(String name, String description) {
        this();
        this.name = name;
        this.description = description;
        this.inviteCode = generateInviteCode();
        this.createTime = now();
        this.updateTime = this.createTime;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSharedCategories() {
        return sharedCategories;
    }

    public void setSharedCategories(String sharedCategories) {
        this.sharedCategories = sharedCategories;
    }

    public String getSharedBudgets() {
        return sharedBudgets;
    }

    public void setSharedBudgets(String sharedBudgets) {
        this.sharedBudgets = sharedBudgets;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public List<BelrovanFamilyMember> getMembers() {
        return members;
    }

    public int getMemberCount() {
        return members.size();
    }

    /**
     * A member whose id is still 0 gets the next free id in this group (largest id + 1), so
     * member ids stay unique within the group.
     */
    public void addMember(BelrovanFamilyMember member) {
        if (member == null) {
            return;
        }
        if (member.getId() == 0) {
            long maxId = 0;
            for (BelrovanFamilyMember m : members) {
                maxId = Math.max(maxId, m.getId());
            }
            member.setId(maxId + 1);
        }
        members.add(member);
    }

    /**
     * Removes the member record with this id (the record id, not the user id).
     */
    public void removeMember(long memberId) {
        members.removeIf(member -> member.getId() == memberId);
    }

    /**
     * The owner is always an admin; any other user is one when an active member record of theirs
     * has manager permission (3).
     */
    public boolean isUserAdmin(long userId) {
        if (userId == ownerId) {
            return true;
        }
        for (BelrovanFamilyMember member : members) {
            if (member.getUserId() == userId && member.canManage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against this group's code; an inactive group accepts none.
     */
    public boolean isValidInviteCode(String code) {
        return active && inviteCode != null && !inviteCode.isEmpty() && inviteCode.equals(code);
    }

    /**
     * Returns a new random code of 6 upper-case letters and digits. It does not set it; the
     * caller does.
     */
    public String generateInviteCode() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(INVITE_CODE_LENGTH);
        for (int i = 0; i < INVITE_CODE_LENGTH; i++) {
            sb.append(INVITE_CODE_CHARS.charAt(random.nextInt(INVITE_CODE_CHARS.length())));
        }
        return sb.toString();
    }

    public void updateTime() {
        this.updateTime = now();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
