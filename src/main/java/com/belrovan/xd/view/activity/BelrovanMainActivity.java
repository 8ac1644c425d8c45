/*
 * Main screen that hosts a navbar, a four-tab bar, a fragment container and an empty-record view.
 * Tab positions 0 to 3 map to four fragments, each added once under the tag "tab_<position>" and
 * afterwards only shown or hidden, so a tab keeps its fragment between switches. The empty view's
 * button and the tab bar's smart-account button both open BelrovanAddActivity. On return, onResume
 * asks the bill repository again and shows the empty view only when no bills exist.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrovan.xd.components.BelrovanEmptyRecordView;
import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.model.api.BelrovanBookApi;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.store.BelrovanStore;
import com.belrovan.xd.view.component.BelrovanTabbar;
import com.belrovan.xd.view.fragment.BelrovanAssetFragment;
import com.belrovan.xd.view.fragment.BelrovanDetailFragment;
import com.belrovan.xd.view.fragment.BelrovanStatisticsFragment;
import com.belrovan.xd.view.fragment.BelrovanUserFragment;

import uni.dcloud.io.uniplugin_module.R;

/**
 * @description：主Activity
 * 管理Tabbar和Fragment切换
 */

public class BelrovanMainActivity extends AppCompatActivity {

    private static final String TAG = "BelrovanMainActivity";


    /**
     * Tab positions reported by the tab bar; createFragment maps each one to a fragment, and
     * switchTab builds the tag from it.
     */
    public static final int TAB_DETAIL = 0;

    public static final int TAB_STATISTICS = 1;

    public static final int TAB_ASSET = 2;

    public static final int TAB_MINE = 3;

    private FrameLayout fragmentContainer;

    private BelrovanTabbar tabbar;

    private BelrovanNavbar navbar;

    private BelrovanEmptyRecordView emptyView;

    private FragmentManager fragmentManager;

    /**
     * The fragment now shown; it is null on first use and after the activity is recreated, which
     * switchTab handles by hiding every restored fragment.
     */
    private Fragment currentFragment;

    // 状态管理
    private BelrovanStore store;

    // API客户端
    private BelrovanBookApi bookApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before setupTabbar, because switchTab needs the fragment manager that
        // initViews assigns, or its null guard returns early.
        setContentView(R.layout.belrovan_activity_main);

        initViews();
        setupTabbar();
        initApi();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        fragmentContainer = findViewById(R.id.fragment_container);
        tabbar = findViewById(R.id.tabbar);
        navbar = findViewById(R.id.navbar);

        emptyView = findViewById(R.id.empty_view);
        
        // 设置Navbar
        navbar.setTitle("记账本");
        navbar.setShowBack(false);
        
        // 初始化空记录视图
        BelrovanEmptyRecordView.BelrovanEmptyRecordDetail emptyData = new BelrovanEmptyRecordView.BelrovanEmptyRecordDetail();
        emptyData.desc = "暂无收支记录";
        emptyData.buttonTitle = "去添加";
        emptyView.setEmptyRecordData(emptyData);
        
        // 设置添加按钮点击监听器
        emptyView.setOnAddClickListener(() -> {
            // On return from this screen, onResume runs loadBills, so the empty view updates after
            // a bill is added.
            Intent intent = new Intent(this, BelrovanAddActivity.class);
            startActivity(intent);
        });
        
        // 初始化Fragment管理器
        fragmentManager = getSupportFragmentManager();
        // 初始化状态管理
        store = BelrovanStore.getInstance();
    }


    /**
     * 设置Tabbar
     */
    private void setupTabbar() {
        // 设置Tab切换监听器
        tabbar.setOnTabChangeListener(new BelrovanTabbar.OnTabChangeListener() {
            @Override
            public void onTabChange(int position) {
                Log.d(TAG, "Tab changed to: " + position);
                switchTab(position);
            }

            @Override
            public void onSmartAccountClick() {
                Log.d(TAG, "Smart account button clicked");
                // 跳转到添加账单页面
                Intent intent = new Intent(BelrovanMainActivity.this, BelrovanAddActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAiIntercept() {
                // Only logged; nothing else happens on this callback.
                Log.d(TAG, "AI intercept triggered");
            }
        });

        // 默认选中明细页
        switchTab(TAB_DETAIL);
    }


    /**
     * 切换Tab
     *
     * @param position 位置
     */
    private void switchTab(int position) {
        try {
            // 确保FragmentManager不为空
            if (fragmentManager == null) {
                Log.e(TAG, "FragmentManager is null");
                return;
            }

            // All hide, show and add steps go into one transaction, so the old tab is hidden and
            // the new one shown in the same commit.
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // 隐藏当前Fragment
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            } else {
                // 重建后 currentFragment 为空：恢复出来的各页先隐藏，只显示目标页
                for (Fragment fragment : fragmentManager.getFragments()) {
                    transaction.hide(fragment);
                }
            }

            // 获取目标Fragment
            String tag = "tab_" + position;
            // For example, position 2 gives the tag "tab_2"; a fragment found under it is reused
            // instead of being created again.
            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);

            if (targetFragment == null) {
                // 创建新的Fragment
                targetFragment = createFragment(position);
                // createFragment returns null only when creation threw; returning before commit
                // leaves the uncommitted transaction unused and currentFragment unchanged.
                if (targetFragment == null) {
                    Log.e(TAG, "Failed to create fragment for tab: " + position);
                    return;
                }
                transaction.add(R.id.fragment_container, targetFragment, tag);
            } else {
                // 显示已存在的Fragment
                transaction.show(targetFragment);
            }

            // Updated before commit, so the next switch hides this fragment even though commit
            // runs its work later.
            currentFragment = targetFragment;

            // 提交事务
            transaction.commit();

            // commit can throw IllegalStateException once the activity's state has been saved; the
            // catch below logs that instead of crashing.
            Log.d(TAG, "Successfully switched to tab: " + position);
        } catch (Exception e) {
            Log.e(TAG, "Error switching tab", e);
        }
    }


    /**
     * 创建Fragment
     *
     * @param position 位置
     * @return Fragment
     */
    private Fragment createFragment(int position) {
        try {
            if (position == TAB_DETAIL) {
                Log.d(TAG, "Creating detail fragment");
                return BelrovanDetailFragment.newInstance();
            } else if (position == TAB_STATISTICS) {
                Log.d(TAG, "Creating statistics fragment");
                return BelrovanStatisticsFragment.newInstance();
            } else if (position == TAB_ASSET) {
                Log.d(TAG, "Creating asset fragment");
                return BelrovanAssetFragment.newInstance();
            } else if (position == TAB_MINE) {
                Log.d(TAG, "Creating user fragment");
                return BelrovanUserFragment.newInstance();
            } else {
                Log.w(TAG, "Unknown tab index: " + position);
                // An unknown index still gets a detail fragment, but under its own tag: position 7
                // adds a second detail fragment under "tab_7", apart from "tab_0".
                return BelrovanDetailFragment.newInstance(); // 默认显示明细页
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating fragment for tab: " + position, e);
            return null;
        }
    }

    @Override
    protected void onResume() {
        // Runs on first start too, just after onCreate, so the empty view is correct from the
        // first frame.
        super.onResume();
        // Called on every resume, including the return from BelrovanAddActivity, so the bill list can
        // refresh after an entry is added.
        loadBills();
    }

    /**
     * 初始化API
     */
    private void initApi() {
        bookApi = BelrovanApiClient.getInstance().getBookApi();
    }

    /**
     * 加载账单数据：仓库中没有账单时显示空记录视图
     */
    private void loadBills() {
        // A new repository is built on each call; the empty view is VISIBLE when getAllBills
        // returns an empty list and GONE otherwise.
        emptyView.setVisibility(new BelrovanBillRepository(this).getAllBills().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
