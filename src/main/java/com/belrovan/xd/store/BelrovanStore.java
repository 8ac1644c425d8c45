/*
 * Holds the app's shared session state as a lazily created singleton of observable holders, and
 * fills it from account and book API calls. init must run first: it stores the application context
 * and API client that the network calls, preference access and toasts depend on. A login or
 * auto-login response flows through handleLoginResponse into the setters, which store each part
 * and then post EventBus events; several setters republish a UserLoginEvent snapshot of user,
 * books, settings, backup, product and AI booking counts. Logout always ends in performLogout,
 * which wipes stored preferences and returns every holder to its starting value before one final
 * snapshot is posted.
 */
package com.belrovan.xd.store;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belrovan.xd.model.entity.BelrovanAccount;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.store.event.AccountSwitchEvent;
import com.belrovan.xd.store.event.DataReadyEvent;
import com.belrovan.xd.store.event.NetworkTypeEvent;
import com.belrovan.xd.store.event.TagGroupEvent;
import com.belrovan.xd.store.event.UserLoginEvent;
import com.belrovan.xd.store.livedata.BelrovanLiveData;
import com.belrovan.xd.utils.BelrovanPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 全局状态管理类
 * Global state management
 */
public class BelrovanStore {
    private static final String TAG = "BelrovanStore";
    /**
     * The one shared store, created on the first getInstance call and set back to null by destroy.
     */
    private static BelrovanStore instance;
    /**
     * The application context from init, used for preferences and toasts; it stays null until init
     * runs, so API methods must not be called before that.
     */
    private Context context;
    private BelrovanApiClient apiClient;
    
    // State Live Data
    private BelrovanLiveData<Object> user = new BelrovanLiveData<>();
    private BelrovanLiveData<List<Object>> accountList = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> currentAccount = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> settings = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> systemInfo = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> topBar = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> backUp = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> product = new BelrovanLiveData<>();
    /**
     * Each holder built with an initial value here is one that resetAllState sets back to that
     * same value with setValue; the holders built without one are cleared instead.
     */
    private BelrovanLiveData<String> networkType = new BelrovanLiveData<>("");
    private BelrovanLiveData<Integer> freeAiBookingLimit = new BelrovanLiveData<>(0);
    private BelrovanLiveData<Integer> freeAiBookingNum = new BelrovanLiveData<>(0);
    private BelrovanLiveData<Integer> accountType = new BelrovanLiveData<>(1);
    private BelrovanLiveData<Object> protection = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> firstBanner = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> secBanner = new BelrovanLiveData<>();
    private BelrovanLiveData<Object> bgStyle = new BelrovanLiveData<>();
    private BelrovanLiveData<String> robotAvatar = new BelrovanLiveData<>("");
    private BelrovanLiveData<List<Object>> tagGroups = new BelrovanLiveData<>();
    private BelrovanLiveData<Integer> unReimbursedNum = new BelrovanLiveData<>(0);
    private BelrovanLiveData<Integer> identifyTagOpen = new BelrovanLiveData<>(0);
    
    /**
     * Private so that getInstance is the only way to obtain a store.
     */
    private BelrovanStore() {
        // Private constructor
    }
    
    public static synchronized BelrovanStore getInstance() {
        // The method is synchronized, so two threads calling at once still get the same instance.
        if (instance == null) {
            instance = new BelrovanStore();
        }
        return instance;
    }
    
    /**
     * 初始化存储系统
     * Initialize storage system
     */
    public void init(Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.apiClient = BelrovanApiClient.getInstance();
        
        Log.d(TAG, "BelrovanStore initialized");
    }
    
    // ==================== User Management ====================
    
    /**
     * 设置用户数据
     * Set user data
     */
    public void setUser(Object user) {
        // The value is stored before the event is built, so the posted snapshot already carries
        // the new user.
        this.user.setValue(user);
        publishUserLoginEvent();
    }
    
    /**
     * 更新用户数据
     * Update user data
     */
    public void updateUser(Object user) {
        Object currentUser = this.user.getValue();
        // With a null argument, or while no user is stored yet, the new value is stored as given;
        // a null argument therefore leaves the user empty.
        if (currentUser != null && user != null) {
            // Merge current user data with new data
            Object mergedUser = mergeObjects(currentUser, user);
            this.user.setValue(mergedUser);
        } else {
            this.user.setValue(user);
        }
        publishUserLoginEvent();
    }
    
    /**
     * 设置账本列表
     * Set account list
     */
    public void setAccountList(List<Object> accountList) {
        // Only the list changes here; the current book is left as it was, so callers that need the
        // first book selected must also call setCurrentAccount.
        this.accountList.setValue(accountList);
        publishUserLoginEvent();
    }
    
    /**
     * 设置当前账本
     * Set current account
     */
    public void setCurrentAccount(Object account) {
        // Stored before either event is posted, so handlers of AccountSwitchEvent and
        // DataReadyEvent read the new book from getCurrentAccount.
        this.currentAccount.setValue(account);
        
        // Emit account switch event
        EventBus.getDefault().post(new AccountSwitchEvent(account));
        
        // Emit data ready event
        EventBus.getDefault().post(new DataReadyEvent());
        
        Log.d(TAG, "Current account switched: " + (account != null ? account.toString() : "null"));
    }
    
    /**
     * 设置用户设置
     * Set user settings
     */
    public void setSettings(Object settings) {
        this.settings.setValue(settings);
        publishUserLoginEvent();
    }
    
    /**
     * 设置备份信息
     * Set backup information
     */
    public void setBackUp(Object backUp) {
        // Unlike setSettings, no UserLoginEvent is posted; the new backup reaches subscribers only
        // with the next snapshot another setter publishes.
        this.backUp.setValue(backUp);
    }
    
    /**
     * 更新备份信息
     * Update backup information
     */
    public void updateBackUp(Object backUp) {
        Object currentBackUp = this.backUp.getValue();
        if (currentBackUp != null && backUp != null) {
            // Merge current backup data with new data
            Object mergedBackUp = mergeObjects(currentBackUp, backUp);
            this.backUp.setValue(mergedBackUp);
        } else {
            this.backUp.setValue(backUp);
        }
    }
    
    /**
     * 设置网络类型
     * Set network type
     */
    public void setNetworkType(String networkType) {
        // Stored before NetworkTypeEvent is posted, so a handler reading getNetworkType sees the
        // same value the event carries.
        this.networkType.setValue(networkType);
        
        // Emit network type event
        EventBus.getDefault().post(new NetworkTypeEvent(networkType));
    }
    
    /**
     * 设置账户类型
     * Set account type
     */
    public void setAccountType(int accountType) {
        this.accountType.setValue(accountType);
    }
    
    /**
     * 设置免费AI记账限制
     * Set free AI booking limit
     */
    public void setFreeAiBookingLimit(int limit) {
        // These counts are unboxed when each snapshot is built, so they must stay non-null; they
        // start at 0 and only ints are stored through these setters.
        this.freeAiBookingLimit.setValue(limit);
        publishUserLoginEvent();
    }
    
    /**
     * 设置免费AI记账次数
     * Set free AI booking count
     */
    public void setFreeAiBookingNum(int num) {
        this.freeAiBookingNum.setValue(num);
        publishUserLoginEvent();
    }
    
    /**
     * 设置隐私保护
     * Set privacy protection
     */
    public void setProtection(Object protection) {
        this.protection.setValue(protection);
    }
    
    /**
     * 设置标签组
     * Set tag groups
     */
    public void setTagGroups(List<Object> tagGroups) {
        // Posts nothing; the groups go out only inside the TagGroupEvent from setIdentifyTagOpen,
        // so call this first when both change.
        this.tagGroups.setValue(tagGroups);
    }
    
    /**
     * 设置标识标签开关
     * Set identify tag switch
     */
    public void setIdentifyTagOpen(int identifyTagOpen) {
        this.identifyTagOpen.setValue(identifyTagOpen);
        
        // Emit tag group event
        EventBus.getDefault().post(new TagGroupEvent(this.tagGroups.getValue(), identifyTagOpen));
    }
    
    /**
     * 设置系统信息
     * Set system information
     */
    public void setSystemInfo(Object systemInfo) {
        this.systemInfo.setValue(systemInfo);
    }
    
    /**
     * 设置顶部栏
     * Set top bar
     */
    public void setTopBar(Object topBar) {
        this.topBar.setValue(topBar);
    }
    
    /**
     * 设置第一横幅
     * Set first banner
     */
    public void setFirstBanner(Object firstBanner) {
        this.firstBanner.setValue(firstBanner);
    }
    
    /**
     * 设置第二横幅
     * Set second banner
     */
    public void setSecBanner(Object secBanner) {
        this.secBanner.setValue(secBanner);
    }
    
    /**
     * 设置产品信息
     * Set product information
     */
    public void setProduct(Object product) {
        this.product.setValue(product);
        publishUserLoginEvent();
    }
    
    /**
     * 设置背景样式
     * Set background style
     */
    public void setBgStyle(Object bgStyle) {
        this.bgStyle.setValue(bgStyle);
    }
    
    /**
     * 设置机器人头像
     * Set robot avatar
     */
    public void setRobotAvatar(String robotAvatar) {
        this.robotAvatar.setValue(robotAvatar);
    }
    
    /**
     * 设置未报销数量
     * Set unreimbursed number
     */
    public void setUnReimbursedNum(int unReimbursedNum) {
        this.unReimbursedNum.setValue(unReimbursedNum);
    }
    
    // ==================== API Methods ====================
    
    /**
     * 自动登录
     * Auto login
     */
    public void autoLogin() {
        Log.d(TAG, "Starting auto login...");
        
        // The saved token is sent as read, without checking that one exists.
        String token = BelrovanPreferenceUtil.getToken(context);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        
        apiClient.getAccountApi().autoLogin(params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // An unsuccessful status or an empty body is only logged here, with no toast,
                // unlike the regular login below.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        handleLoginResponse(response.body());
                    } catch (Exception e) {
                        Log.e(TAG, "Auto login response parsing error", e);
                        Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "Auto login failed: " + response.message());
                }
            }
            
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "Auto login network error", t);
                Toast.makeText(context, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 普通登录
     * Regular login
     */
    public void login(Map<String, Object> userData) {
        Log.d(TAG, "Starting login...");
        
        // The caller's map is sent as the request body unchanged; the outcome is handled by the
        // same handleLoginResponse path as auto-login.
        apiClient.getAccountApi().login(userData).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        handleLoginResponse(response.body());
                    } catch (Exception e) {
                        Log.e(TAG, "Login response parsing error", e);
                        Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "Login network error", t);
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 更新当前账本
     * Update current account
     */
    public void updateCurrentAccount(Object account) {
        // A null book is rejected before any request is made, so nothing is sent and no state
        // changes.
        if (account == null) {
            Log.w(TAG, "Account is null, skipping switch");
            return;
        }
        
        Map<String, String> params = new HashMap<>();
        // The id is read before the request is sent; a book without "_id" is sent with an empty
        // id.
        params.put("_id", extractId(account));
        
        apiClient.getBookApi().useBook(params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // An unsuccessful status does nothing at all, no toast and no state change.
                if (response.isSuccessful()) {
                    try {
                        // Parse response
                        JsonObject jsonObj = new Gson().toJsonTree(response.body()).getAsJsonObject();
                        int code = jsonObj.get("code").getAsInt();
                        // msg is read before code is tested, so a body lacking msg reaches the
                        // catch even when code is 0.
                        String msg = jsonObj.get("msg").getAsString();
                        
                        if (code == 0) {
                            // Local state changes only after the server answers code 0, and the
                            // object the caller passed is stored, not anything from the response.
                            setCurrentAccount(account);
                            Toast.makeText(context, "切换成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Switch account parsing error", e);
                        Toast.makeText(context, "切换失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "Switch account network error", t);
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 退出登录
     * Logout
     */
    public void logout() {
        Log.d(TAG, "Logging out...");
        
        apiClient.getAccountApi().logout().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Local logout runs for any response, including error statuses, so the device
                // always ends logged out.
                performLogout();
            }
            
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "Logout network error", t);
                // Even if network fails, perform local logout
                performLogout();
            }
        });
    }
    
    /**
     * 加载账本列表
     * Load account list
     */
    public void loadAccountList() {
        apiClient.getBookApi().accountList().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JsonObject jsonObj = new Gson().toJsonTree(response.body()).getAsJsonObject();
                        JsonObject data = jsonObj.getAsJsonObject("data");
                        
                        List<Object> list = new ArrayList<>();
                        // Without data or accountList the stored list is left untouched and no
                        // event is posted; the current book is not changed either way.
                        if (data != null && data.has("accountList")) {
                            list.addAll(parseAccountList(data.get("accountList")));
                            setAccountList(list);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Get account list parsing error", e);
                    }
                }
            }
            
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "Get account list network error", t);
            }
        });
    }
    
    /**
     * 加载样式
     * Load style
     */
    public void loadStyle() {
        Log.d(TAG, "Loading style...");
    }
    
    /**
     * 加载标签组
     * Load tag groups
     */
    public void loadTagGroups() {
        Log.d(TAG, "Loading tag groups...");
    }
    
    // ==================== Helper Methods ====================
    
    /**
     * 检查用户是否已登录
     * Check if user is logged in
     */
    public boolean isLoggedIn() {
        // Only the in-memory user is checked; a token saved in preferences does not count until a
        // login response has set the user.
        return user.getValue() != null;
    }
    
    /**
     * 检查用户是否为VIP
     * Check if user is VIP
     */
    public boolean isVIP() {
        Object userData = user.getValue();
        return false;
    }
    
    /**
     * 检查用户是否绑定微信
     * Check if user has bound WeChat
     */
    public boolean isBindWx() {
        return false;
    }
    
    // ==================== Getters ====================
    
    public BelrovanLiveData<Object> getUser() {
        // These getters hand out the holders themselves, so callers can observe them; a value
        // written through a holder skips the events the setters post.
        return user;
    }
    
    public BelrovanLiveData<List<Object>> getAccountList() {
        return accountList;
    }
    
    public BelrovanLiveData<Object> getCurrentAccount() {
        return currentAccount;
    }
    
    public BelrovanLiveData<Object> getSettings() {
        return settings;
    }
    
    public BelrovanLiveData<String> getNetworkType() {
        return networkType;
    }
    
    public BelrovanLiveData<Integer> getFreeAiBookingLimit() {
        return freeAiBookingLimit;
    }
    
    public BelrovanLiveData<Integer> getFreeAiBookingNum() {
        return freeAiBookingNum;
    }
    
    public BelrovanLiveData<Integer> getAccountType() {
        return accountType;
    }
    
    public BelrovanLiveData<Object> getProtection() {
        return protection;
    }
    
    public BelrovanLiveData<List<Object>> getTagGroups() {
        return tagGroups;
    }
    
    public BelrovanLiveData<Integer> getUnReimbursedNum() {
        return unReimbursedNum;
    }
    
    public BelrovanLiveData<Integer> getIdentifyTagOpen() {
        return identifyTagOpen;
    }
    
    public BelrovanLiveData<Object> getSystemInfo() {
        return systemInfo;
    }
    
    public BelrovanLiveData<Object> getTopBar() {
        return topBar;
    }
    
    public BelrovanLiveData<Object> getBackUp() {
        return backUp;
    }
    
    public BelrovanLiveData<Object> getFirstBanner() {
        return firstBanner;
    }
    
    public BelrovanLiveData<Object> getSecBanner() {
        return secBanner;
    }
    
    public BelrovanLiveData<Object> getProduct() {
        return product;
    }
    
    public BelrovanLiveData<Object> getBgStyle() {
        return bgStyle;
    }
    
    public BelrovanLiveData<String> getRobotAvatar() {
        return robotAvatar;
    }
    
    /**
     * 发布用户登录事件
     * Publish user login event
     */
    private void publishUserLoginEvent() {
        // A snapshot of seven holders as they are now; since setters call this one after another,
        // a single login can post several snapshots, each with the fields set so far.
        UserLoginEvent event = new UserLoginEvent(
            user.getValue(),
            accountList.getValue(),
            settings.getValue(),
            backUp.getValue(),
            product.getValue(),
            freeAiBookingLimit.getValue().intValue(),
            freeAiBookingNum.getValue().intValue()
        );
        
        // Publish event using EventBus
        EventBus.getDefault().post(event);
    }
    
    /**
     * 处理登录响应
     * Handle login response
     */
    private void handleLoginResponse(Object response) {
        try {
            // The body, of whatever runtime type, is re-serialized into a tree; a body that is not
            // a JSON object throws into the outer catch.
            JsonObject jsonObj = new Gson().toJsonTree(response).getAsJsonObject();
            // Yields null when "data" is absent, which is the "响应数据错误" branch below.
            JsonObject data = jsonObj.getAsJsonObject("data");
            
            if (data != null) {
                // The success code is read from the top level of the body, as for useBook. If
                // "code" is missing, this throws into the outer catch and the parse-error toast is
                // shown.
                int code = jsonObj.get("code").getAsInt();
                
                if (code == 0) {
                    // Login successful
                    
                    // Set user info
                    if (data.has("user")) {
                        // The raw JSON element is stored as the user, not a model object. Order of
                        // events for a body with user, accountList, settings and product: snapshot
                        // 1 here, snapshot 2 from setAccountList, then AccountSwitchEvent and
                        // DataReadyEvent, then snapshots 3 and 4 from settings and product; backUp
                        // adds none.
                        setUser(data.get("user"));
                        
                        // Save token
                        try {
                            // A user that is not a JSON object throws here; the inner catch only
                            // logs it, so the rest of the login still goes on.
                            JsonObject userObj = data.getAsJsonObject("user");
                            if (userObj.has("token")) {
                                String token = userObj.get("token").getAsString();
                                // Saving the token is what lets autoLogin send it on a later
                                // start.
                                BelrovanPreferenceUtil.saveToken(context, token);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error saving token", e);
                        }
                    }
                    
                    // Set account list
                    if (data.has("accountList")) {
                        JsonElement accountListElement = data.get("accountList");
                        List<Object> accountListData = parseAccountList(accountListElement);
                        setAccountList(accountListData);
                        
                        // Set current account (default first bookkeep)
                        Object currentAccountData = findCurrentAccount(accountListData);
                        // The first book always becomes current, so the server's order sets the
                        // default; an empty list yields null and the previous current book stays.
                        if (currentAccountData != null) {
                            setCurrentAccount(currentAccountData);
                        }
                    }
                    
                    // Set settings
                    if (data.has("settings")) {
                        setSettings(data.get("settings"));
                    }
                    
                    // Set backup info
                    if (data.has("backUp")) {
                        setBackUp(data.get("backUp"));
                    }
                    
                    // Set product info
                    if (data.has("product")) {
                        setProduct(data.get("product"));
                    }
                    
                    Log.d(TAG, "Login successful");
                    
                } else {
                    // The server's message is shown when present, otherwise a fixed fallback text.
                    String errorMsg = jsonObj.has("msg") ? jsonObj.get("msg").getAsString() : "登录失败";
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A body without data is treated as an error even when its code would be 0.
                Toast.makeText(context, "响应数据错误", Toast.LENGTH_SHORT).show();
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error handling login response", e);
            // Any parse failure in this method, outside the token step, ends here; holders set
            // before the failure keep their new values.
            Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 执行退出登录
     * Perform logout
     */
    private void performLogout() {
        Log.d(TAG, "Performing logout...");
        
        // 1. Clear token
        BelrovanPreferenceUtil.clearToken(context);
        
        // 2. Clear all preferences
        BelrovanPreferenceUtil.clearAll(context);
        
        // 3. Reset all state
        resetAllState();
        
        // 4. Show logout message
        Toast.makeText(context, "已退出登录", Toast.LENGTH_SHORT).show();
        
        Log.d(TAG, "Logout completed");
    }
    
    /**
     * 重置所有状态
     * Reset all state
     */
    private void resetAllState() {
        // Reset user data
        user.clear();
        accountList.clear();
        currentAccount.clear();
        settings.clear();
        systemInfo.clear();
        topBar.clear();
        backUp.clear();
        product.clear();
        networkType.setValue("");
        // The counts are set back to 0 instead of cleared, because the snapshot published below
        // unboxes them.
        freeAiBookingLimit.setValue(0);
        freeAiBookingNum.setValue(0);
        // 1 is the same starting value the field is built with.
        accountType.setValue(1);
        protection.clear();
        firstBanner.clear();
        secBanner.clear();
        bgStyle.clear();
        robotAvatar.setValue("");
        tagGroups.clear();
        unReimbursedNum.setValue(0);
        identifyTagOpen.setValue(0);
        
        // Publish user login event for UI update
        publishUserLoginEvent();
    }
    
    /**
     * 查找当前账本
     * Find current account from account list (the first one)
     */
    private Object findCurrentAccount(List<Object> accountList) {
        // A null or empty list gives null, which handleLoginResponse takes to mean the current
        // book is left unchanged.
        if (accountList != null && !accountList.isEmpty()) {
            return accountList.get(0);
        }
        return null;
    }
    
    /**
     * 解析账本列表
     * Parse account list: each book as a BelrovanAccount
     */
    private List<Object> parseAccountList(Object accountListElement) {
        Gson gson = new Gson();
        List<Object> list = new ArrayList<>();
        // Each element of the JSON array becomes one BelrovanAccount in the same order, so
        // [{"_id":"a"},{"_id":"b"}] yields two books with "a" first; an empty array gives an empty
        // list, and a value that is not an array throws to the caller's catch.
        for (JsonElement element : gson.toJsonTree(accountListElement).getAsJsonArray()) {
            list.add(gson.fromJson(element, BelrovanAccount.class));
        }
        return list;
    }
    
    /**
     * 提取ID
     * Extract ID from object: its "_id", or an empty string when it has none
     */
    private String extractId(Object object) {
        // The object is serialized back to JSON to read the field, e.g. {"_id":"b1","name":"x"}
        // gives "b1" and a numeric id 12 gives "12"; an object that does not serialize to a JSON
        // object throws here.
        JsonElement id = new Gson().toJsonTree(object).getAsJsonObject().get("_id");
        return id != null ? id.getAsString() : "";
    }
    
    /**
     * 销毁存储系统
     * Destroy storage system
     */
    public void destroy() {
        // Only the static reference is dropped: the next getInstance makes a new store without
        // context or API client, so init must run again, and code still holding the old store
        // keeps using it.
        instance = null;
        Log.d(TAG, "BelrovanStore destroyed");
    }
    
    /**
     * 合并两个对象
     * Merge two objects: the new object replaces the current one
     */
    private Object mergeObjects(Object currentObj, Object newObj) {
        return newObj;
    }
}
