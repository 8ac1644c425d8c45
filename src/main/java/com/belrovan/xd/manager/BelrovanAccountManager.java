/*
 * Keeps a process-wide set of local accounts in one private SharedPreferences file. Each account
 * is stored under "account_<id>" as a 12-field pipe-delimited string, next to a long under the
 * current-account key. Writes go through saveAccountToPrefs and reads through parseAccount, and
 * name lookups rescan and reparse every entry. switchToAccount clears every active flag, saves the
 * chosen account as active, and records its id, which the constructor reads back into
 * mCurrentAccount. Writes use apply, so they are asynchronous on disk but visible to later reads
 * at once; only getInstance is synchronized.
 */
package com.belrovan.xd.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanUserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账号管理器
 * 负责本地账号的创建、切换、管理等操作
 */
public class BelrovanAccountManager {
    
    private static final String TAG = "AccountManager";
    private static final String ACCOUNTS_PREFS = "user_accounts";
    private static final String CURRENT_ACCOUNT_ID = "current_account_id";
    
    /**
     * Built once from the first caller's context; the contexts passed on later calls are ignored.
     */
    private static BelrovanAccountManager mInstance;
    private Context mContext;
    private SharedPreferences mAccountsPrefs;
    private BelrovanUserAccount mCurrentAccount;
    
    private BelrovanAccountManager(Context context) {
        // The application context is kept so the singleton does not hold an activity.
        mContext = context.getApplicationContext();
        mAccountsPrefs = mContext.getSharedPreferences(ACCOUNTS_PREFS, Context.MODE_PRIVATE);
        loadCurrentAccount();
    }
    
    public static synchronized BelrovanAccountManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BelrovanAccountManager(context);
        }
        return mInstance;
    }
    
    /**
     * 创建新账号
     */
    public boolean createAccount(BelrovanUserAccount account) {
        // Rejects a null account or null name. An empty name is accepted, and names are compared
        // exactly and case-sensitively. Any id already on the account is replaced by the current
        // time in milliseconds, moved on by one while another account holds it.
        try {
            if (account == null || account.getName() == null) {
                Log.e(TAG, "Account is null or name is empty");
                return false;
            }
            
            // 检查账号名称是否已存在
            if (isAccountNameExists(account.getName())) {
                Log.e(TAG, "Account name already exists: " + account.getName());
                return false;
            }
            
            // 生成账号ID
            long id = System.currentTimeMillis();
            // Two accounts created in the same millisecond t get ids t and t+1; apply has already
            // updated the in-memory map, so contains sees the earlier entry.
            while (mAccountsPrefs.contains("account_" + id)) {
                id++;
            }
            // Sets the id on the caller's object, so after success the caller holds the assigned
            // id.
            account.setId(id);
            
            // 保存账号
            saveAccountToPrefs(account);
            
            Log.i(TAG, "Account created successfully: " + account.getName());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to create account", e);
            return false;
        }
    }
    
    /**
     * 获取所有账号
     */
    public List<BelrovanUserAccount> getAllAccounts() {
        // Every key except the current-account id is treated as a String; a non-String value
        // throws, is logged, and the accounts collected so far are returned. Order follows map
        // iteration, not creation order.
        List<BelrovanUserAccount> accounts = new ArrayList<>();
        try {
            Map<String, ?> allPrefs = mAccountsPrefs.getAll();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (entry.getKey().equals(CURRENT_ACCOUNT_ID)) {
                    continue;
                }
                
                String accountData = (String) entry.getValue();
                BelrovanUserAccount account = parseAccount(accountData);
                if (account != null) {
                    accounts.add(account);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get all accounts", e);
        }
        return accounts;
    }
    
    /**
     * 根据ID获取账号
     */
    public BelrovanUserAccount getAccountById(long accountId) {
        try {
            // A missing key yields null, which parseAccount turns into a null result.
            String accountData = mAccountsPrefs.getString("account_" + accountId, null);
            return parseAccount(accountData);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get account by ID: " + accountId, e);
            return null;
        }
    }
    
    /**
     * 根据名称获取账号
     */
    public BelrovanUserAccount getAccountByName(String accountName) {
        // Returns the first exact, case-sensitive match in iteration order; parsed names are never
        // null, so equals is safe here.
        List<BelrovanUserAccount> accounts = getAllAccounts();
        for (BelrovanUserAccount account : accounts) {
            if (account.getName().equals(accountName)) {
                return account;
            }
        }
        return null;
    }
    
    /**
     * 切换到指定账号
     */
    public boolean switchToAccount(long accountId) {
        try {
            BelrovanUserAccount account = getAccountById(accountId);
            if (account == null) {
                Log.e(TAG, "Account not found: " + accountId);
                return false;
            }
            
            // 取消所有账号的激活状态
            deactivateAllAccounts();
            
            // 激活指定账号
            account.setActive(true);
            account.updateLastLoginTime();
            // Saving after deactivateAllAccounts overwrites the inactive copy just written for
            // this same id, so the target ends up as the only active account.
            saveAccountToPrefs(account);
            
            // 保存当前账号ID
            mAccountsPrefs.edit().putLong(CURRENT_ACCOUNT_ID, accountId).apply();
            // The cached object is the same instance that was just saved.
            mCurrentAccount = account;
            
            Log.i(TAG, "Switched to account: " + account.getName());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to switch account", e);
            return false;
        }
    }
    
    /**
     * 删除账号
     */
    public boolean deleteAccount(long accountId) {
        try {
            BelrovanUserAccount account = getAccountById(accountId);
            if (account == null) {
                Log.e(TAG, "Account not found: " + accountId);
                return false;
            }
            
            // The active account cannot be removed until another one is switched to;
            // mCurrentAccount is left untouched either way.
            if (account.isActive()) {
                Log.e(TAG, "Cannot delete active account");
                return false;
            }
            
            mAccountsPrefs.edit().remove("account_" + accountId).apply();
            Log.i(TAG, "Account deleted: " + account.getName());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete account", e);
            return false;
        }
    }
    
    /**
     * 更新账号信息
     */
    public boolean updateAccount(BelrovanUserAccount account) {
        try {
            // An id of 0 is rejected; any other id is written under its key even if no such
            // account existed, and the name is not checked for uniqueness.
            if (account == null || account.getId() == 0) {
                Log.e(TAG, "Account is null or ID is invalid");
                return false;
            }
            
            saveAccountToPrefs(account);
            Log.i(TAG, "Account updated: " + account.getName());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to update account", e);
            return false;
        }
    }
    
    /**
     * 获取当前激活的账号
     */
    public BelrovanUserAccount getCurrentAccount() {
        // Null if no id was ever stored or the stored entry no longer parses; updateAccount does
        // not replace this cached object.
        return mCurrentAccount;
    }
    
    /**
     * 检查账号名称是否已存在
     */
    private boolean isAccountNameExists(String accountName) {
        List<BelrovanUserAccount> accounts = getAllAccounts();
        for (BelrovanUserAccount account : accounts) {
            if (account.getName().equals(accountName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 取消所有账号的激活状态
     */
    private void deactivateAllAccounts() {
        List<BelrovanUserAccount> accounts = getAllAccounts();
        for (BelrovanUserAccount account : accounts) {
            account.setActive(false);
            saveAccountToPrefs(account);
        }
    }
    
    /**
     * 保存账号到SharedPreferences
     */
    private void saveAccountToPrefs(BelrovanUserAccount account) {
        // Field order must match the indices in parseAccount. Null text is written as empty, so it
        // reads back as "" rather than null, and text fields must not contain '|' because parsing
        // splits on every occurrence.
        try {
            // 使用分隔符存储账号信息
            StringBuilder sb = new StringBuilder();
            sb.append(account.getId()).append("|");
            sb.append(account.getName() != null ? account.getName() : "").append("|");
            sb.append(account.getEmail() != null ? account.getEmail() : "").append("|");
            sb.append(account.getPhone() != null ? account.getPhone() : "").append("|");
            sb.append(account.getAvatar() != null ? account.getAvatar() : "").append("|");
            sb.append(account.getAccountType()).append("|");
            sb.append(account.isActive()).append("|");
            sb.append(account.getFamilyGroupId()).append("|");
            sb.append(account.getCreateTime() != null ? account.getCreateTime() : "").append("|");
            sb.append(account.getLastLoginTime() != null ? account.getLastLoginTime() : "").append("|");
            sb.append(account.isOwner()).append("|");
            sb.append(account.getPreferences() != null ? account.getPreferences() : "");
            
            mAccountsPrefs.edit().putString("account_" + account.getId(), sb.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save account to prefs", e);
        }
    }
    
    /**
     * 解析分隔符存储的账号数据
     */
    private BelrovanUserAccount parseAccount(String accountData) {
        if (accountData == null || accountData.isEmpty()) {
            return null;
        }
        
        try {
            // 保留末尾的空字段
            String[] parts = accountData.split("\\|", -1);
            // Parts beyond the twelfth are ignored.
            if (parts.length < 12) {
                Log.e(TAG, "Invalid account data format");
                return null;
            }
            
            BelrovanUserAccount account = new BelrovanUserAccount();
            // Any numeric parse failure here falls to the catch and returns null.
            account.setId(Long.parseLong(parts[0]));
            account.setName(parts[1]);
            account.setEmail(parts[2]);
            account.setPhone(parts[3]);
            account.setAvatar(parts[4]);
            account.setAccountType(Integer.parseInt(parts[5]));
            account.setActive(Boolean.parseBoolean(parts[6]));
            account.setFamilyGroupId(Long.parseLong(parts[7]));
            account.setCreateTime(parts[8]);
            account.setLastLoginTime(parts[9]);
            account.setOwner(Boolean.parseBoolean(parts[10]));
            account.setPreferences(parts[11]);
            return account;
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse account from JSON", e);
            return null;
        }
    }
    
    /**
     * 加载当前账号
     */
    private void loadCurrentAccount() {
        try {
            // -1 marks that no account was ever switched to; switchToAccount stores the id as a
            // long, so getLong reads it back.
            long currentAccountId = mAccountsPrefs.getLong(CURRENT_ACCOUNT_ID, -1);
            if (currentAccountId != -1) {
                mCurrentAccount = getAccountById(currentAccountId);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load current account", e);
        }
    }
    
    /**
     * 创建默认账号
     */
    public BelrovanUserAccount createDefaultAccount() {
        // Returns null if an account with this fixed name already exists. The active flag is
        // saved, but neither the current id nor mCurrentAccount is set, so hasActiveAccount can be
        // true while getCurrentAccount is null.
        BelrovanUserAccount account = new BelrovanUserAccount("我的账户", "");
        account.setActive(true);
        if (createAccount(account)) {
            return account;
        }
        return null;
    }
    
    /**
     * 获取账号数量
     */
    public int getAccountCount() {
        // Reads and parses every stored entry on each call.
        return getAllAccounts().size();
    }
    
    /**
     * 检查是否有激活的账号
     */
    public boolean hasActiveAccount() {
        // Checks the stored active flags, independently of mCurrentAccount.
        List<BelrovanUserAccount> accounts = getAllAccounts();
        for (BelrovanUserAccount account : accounts) {
            if (account.isActive()) {
                return true;
            }
        }
        return false;
    }
}
