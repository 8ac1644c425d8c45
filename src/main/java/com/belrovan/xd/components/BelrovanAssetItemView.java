/*
 * Renders one asset row with a name, an optional shared-asset label, an optional not-counted icon,
 * a remark and a signed, coloured amount. init inflates the layout and caches the child views. It
 * also makes the whole row clickable and forwards each click to whichever OnItemClickListener is
 * current at click time. setAssetData fills the row from a BelrovanAssetDetail. The type code
 * picks the name prefix, whether the remark shows and the rule for the amount's sign; direction
 * picks the colour.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 资产分类列表项组件
 *
 * One asset row. The whole row is clickable and forwards to the listener, which can be set or
 * replaced at any time.
 */
public class BelrovanAssetItemView extends LinearLayout {

    private ImageView ivAssetIcon;
    private TextView tvAssetName;
    private TextView tvShareAsset;
    private ImageView ivNoStatistic;
    private TextView tvRemark;
    private TextView tvAmount;
    private View vLeftSpace;

    private OnItemClickListener onItemClickListener;

    /**
     * Each constructor runs init, so the row is fully set up however it is created.
     */
    public BelrovanAssetItemView(Context context) {
        super(context);
        init(context);
    }

    public BelrovanAssetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanAssetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        // 设置布局方向
        setOrientation(HORIZONTAL);
        
        // 设置内边距
        int padding = getResources().getDimensionPixelSize(R.dimen.belrovan_padding_16);
        setPadding(padding, padding, padding, padding);
        
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.belrovan_component_asset_item, this, true);
        
        // 初始化视图
        ivAssetIcon = findViewById(R.id.iv_asset_icon);
        tvAssetName = findViewById(R.id.tv_asset_name);
        tvShareAsset = findViewById(R.id.tv_share_asset);
        ivNoStatistic = findViewById(R.id.iv_no_statistic);
        tvRemark = findViewById(R.id.tv_remark);
        tvAmount = findViewById(R.id.tv_amount);
        vLeftSpace = findViewById(R.id.v_left_space);
        
        // 设置点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after construction, or
                // clearing it to null, takes effect immediately.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                }
            }
        });
    }

    /**
     * 设置资产数据
     */
    public void setAssetData(BelrovanAssetDetail assetDetail, boolean hideMoney) {
        // A null detail leaves the previous content; otherwise every text, visibility and colour
        // below is rewritten, so a reused row shows no stale values from an earlier bind.
        if (assetDetail == null) return;
        
        // 设置资产名称
        tvAssetName.setText(getAssetName(assetDetail));
        
        // 设置共享资产标签
        if (assetDetail.shareAsset == 1) {
            tvShareAsset.setVisibility(VISIBLE);
        } else {
            tvShareAsset.setVisibility(GONE);
        }
        
        // 设置不计收支图标
        if (assetDetail.noStatistic == 1) {
            ivNoStatistic.setVisibility(VISIBLE);
        } else {
            ivNoStatistic.setVisibility(GONE);
        }
        
        // 设置备注
        String remark = getRemark(assetDetail);
        // A null or empty remark hides the view; types 7 and 8 always give an empty remark through
        // getRemark, so their remark is hidden.
        if (remark != null && !remark.isEmpty()) {
            tvRemark.setText(remark);
            tvRemark.setVisibility(VISIBLE);
        } else {
            tvRemark.setVisibility(GONE);
        }
        
        // 设置金额
        if (hideMoney) {
            // Only the text is masked; the colour below is still chosen from direction.
            tvAmount.setText("****");
        } else {
            String amountText;
            // Type 4 ignores direction for the sign and derives it from the numeric amount. Other
            // types prefix "-" only when direction is -1, e.g. direction -1 with "12.00" shows
            // "-12.00".
            if (assetDetail.type == 4) {
                // 类型4的金额特殊处理
                amountText = getSpecialAmountStr(assetDetail.amountStr, assetDetail.amount);
            } else {
                amountText = (assetDetail.direction == -1 ? "-" : "") + assetDetail.amountStr;
            }
            tvAmount.setText(amountText);
        }
        
        // 设置金额颜色
        tvAmount.setTextColor(assetDetail.direction == -1
            ? getResources().getColor(R.color.belrovan_color_red)
            : getResources().getColor(R.color.belrovan_color_blue));
    }

    /**
     * 获取资产名称
     */
    private String getAssetName(BelrovanAssetDetail assetDetail) {
        // Without categoryInfo the row shows an empty name; type 7 prefixes 欠于 and type 8 prefixes
        // 借给 to the category name.
        if (assetDetail.categoryInfo != null) {
            String name = assetDetail.categoryInfo.name;
            
            // 处理特殊类型
            if (assetDetail.type == 7) {
                name = "欠于" + name;
            } else if (assetDetail.type == 8) {
                name = "借给" + name;
            }
            
            return name;
        }
        return "";
    }

    /**
     * 获取备注
     */
    private String getRemark(BelrovanAssetDetail assetDetail) {
        if (assetDetail.type == 7 || assetDetail.type == 8) {
            return "";
        }
        return assetDetail.remark;
    }

    /**
     * 获取特殊金额字符串（金额为正时加负号，否则去掉负号）
     */
    private String getSpecialAmountStr(String amountStr, long amount) {
        // A positive amount gets a leading minus, e.g. amount 500 with "5.00" gives "-5.00". Zero
        // or a negative amount strips every minus from the string, so "-5.00" becomes "5.00".
        if (amount > 0) {
            return "-" + amountStr;
        } else {
            return amountStr.replace("-", "");
        }
    }

    /**
     * 设置点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 点击事件监听接口
     */
    public interface OnItemClickListener {
        void onItemClick();
    }

    /**
     * 资产详情数据类
     */
    public static class BelrovanAssetDetail {
        public BelrovanCategoryInfo categoryInfo;
        public String _id;
        /**
         * 1 shows the not-counted icon; any other value hides it.
         */
        public int noStatistic;
        public int type;
        public String remark;
        public long amount;
        public String amountStr;
        /**
         * -1 makes the amount red and, outside type 4, adds a leading minus; any other value gives
         * blue and no sign.
         */
        public int direction;
        /**
         * 1 shows the shared-asset label; any other value hides it.
         */
        public int shareAsset;

        public static class BelrovanCategoryInfo {
            public String name;
            public String pic;
        }
    }
}
