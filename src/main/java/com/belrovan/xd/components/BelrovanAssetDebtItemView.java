/*
 * Renders a vertical card with the borrowed and lent totals, followed by one text row per tip.
 * Construction inflates the layout and looks up the three child views once. setAssetDebtData then
 * fills them, masking both totals when hideMoney is set and rebuilding the tip rows from scratch
 * on each call.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 往来账务对象组件
 *
 * Shows borrowed and lent totals plus one text line per tip; call setAssetDebtData again to
 * refresh it.
 */
public class BelrovanAssetDebtItemView extends LinearLayout {

    private TextView tvTotalBorrow;
    private TextView tvTotalLend;
    private LinearLayout llDescList;

    /**
     * Each constructor runs init, so the card is inflated and its child views are found however it
     * is created.
     */
    public BelrovanAssetDebtItemView(Context context) {
        super(context);
        init(context);
    }

    public BelrovanAssetDebtItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanAssetDebtItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        // 设置布局方向
        setOrientation(VERTICAL);

        // 设置内边距
        int padding = getResources().getDimensionPixelSize(R.dimen.belrovan_padding_16);
        setPadding(padding, padding, padding, padding);

        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.belrovan_component_asset_debt_item, this, true);

        // 初始化视图
        tvTotalBorrow = findViewById(R.id.tv_total_borrow);
        tvTotalLend = findViewById(R.id.tv_total_lend);
        llDescList = findViewById(R.id.ll_desc_list);
    }

    /**
     * 设置往来账务数据
     */
    public void setAssetDebtData(BelrovanAssetDebtDetail debtDetail) {
        // A null detail leaves whatever an earlier call displayed untouched.
        if (debtDetail == null) return;

        // 设置总借入
        String borrowText = "总借入 " + (debtDetail.hideMoney ? "****" : debtDetail.debtAccountStr);
        // hideMoney replaces the value with four asterisks, so a hidden borrow total reads "总借入
        // ****"; the lend line below is masked the same way.
        tvTotalBorrow.setText(borrowText);

        // 设置总借出
        String lendText = "总借出 " + (debtDetail.hideMoney ? "****" : debtDetail.assetAccountStr);
        tvTotalLend.setText(lendText);

        // 设置描述列表
        setDescList(debtDetail.tipList);
    }

    /**
     * 设置描述列表
     */
    private void setDescList(List<String> tipList) {
        // Old tip rows are removed first, so repeated calls replace the tips rather than append to
        // them, and a null or empty list leaves the section empty.
        llDescList.removeAllViews();

        if (tipList == null || tipList.isEmpty()) {
            return;
        }

        for (String tip : tipList) {
            // Each tip gets its own 12sp TextView in the secondary text colour, with only a small
            // top padding, so the tips stack under the totals.
            TextView tvDesc = new TextView(getContext());
            tvDesc.setText(tip);
            tvDesc.setTextSize(12f);
            tvDesc.setTextColor(getResources().getColor(R.color.belrovan_text_color_secondary));
            tvDesc.setPadding(0, getResources().getDimensionPixelSize(R.dimen.belrovan_padding_4), 0, 0);
            llDescList.addView(tvDesc);
        }
    }

    /**
     * 往来账务详情数据类
     */
    public static class BelrovanAssetDebtDetail {
        /**
         * When true, both totals are masked and the amount strings are not read.
         */
        public boolean hideMoney; // 是否隐藏金额
        public String debtAccountStr; // 借入总额
        public String assetAccountStr; // 借出总额
        public List<String> tipList; // 描述列表
    }
}
