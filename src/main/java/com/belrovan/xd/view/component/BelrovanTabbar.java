/*
 * Hosts a bottom navigation bar and a separate central image button inside one FrameLayout,
 * inflated from a layout when the view is constructed. Menu item ids are mapped to four integer
 * tab constants, and selections the user makes are forwarded to a single OnTabChangeListener.
 * Selections made through setCurrentTab are applied with the navigation listener detached, so they
 * raise no callback. The central button and showAiIntercept only forward to that same listener,
 * and every constructor runs init so the view references are bound before any public method uses
 * them.
 */
package com.belrovan.xd.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 爱记账底部TabBar导航组件
 * 整合了Tab导航栏和智能拍账中央按钮
 */
public class BelrovanTabbar extends FrameLayout {

    private static final String TAG = "BelrovanTabbar";

    // Tab定义
    public static final int TAB_DETAIL = 0;
    /**
     * The four constants run from 0 to 3 with no gaps, and setCurrentTab's range check relies on
     * TAB_DETAIL being the lowest and TAB_MINE the highest.
     */
    public static final int TAB_STATISTICS = 1;
    public static final int TAB_ASSET = 2;
    public static final int TAB_MINE = 3;

    // View引用
    private BottomNavigationView bottomNavigationView;
    private AppCompatImageView fabCenter;
    private AppCompatTextView tvDetail, tvStatistics, tvAsset, tvMine;

    /**
     * Written only by setCurrentTab, which the item listener also calls, so it tracks both user
     * and programmatic selections.
     */
    private int currentTabIndex = TAB_DETAIL; // 默认首页
    private OnTabChangeListener tabChangeListener;
    /**
     * Kept in a field so setCurrentTab can detach it and then reattach the same instance after a
     * programmatic selection.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener;

    // Tab切换监听接口
    public interface OnTabChangeListener {
        /**
         * Receives only values from 0 to 3, because ids outside the mapping are dropped before the
         * call.
         */
        void onTabChange(int tabIndex);

        void onSmartAccountClick(); // 智能拍账点击

        /**
         * Fired only when a caller invokes showAiIntercept; nothing inside this view triggers it.
         */
        void onAiIntercept(); // AI拦截点击
    }

    public BelrovanTabbar(Context context) {
        super(context);
        init(context);
    }

    public BelrovanTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanTabbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Views must be bound before listeners are attached, and the listener field must be set before
     * setCurrentTab runs, because setCurrentTab reinstalls it in its finally block.
     */
    private void init(Context context) {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.layout_belrovan_tabbar, this, true);

        initViews();
        setupListeners();
        setCurrentTab(TAB_DETAIL);
    }

    private void initViews() {
        // 初始化BottomNavigationView
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_nav);

        // 初始化浮动按钮
        fabCenter = findViewById(R.id.fab_center);
    }

    private void setupListeners() {
        // BottomNavigationView 选择监听
        navigationItemSelectedListener = item -> {
            int itemId = item.getItemId();
            int position = getTabPositionByItemId(itemId);
            // Unknown ids give -1 and are ignored, but the lambda still returns true, so the bar
            // shows the item as selected.
            if (position >= 0) {
                // Routed through setCurrentTab so currentTabIndex is updated before the listener
                // sees the new position; the nested setSelectedItemId runs with this listener
                // detached, so it does not recurse.
                setCurrentTab(position);
                if (tabChangeListener != null) {
                    tabChangeListener.onTabChange(position);
                }
            }
            return true;
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        // 中央智能拍账按钮（FAB）
        fabCenter.setOnClickListener(v -> {
            if (tabChangeListener != null) {
                tabChangeListener.onSmartAccountClick();
            }
        });
    }

    /**
     * 根据菜单项ID获取Tab位置
     */
    private int getTabPositionByItemId(int itemId) {
        // Any id outside the four menu items yields -1, which callers treat as no tab.
        if (itemId == R.id.nav_detail) {
            return TAB_DETAIL;
        } else if (itemId == R.id.nav_statistics) {
            return TAB_STATISTICS;
        } else if (itemId == R.id.nav_asset) {
            return TAB_ASSET;
        } else if (itemId == R.id.nav_mine) {
            return TAB_MINE;
        }
        return -1;
    }

    /**
     * 设置当前选中的Tab
     * 
     * @param tabIndex Tab索引
     */
    public void setCurrentTab(int tabIndex) {
        // Out-of-range input leaves both the stored index and the bar unchanged; for example, -1
        // or 4 returns at once.
        if (tabIndex < TAB_DETAIL || tabIndex > TAB_MINE) {
            return;
        }

        currentTabIndex = tabIndex;

        // 断开监听器，避免程序设置选中时触发回调
        bottomNavigationView.setOnNavigationItemSelectedListener(null);
        // The finally block reattaches the listener even if setSelectedItemId throws, so user taps
        // keep reaching tabChangeListener.
        try {
            if (tabIndex == TAB_DETAIL) {
                bottomNavigationView.setSelectedItemId(R.id.nav_detail);
            } else if (tabIndex == TAB_STATISTICS) {
                bottomNavigationView.setSelectedItemId(R.id.nav_statistics);
            } else if (tabIndex == TAB_ASSET) {
                bottomNavigationView.setSelectedItemId(R.id.nav_asset);
            } else if (tabIndex == TAB_MINE) {
                bottomNavigationView.setSelectedItemId(R.id.nav_mine);
            }
        } finally {
            bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
        }
    }

    /**
     * 获取当前Tab索引
     */
    public int getCurrentTab() {
        return currentTabIndex;
    }

    /**
     * 设置Tab切换监听器
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * 显示AI拦截提示
     */
    public void showAiIntercept() {
        // Does nothing until a listener has been set.
        if (tabChangeListener != null) {
            tabChangeListener.onAiIntercept();
        }
    }

    /**
     * 设置中央按钮图标
     */
    public void setCenterButtonIcon(int iconResId) {
        // fabCenter is bound in init, so these setters work right after construction.
        fabCenter.setImageResource(iconResId);
    }

    /**
     * 设置中央按钮可见性
     */
    public void setCenterButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
        fabCenter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
