/*
 * Hosts a BelrovanTabbar above a fragment container and keeps one fragment per tab: the fragment
 * for the selected tab is shown and the others stay added but hidden. init routes the tabbar's tab
 * changes to switchTab and opens tab 0. switchTab looks fragments up by the tag "tab_<index>" and
 * creates them through createFragment only when none exists. Between onStart and onStop the
 * activity is registered with EventBus, and an AccountSwitchEvent calls the refresh method chosen
 * by the tabbar's current index. The smart-account and AI callbacks only show toasts.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrovan.xd.store.BelrovanStore;
import com.belrovan.xd.store.event.AccountSwitchEvent;
import com.belrovan.xd.view.component.BelrovanTabbar;
import com.belrovan.xd.view.fragment.BelrovanStoreFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 底部导航栏演示 Activity
 * 
 * 功能：
 * 1. 初始化 BelrovanTabbar
 * 2. 管理 Fragment 切换
 * 3. 处理账本切换事件
 * 4. 使用 EventBus 监听全局事件
 * 
 * 页面顺序：明细、统计、资产、我的
 */
public class BelrovanTabbarActivity extends AppCompatActivity {
    private static final String TAG = "BelrovanTabbarActivity";

    // 页面 Tag
    public static final int TAB_DETAIL = 0;      // 明细
    public static final int TAB_STATISTICS = 1;  // 统计
    public static final int TAB_ASSET = 2;       // 资产
    public static final int TAB_MINE = 3;        // 我的

    private BelrovanTabbar tabbar;
    private FragmentManager fragmentManager;
    /**
     * The fragment that switchTab made visible last. It is null before the first switch and again
     * after the activity is recreated, when the manager may still hold restored fragments.
     */
    private Fragment currentFragment;

    private BelrovanStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_tabbar_demo);
        
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Any exception during setup is logged and swallowed, so the screen stays open with no tab
        // content instead of crashing.
        try {
            // 初始化Store
            store = BelrovanStore.getInstance();
            
            // 初始化 Tabbar
            tabbar = findViewById(R.id.tabbar);
            // Returning here leaves fragmentManager null, so any later switchTab call from the
            // tabbar only logs and returns.
            if (tabbar == null) {
                Log.e(TAG, "Failed to find tabbar view");
                return;
            }
            
            // 设置 Tab 切换监听
            tabbar.setOnTabChangeListener(new BelrovanTabbar.OnTabChangeListener() {
                @Override
                public void onTabChange(int tabIndex) {
                    Log.d(TAG, "Tab changed to: " + tabIndex);
                    switchTab(tabIndex);
                }

                @Override
                public void onSmartAccountClick() {
                    Log.d(TAG, "Smart account button clicked");
                    Toast.makeText(BelrovanTabbarActivity.this, "跳转到智能记账", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAiIntercept() {
                    Log.d(TAG, "AI intercept triggered");
                    Toast.makeText(BelrovanTabbarActivity.this, "需要升级VIP才能使用", Toast.LENGTH_SHORT).show();
                }
            });
            
            // 初始化 FragmentManager
            fragmentManager = getSupportFragmentManager();
            if (fragmentManager == null) {
                Log.e(TAG, "Failed to get fragment manager");
                return;
            }
            
            // 初始化为第一个 Tab
            switchTab(TAB_DETAIL);
            
        } catch (Exception e) {
            Log.e(TAG, "Error during initialization", e);
        }
    }

    /**
     * 切换 Tab 页面
     */
    private void switchTab(int tabIndex) {
        try {
            // 检查 fragmentManager 是否已初始化
            if (fragmentManager == null) {
                Log.e(TAG, "FragmentManager is null");
                return;
            }
            
            // Hiding the old page and showing or adding the new one happen in one transaction, so
            // both changes apply together.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            // 隐藏当前 Fragment
            if (currentFragment != null) {
                // Selecting the tab that is already shown hides and then shows the same fragment
                // in one transaction, so it ends up visible.
                transaction.hide(currentFragment);
            } else {
                // 重建后 currentFragment 为空：恢复出来的各页先隐藏，只显示目标页
                for (Fragment fragment : fragmentManager.getFragments()) {
                    transaction.hide(fragment);
                }
            }
            
            // 获取或创建目标 Fragment
            String tag = "tab_" + tabIndex;
            // Looking fragments up by tag lets ones restored after recreation be reused; for
            // example, TAB_ASSET gives the tag tab_2.
            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
            
            if (targetFragment == null) {
                // 创建新的 Fragment
                targetFragment = createFragment(tabIndex);
                // Returning before commit drops the staged hide, so the page that was visible
                // stays visible.
                if (targetFragment == null) {
                    Log.e(TAG, "Failed to create fragment for tab: " + tabIndex);
                    return;
                }
                
                // 将 Fragment 添加到容器
                transaction.add(R.id.fragment_container, targetFragment, tag);
            } else {
                // 显示已存在的 Fragment
                transaction.show(targetFragment);
            }
            
            // commit is asynchronous: the hide/show/add steps run later on the main thread, while
            // currentFragment changes immediately.
            currentFragment = targetFragment;
            transaction.commit();
            
            Log.d(TAG, "Successfully switched to tab: " + tabIndex);
        } catch (Exception e) {
            Log.e(TAG, "Error switching tab", e);
        }
    }

    /**
     * 根据 Tab 索引创建对应的 Fragment
     * 
     * 目前各页面均返回占位 Fragment
     */
    private Fragment createFragment(int tabIndex) {
        // Every index, unknown ones included, yields a new BelrovanStoreFragment; null comes back
        // only if construction throws.
        try {
            switch (tabIndex) {
                case TAB_DETAIL:
                    // 明细页面
                    Log.d(TAG, "Creating detail fragment");
                    return new BelrovanStoreFragment();
                case TAB_STATISTICS:
                    // 统计页面
                    Log.d(TAG, "Creating statistics fragment");
                    return new BelrovanStoreFragment();
                case TAB_ASSET:
                    // 资产页面
                    Log.d(TAG, "Creating asset fragment");
                    return new BelrovanStoreFragment();
                case TAB_MINE:
                    // 我的页面
                    Log.d(TAG, "Creating mine fragment");
                    return new BelrovanStoreFragment();
                default:
                    Log.w(TAG, "Unknown tab index: " + tabIndex);
                    // 返回默认 Fragment
                    return new BelrovanStoreFragment();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating fragment for tab: " + tabIndex, e);
            return null;
        }
    }

    /**
     * 获取当前 Tab 索引
     */
    public int getCurrentTab() {
        // Without a tabbar the method reports TAB_DETAIL, which also decides which refresh
        // onAccountSwitch picks.
        return tabbar != null ? tabbar.getCurrentTab() : TAB_DETAIL;
    }

    /**
     * 设置当前 Tab 索引
     */
    public void setCurrentTab(int tabIndex) {
        if (tabbar != null) {
            tabbar.setCurrentTab(tabIndex);
        }
    }

    // ==================== Store 事件监听 ====================

    /**
     * 监听账本切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSwitch(AccountSwitchEvent event) {
        Log.d(TAG, "Received AccountSwitchEvent");
        // 通知当前 Tab 的页面刷新数据
        int currentTab = getCurrentTab();
        // TAB_MINE and any other index match no branch, so no refresh runs for them.
        if (currentTab == TAB_DETAIL) {
            // 通知明细页面刷新
            refreshDetailTab();
        } else if (currentTab == TAB_STATISTICS) {
            // 通知统计页面刷新
            refreshStatisticsTab();
        } else if (currentTab == TAB_ASSET) {
            // 通知资产页面刷新
            refreshAssetTab();
        }
    }


    /**
     * 刷新明细页面数据
     */
    private void refreshDetailTab() {
        // The three refresh methods only write a log line.
        Log.d(TAG, "Refreshing detail tab data");
    }

    /**
     * 刷新统计页面数据
     */
    private void refreshStatisticsTab() {
        Log.d(TAG, "Refreshing statistics tab data");
    }

    /**
     * 刷新资产页面数据
     */
    private void refreshAssetTab() {
        Log.d(TAG, "Refreshing asset tab data");
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits onAccountSwitch to the time
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
