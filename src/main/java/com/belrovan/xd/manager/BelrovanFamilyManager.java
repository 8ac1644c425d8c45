/*
 * Stores family groups in one SharedPreferences file. saveFamilyGroupToPrefs serializes each group
 * to a '|'-separated string under the key family_ plus its id, and the current group's id goes
 * under a separate key. Every lookup parses a fresh group object, and every change follows a load,
 * modify and save cycle, so objects handed out earlier are not updated by later changes. Scans by
 * invite code or user walk all stored entries and skip the current-id key.
 */
package com.belrovan.xd.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanFamilyGroup;
import com.belrovan.xd.model.entity.BelrovanFamilyMember;
import com.belrovan.xd.model.entity.BelrovanUserAccount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家庭管理器
 * 负责家庭组的创建、管理、成员管理等功能
 */
public class BelrovanFamilyManager {
    
    private static final String TAG = "FamilyManager";
    private static final String FAMILY_PREFS = "family_groups";
    private static final String CURRENT_FAMILY_ID = "current_family_id";

    private Context mContext;
    private SharedPreferences mFamilyPrefs;
    private Gson mGson;
    private static BelrovanFamilyManager mInstance;
    
    // 当前活跃的家庭组
    private BelrovanFamilyGroup mCurrentFamilyGroup;
    
    private BelrovanFamilyManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.mFamilyPrefs = mContext.getSharedPreferences(FAMILY_PREFS, Context.MODE_PRIVATE);
        this.mGson = new Gson();
        // Preferences and Gson must exist before this runs, since it reads and parses stored data.
        loadCurrentFamilyGroup();
    }
    
    /**
     * Synchronized so that racing first calls build a single instance; context arguments after the
     * first call have no effect.
     */
    public static synchronized BelrovanFamilyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BelrovanFamilyManager(context);
        }
        return mInstance;
    }
    
    /**
     * 创建家庭组
     */
    public boolean createFamilyGroup(BelrovanFamilyGroup familyGroup, BelrovanUserAccount owner) {
        try {
            if (familyGroup == null || owner == null) {
                Log.e(TAG, "Family group or owner is null");
                return false;
            }
            
            // 生成ID并设置所有者
            long familyId = System.currentTimeMillis();
            familyGroup.setId(familyId);
            familyGroup.setOwnerId(owner.getId());
            
            // 添加所有者作为成员（角色3，状态2）
            BelrovanFamilyMember adminMember = new BelrovanFamilyMember(
                familyId, owner.getId(), owner.getName(), 3
            );
            adminMember.setStatus(BelrovanFamilyMember.STATUS_ACTIVE);
            
            adminMember.setUserEmail(owner.getEmail());
            adminMember.setUserPhone(owner.getPhone());
            adminMember.setUserAvatar(owner.getAvatar());
            
            // The new group is stored but not made current; setCurrentFamilyGroup does that
            // separately.
            familyGroup.addMember(adminMember);
            
            // 保存到本地存储
            saveFamilyGroupToPrefs(familyGroup);
            
            Log.i(TAG, "Family group created: " + familyGroup.getName());
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to create family group", e);
            return false;
        }
    }
    
    /**
     * 通过邀请码加入家庭组
     */
    public boolean joinFamilyGroupByInviteCode(String inviteCode, BelrovanUserAccount user, int role) {
        try {
            // A null or blank code returns false before any lookup. A null user is not checked
            // here and throws inside the try, which also returns false.
            if (inviteCode == null || inviteCode.trim().isEmpty()) {
                Log.e(TAG, "Invite code is empty");
                return false;
            }
            
            // 查找家庭组
            BelrovanFamilyGroup familyGroup = findFamilyGroupByInviteCode(inviteCode.trim().toUpperCase());
            if (familyGroup == null) {
                Log.e(TAG, "Family group not found for invite code: " + inviteCode);
                return false;
            }
            
            // 检查用户是否已经是成员
            if (isUserMemberOfFamily(familyGroup.getId(), user.getId())) {
                Log.e(TAG, "User is already a member of this family");
                return false;
            }
            
            // 创建新的成员（状态2）
            BelrovanFamilyMember newMember = new BelrovanFamilyMember(
                familyGroup.getId(), user.getId(), user.getName(), role
            );
            newMember.setStatus(BelrovanFamilyMember.STATUS_ACTIVE);
            
            newMember.setUserEmail(user.getEmail());
            newMember.setUserPhone(user.getPhone());
            newMember.setUserAvatar(user.getAvatar());
            
            // 添加到家庭组
            familyGroup.addMember(newMember);
            // The lookup loaded a fresh copy from storage, so the group must be saved again for
            // the new member to persist.
            familyGroup.updateTime();
            saveFamilyGroupToPrefs(familyGroup);
            
            Log.i(TAG, "User joined family group: " + familyGroup.getName());
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to join family group", e);
            return false;
        }
    }
    
    /**
     * 邀请成员加入家庭
     */
    public boolean inviteUserToFamily(long familyId, String userIdentifier, int role) {
        try {
            // Returns false only when the group cannot be loaded or an exception occurs.
            BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
            if (familyGroup == null) {
                Log.e(TAG, "Family group not found: " + familyId);
                return false;
            }
            
            // 创建待邀请的成员记录（状态1），该记录不会被保存
            BelrovanFamilyMember pendingMember = new BelrovanFamilyMember(familyId, 0L, "", role);
            pendingMember.setStatus(BelrovanFamilyMember.STATUS_PENDING);
            
            Log.i(TAG, "User invited to family: " + userIdentifier);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to invite user", e);
            return false;
        }
    }
    
    /**
     * 移除家庭成员
     */
    public boolean removeFamilyMember(long familyId, long memberId) {
        try {
            BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
            if (familyGroup == null) {
                Log.e(TAG, "Family group not found: " + familyId);
                return false;
            }
            
            // Once the group exists, the group is saved and true is returned; what memberId is
            // matched against is decided by the group's removeMember.
            familyGroup.removeMember(memberId);
            familyGroup.updateTime();
            saveFamilyGroupToPrefs(familyGroup);
            
            Log.i(TAG, "Family member removed");
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to remove family member", e);
            return false;
        }
    }
    
    /**
     * 更新成员权限
     */
    public boolean updateMemberPermission(long familyId, long memberId, int permission) {
        try {
            BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
            if (familyGroup == null) {
                Log.e(TAG, "Family group not found: " + familyId);
                return false;
            }
            
            // Matches the member record's own id, not the user id. The group is saved only when a
            // record matches; otherwise false is returned and nothing is written.
            for (BelrovanFamilyMember member : familyGroup.getMembers()) {
                if (member.getId() == memberId) {
                    member.setPermission(permission);
                    familyGroup.updateTime();
                    saveFamilyGroupToPrefs(familyGroup);
                    
                    Log.i(TAG, "Member permission updated");
                    return true;
                }
            }
            
            return false;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to update member permission", e);
            return false;
        }
    }
    
    /**
     * 获取当前家庭组
     */
    public BelrovanFamilyGroup getCurrentFamilyGroup() {
        return mCurrentFamilyGroup;
    }
    
    /**
     * 设置当前家庭组
     */
    public void setCurrentFamilyGroup(BelrovanFamilyGroup familyGroup) {
        this.mCurrentFamilyGroup = familyGroup;
        if (familyGroup != null) {
            // Only a non-null group writes its id. Passing null clears the in-memory value but
            // leaves the stored id, which is read back the next time the manager is constructed.
            mFamilyPrefs.edit().putLong(CURRENT_FAMILY_ID, familyGroup.getId()).apply();
        }
    }
    
    /**
     * 获取用户的所有家庭组
     */
    public List<BelrovanFamilyGroup> getUserFamilyGroups(BelrovanUserAccount user) {
        List<BelrovanFamilyGroup> userFamilies = new ArrayList<>();
        
        try {
            // Every entry other than the current-id key is treated as a serialized group string.
            // Entries that fail to parse are skipped, and an exception ends the scan, returning
            // what was collected so far.
            Map<String, ?> allPrefs = mFamilyPrefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (!entry.getKey().equals(CURRENT_FAMILY_ID)) {
                    BelrovanFamilyGroup familyGroup = parseFamilyGroup((String) entry.getValue());
                    if (familyGroup != null && isUserMemberOfFamily(familyGroup, user.getId())) {
                        userFamilies.add(familyGroup);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get user family groups", e);
        }
        
        return userFamilies;
    }
    
    /**
     * 获取家庭组成员列表
     */
    public List<BelrovanFamilyMember> getFamilyMembers(long familyId) {
        BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
        // Returns the member list of a freshly parsed copy, so changing it does not reach storage;
        // an unknown id gives a new empty list.
        return familyGroup != null ? familyGroup.getMembers() : new ArrayList<>();
    }
    
    /**
     * 检查用户是否为家庭组成员
     */
    public boolean isUserMemberOfFamily(long familyId, long userId) {
        BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
        return isUserMemberOfFamily(familyGroup, userId);
    }
    
    /**
     * 检查用户是否为家庭管理员
     */
    public boolean isUserAdmin(long familyId, long userId) {
        BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
        return familyGroup != null && familyGroup.isUserAdmin(userId);
    }
    
    /**
     * 验证邀请码有效性
     */
    public boolean isValidInviteCode(String inviteCode) {
        // Unlike the join path, the code is passed on as given, without trimming or upper-casing.
        return findFamilyGroupByInviteCode(inviteCode) != null;
    }
    
    /**
     * 生成新的邀请码
     */
    public String generateNewInviteCode(long familyId) {
        BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
        if (familyGroup != null) {
            // The new code is saved with the group and then read back from it; null means the
            // group was not found.
            String newCode = familyGroup.generateInviteCode();
            familyGroup.setInviteCode(newCode);
            familyGroup.updateTime();
            saveFamilyGroupToPrefs(familyGroup);
            return familyGroup.getInviteCode();
        }
        return null;
    }
    
    /**
     * 获取家庭组信息
     */
    public BelrovanFamilyGroup getFamilyGroupById(long familyId) {
        try {
            // A missing key yields null, which parseFamilyGroup turns into a null result.
            String familyData = mFamilyPrefs.getString("family_" + familyId, null);
            return parseFamilyGroup(familyData);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get family group by ID: " + familyId, e);
            return null;
        }
    }
    
    /**
     * 解散家庭组
     */
    public boolean dissolveFamilyGroup(long familyId, long ownerId) {
        try {
            BelrovanFamilyGroup familyGroup = getFamilyGroupById(familyId);
            if (familyGroup == null) {
                Log.e(TAG, "Family group not found: " + familyId);
                return false;
            }
            
            // Only the stored owner id may dissolve the group; any other user gets false.
            if (familyGroup.getOwnerId() != ownerId) {
                Log.e(TAG, "Only owner can dissolve family group");
                return false;
            }
            
            // 删除家庭组数据
            mFamilyPrefs.edit().remove("family_" + familyId).apply();
            
            // 如果这是当前家庭组，清除当前家庭组
            if (mCurrentFamilyGroup != null && mCurrentFamilyGroup.getId() == familyId) {
                mCurrentFamilyGroup = null;
                mFamilyPrefs.edit().remove(CURRENT_FAMILY_ID).apply();
            }
            
            Log.i(TAG, "Family group dissolved");
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to dissolve family group", e);
            return false;
        }
    }
    
    /**
     * 检查用户是否为家庭组的有效成员（状态2）
     */
    private boolean isUserMemberOfFamily(BelrovanFamilyGroup familyGroup, long userId) {
        if (familyGroup == null) return false;
        
        for (BelrovanFamilyMember member : familyGroup.getMembers()) {
            // Both the user id and active status must match, so records in any other status, such
            // as pending, do not count.
            if (member.getUserId() == userId && 
                member.getStatus() == BelrovanFamilyMember.STATUS_ACTIVE) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 通过邀请码查找家庭组
     */
    private BelrovanFamilyGroup findFamilyGroupByInviteCode(String inviteCode) {
        try {
            // Returns the first group the scan reaches whose isValidInviteCode accepts the code;
            // an exception ends the scan and returns null.
            Map<String, ?> allPrefs = mFamilyPrefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (!entry.getKey().equals(CURRENT_FAMILY_ID)) {
                    BelrovanFamilyGroup familyGroup = parseFamilyGroup((String) entry.getValue());
                    if (familyGroup != null && familyGroup.isValidInviteCode(inviteCode)) {
                        return familyGroup;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to find family by invite code", e);
        }
        return null;
    }
    
    /**
     * 保存家庭组到偏好设置
     */
    private void saveFamilyGroupToPrefs(BelrovanFamilyGroup familyGroup) {
        try {
            // Null text fields are written as empty strings, so after parsing they come back empty
            // rather than null.
            StringBuilder sb = new StringBuilder();
            // Fourteen '|'-separated fields in fixed order; parseFamilyGroup reads them by
            // position. Field values before the members are taken as free of '|', since it is the
            // separator.
            sb.append(familyGroup.getId()).append("|");
            sb.append(familyGroup.getName() != null ? familyGroup.getName() : "").append("|");
            sb.append(familyGroup.getDescription() != null ? familyGroup.getDescription() : "").append("|");
            sb.append(familyGroup.getAvatar() != null ? familyGroup.getAvatar() : "").append("|");
            sb.append(familyGroup.getOwnerId()).append("|");
            sb.append(familyGroup.getInviteCode() != null ? familyGroup.getInviteCode() : "").append("|");
            sb.append(familyGroup.isActive()).append("|");
            sb.append(familyGroup.getCreateTime() != null ? familyGroup.getCreateTime() : "").append("|");
            sb.append(familyGroup.getUpdateTime() != null ? familyGroup.getUpdateTime() : "").append("|");
            sb.append(familyGroup.getSharedCategories() != null ? familyGroup.getSharedCategories() : "").append("|");
            sb.append(familyGroup.getSharedBudgets() != null ? familyGroup.getSharedBudgets() : "").append("|");
            sb.append(familyGroup.getSettings() != null ? familyGroup.getSettings() : "").append("|");
            // The count is always a number, and the members follow as a JSON array, the last field.
            sb.append(familyGroup.getMemberCount()).append("|");
            sb.append(mGson.toJson(familyGroup.getMembers()));
            
            // apply writes asynchronously; exceptions in this method are logged and not rethrown.
            mFamilyPrefs.edit().putString("family_" + familyGroup.getId(), sb.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save family group to prefs", e);
        }
    }
    
    /**
     * 从以“|”分隔的字符串解析家庭组
     */
    private BelrovanFamilyGroup parseFamilyGroup(String familyData) {
        // Null or empty input, such as a missing key, yields null without logging.
        if (familyData == null || familyData.isEmpty()) return null;
        
        try {
            // The limit keeps any '|' inside the members JSON in the last part.
            String[] parts = familyData.split("\\|", 14);
            // Thirteen parts are enough: a string without the members field still parses, just
            // with no members added.
            if (parts.length < 13) {
                Log.e(TAG, "Invalid family data format");
                return null;
            }
            
            BelrovanFamilyGroup familyGroup = new BelrovanFamilyGroup();
            // A non-numeric id or owner id throws, and the whole parse then returns null.
            familyGroup.setId(Long.parseLong(parts[0]));
            familyGroup.setName(parts[1]);
            familyGroup.setDescription(parts[2]);
            familyGroup.setAvatar(parts[3]);
            familyGroup.setOwnerId(Long.parseLong(parts[4]));
            familyGroup.setInviteCode(parts[5]);
            // Any text other than true, ignoring case, reads as false.
            familyGroup.setActive(Boolean.parseBoolean(parts[6]));
            familyGroup.setCreateTime(parts[7]);
            familyGroup.setUpdateTime(parts[8]);
            familyGroup.setSharedCategories(parts[9]);
            familyGroup.setSharedBudgets(parts[10]);
            // The stored member count, parts[12], is not read back; the members come from parts[13].
            familyGroup.setSettings(parts[11]);
            if (parts.length > 13) {
                // Members are appended to the list the new group already holds; JSON null leaves
                // that list untouched.
                List<BelrovanFamilyMember> members = mGson.fromJson(parts[13],
                        new TypeToken<List<BelrovanFamilyMember>>(){}.getType());
                if (members != null) {
                    familyGroup.getMembers().addAll(members);
                }
            }
            
            return familyGroup;
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse family from JSON", e);
            return null;
        }
    }
    
    /**
     * 加载当前家庭组
     */
    private void loadCurrentFamilyGroup() {
        try {
            // The value -1 marks no stored selection. A stored id whose group is missing or
            // unparsable leaves the current group null.
            long currentFamilyId = mFamilyPrefs.getLong(CURRENT_FAMILY_ID, -1);
            if (currentFamilyId != -1) {
                mCurrentFamilyGroup = getFamilyGroupById(currentFamilyId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load current family group", e);
        }
    }
    
    /**
     * 获取所有家庭组数量
     */
    public int getFamilyCount() {
        // Counts by parsing every stored group, so entries that fail to parse are not counted.
        return getAllFamilyGroups().size();
    }
    
    /**
     * 获取所有家庭组
     */
    private List<BelrovanFamilyGroup> getAllFamilyGroups() {
        // Uses the same full scan as the user lookup but without a membership filter.
        List<BelrovanFamilyGroup> allFamilies = new ArrayList<>();
        try {
            Map<String, ?> allPrefs = mFamilyPrefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (!entry.getKey().equals(CURRENT_FAMILY_ID)) {
                    BelrovanFamilyGroup familyGroup = parseFamilyGroup((String) entry.getValue());
                    if (familyGroup != null) {
                        allFamilies.add(familyGroup);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get all family groups", e);
        }
        return allFamilies;
    }
}
