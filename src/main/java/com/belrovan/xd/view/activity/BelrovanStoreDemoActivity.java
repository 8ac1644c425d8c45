/*
 * Demo screen that ties one BelrovanStore instance to four labels and four buttons. onCreate gets
 * and initializes the store, then binds the views and click handlers. onStart registers with the
 * default EventBus and asks the store to log in automatically, and onStop unregisters, so the
 * @Subscribe handlers run only while the screen is started. Button clicks call the store's login,
 * logout and account-switch methods. The labels are redrawn from the store's current values in
 * updateUI on resume and whenever a UserLoginEvent or DataReadyEvent arrives; the other events are
 * only logged.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.store.BelrovanStore;
import com.belrovan.xd.store.event.AccountSwitchEvent;
import com.belrovan.xd.store.event.DataReadyEvent;
import com.belrovan.xd.store.event.NetworkTypeEvent;
import com.belrovan.xd.store.event.TagGroupEvent;
import com.belrovan.xd.store.event.UserLoginEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Demo screen that drives BelrovanStore login, logout and account switching and shows the store state
 * in four labels and four buttons.
 */
public class BelrovanStoreDemoActivity extends AppCompatActivity {
    private static final String TAG = "StoreDemoActivity";
    
    // UI
    private TextView tvUserInfo;
    private TextView tvCurrentAccount;
    private TextView tvLoginStatus;
    private TextView tvVipStatus;
    
    // Buttons
    private Button btnAutoLogin;
    private Button btnManualLogin;
    private Button btnLogout;
    private Button btnSwitchAccount;
    
    // Store
    private BelrovanStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_store_demo);
        
        // 初始化 Store
        store = BelrovanStore.getInstance();
        // init receives this activity on every onCreate, so a recreated screen calls it again with
        // the new instance.
        store.init(this);
        
        // 初始化 UI
        initViews();
        // 设置点击监听
        setupListeners();

        Log.d(TAG, "StoreDemoActivity created");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The @Subscribe handlers below receive the Store's events while the screen is started.
        EventBus.getDefault().register(this);
        
        // 自动登录
        store.autoLogin();
    }

    @Override
    protected void onStop() {
        // Pairs with the register call in onStart, so each start/stop cycle registers exactly
        // once; EventBus throws if an object that is already registered is registered again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The first drawing happens here, after onStart has already asked for an auto login;
        // results that arrive later come in through the event handlers.
        super.onResume();
        
        // 刷新 UI
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        Log.d(TAG, "StoreDemoActivity destroyed");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 视图区
        tvUserInfo = findViewById(R.id.tv_user_info);
        tvCurrentAccount = findViewById(R.id.tv_current_account);
        tvLoginStatus = findViewById(R.id.tv_login_status);
        tvVipStatus = findViewById(R.id.tv_vip_status);

        // 按钮区
        btnAutoLogin = findViewById(R.id.btn_auto_login);
        btnManualLogin = findViewById(R.id.btn_manual_login);
        btnLogout = findViewById(R.id.btn_logout);
        btnSwitchAccount = findViewById(R.id.btn_switch_account);
    }

    /**
     * 设置点击监听
     */
    private void setupListeners() {
        // 自动登录
        btnAutoLogin.setOnClickListener(v -> {
            Log.d(TAG, "Auto login button clicked");
            // onStart makes the same call, so this button repeats an auto login on demand.
            store.autoLogin();
        });

        // 手动登录示例
        btnManualLogin.setOnClickListener(v -> {
            Log.d(TAG, "Manual login button clicked");
            performManualLogin();
        });

        // 退出登录
        btnLogout.setOnClickListener(v -> {
            Log.d(TAG, "Logout button clicked");
            store.logout();
        });

        // 切换账本
        btnSwitchAccount.setOnClickListener(v -> {
            Log.d(TAG, "Switch account button clicked");
            // 切换到下一个账本
            switchToNextAccount();
        });

    }

    /**
     * 手动登录示例
     */
    private void performManualLogin() {
        Map<String, Object> params = new HashMap<>();
        params.put("username", "test_user");
        params.put("password", "test_password");
        // The login call receives a map with fixed username and password test values.
        store.login(params);
    }

    /**
     * 切换到下一个账本
     */
    private void switchToNextAccount() {
        // Takes the list's current value at click time; a null or empty list leaves the current
        // account unchanged.
        List<Object> accounts = store.getAccountList().getValue();
        
        if (accounts != null && !accounts.isEmpty()) {
            Log.d(TAG, "Switching to next account...");
            // indexOf uses equals, and a current account that is missing from the list, or null,
            // gives -1, so (−1 + 1) % size selects the first entry; with 3 accounts and index 2,
            // (2 + 1) % 3 = 0 wraps back to the start.
            int index = accounts.indexOf(store.getCurrentAccount().getValue());
            store.updateCurrentAccount(accounts.get((index + 1) % accounts.size()));
        }
    }

    /**
     * 更新 UI
     */
    private void updateUI() {
        // Reads all four values from the store at call time and overwrites every label. Exactly
        // one button pair is visible: the two login buttons when logged out, and logout plus
        // switch when logged in.
        Object user = store.getUser().getValue();
        Object current = store.getCurrentAccount().getValue();
        boolean isLoggedIn = store.isLoggedIn();
        boolean isVip = store.isVIP();

        // 更新用户信息
        if (user != null) {
            tvUserInfo.setText("用户: " + user.toString());
        } else {
            tvUserInfo.setText("用户: 未登录");
        }

        // 更新账本信息
        if (current != null) {
            tvCurrentAccount.setText("当前账本: " + current.toString());
        } else {
            tvCurrentAccount.setText("当前账本: 无");
        }

        // 更新登录状态
        tvLoginStatus.setText("登录状态: " + (isLoggedIn ? "已登录" : "未登录"));

        // 更新 VIP 状态
        tvVipStatus.setText("VIP状态: " + (isVip ? "是" : "否"));

        // 更新按钮状态
        btnAutoLogin.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        btnManualLogin.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        btnLogout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        btnSwitchAccount.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    // ==================== 事件总线监听 ====================

    /**
     * 监听用户登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserLoginEvent event) {
        // ThreadMode.MAIN delivers this handler on the main thread, so updateUI may touch the
        // views directly.
        Log.d(TAG, "Received UserLoginEvent: " + (event.user != null ? "User exists" : "No user"));
        
        // 更新 UI
        updateUI();
        
        // Settings and the account list are only checked for null and logged; the labels come from
        // the store, not from the event.
        if (event.user != null) {
            if (event.settings != null) {
                // 设置已加载
                Log.d(TAG, "Settings loaded");
            }

            if (event.accountList != null) {
                // 账本列表已加载
                Log.d(TAG, "Account list loaded, size: " + event.accountList.toString());
            }
        }
    }

    /**
     * 监听账本切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSwitch(AccountSwitchEvent event) {
        Log.d(TAG, "Received AccountSwitchEvent");
        
        // This handler does not call updateUI, so the current-account label changes only on the
        // next resume, login or data-ready event.
        if (event.currentAccount != null) {
            Log.d(TAG, "Switched to account: " + event.currentAccount.toString());
        }
    }

    /**
     * 监听数据就绪事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReady(DataReadyEvent event) {
        Log.d(TAG, "Received DataReadyEvent");
        
        // 更新 UI
        updateUI();
        
        // 刷新页面数据
        refreshPageData();
    }

    /**
     * 监听网络类型变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkTypeChange(NetworkTypeEvent event) {
        Log.d(TAG, "Network type changed to: " + event.networkType);
        
        // Putting the literal first keeps a null networkType from throwing.
        if ("WIFI".equals(event.networkType)) {
            // 暂无处理
        } else if ("MOBILE".equals(event.networkType)) {
            // 暂无处理
        }
    }

    /**
     * 监听标签分组变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagGroupChange(TagGroupEvent event) {
        Log.d(TAG, "Tag groups updated");
        
        if (event.tagGroups != null) {
            // A null tagGroups skips the size log, but updateTagUI still runs.
            Log.d(TAG, "Tag groups size: " + event.tagGroups.size());
        }
        // 更新标签 UI
        updateTagUI();
    }

    /**
     * 更新标签 UI
     */
    private void updateTagUI() {
    }

    // ==================== 页面刷新 ====================

    /**
     * 刷新页面数据
     */
    private void refreshPageData() {
        Log.d(TAG, "Refreshing page data...");
    }

    // ==================== 页面跳转 ====================

    /**
     * 跳转到其他页面
     */
    private void navigateToPage(Class<? extends AppCompatActivity> targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
    }

    // ==================== 点击回调 ====================

    /**
     * 快速登录
     */
    public void onQuickLoginClick(View view) {
        Log.d(TAG, "Quick login clicked");
        // The public method(View) signature is the form that an android:onClick attribute in a
        // layout can bind to, and the same applies to the click callbacks below.
        store.autoLogin();
    }

    /**
     * 管理账本
     */
    public void onAccountManageClick(View view) {
        Log.d(TAG, "Account manage clicked");
    }

    /**
     * 设置
     */
    public void onSettingsClick(View view) {
        Log.d(TAG, "Settings clicked");
    }

    /**
     * 统计
     */
    public void onStatisticsClick(View view) {
        Log.d(TAG, "Statistics clicked");
    }
}
