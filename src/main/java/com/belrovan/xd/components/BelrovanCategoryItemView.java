/*
 * Renders one category statistics row with a name, a percentage label and matching progress bar, a
 * signed amount and a booking count. init inflates the layout with separate horizontal and
 * vertical padding resources and caches the child views. It also forwards clicks anywhere on the
 * row to the current OnItemClickListener. setCategoryData turns the fractional share into a whole
 * percent and fills every field from a BelrovanCategoryDetail.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 分类统计列表项组件
 *
 * One category row showing share, amount and booking count; the whole row forwards clicks to
 * the listener.
 */
public class BelrovanCategoryItemView extends LinearLayout {

    private ImageView ivCategoryIcon;
    private TextView tvCategoryName;
    private TextView tvProportion;
    private ProgressBar pbPercentage;
    private TextView tvAmount;
    private TextView tvCount;
    private ImageView ivArrow;
    
    private OnItemClickListener onItemClickListener;

    /**
     * Each constructor runs init, so the row is fully set up however it is created.
     */
    public BelrovanCategoryItemView(Context context) {
        super(context);
        init(context);
    }

    public BelrovanCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.belrovan_padding_12);
        setPadding(padding, paddingVertical, padding, paddingVertical);
        
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.belrovan_component_category_item, this, true);
        
        // 初始化视图
        ivCategoryIcon = findViewById(R.id.iv_category_icon);
        tvCategoryName = findViewById(R.id.tv_category_name);
        tvProportion = findViewById(R.id.tv_proportion);
        pbPercentage = findViewById(R.id.pb_percentage);
        tvAmount = findViewById(R.id.tv_amount);
        tvCount = findViewById(R.id.tv_count);
        ivArrow = findViewById(R.id.iv_arrow);
        
        // 设置点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting or clearing it later takes effect
                // at once.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                }
            }
        });
    }

    /**
     * 设置分类数据
     */
    public void setCategoryData(BelrovanCategoryDetail categoryDetail) {
        // A null detail leaves the row unchanged; a null categoryInfo keeps whatever name was
        // shown before.
        if (categoryDetail == null) return;
        
        // 设置分类名称
        if (categoryDetail.categoryInfo != null) {
            tvCategoryName.setText(categoryDetail.categoryInfo.name);
        }
        
        // 设置占比和进度条
        int percentage = calculateProportion(categoryDetail.lineProportion);
        tvProportion.setText(percentage + "%");
        
        // 设置进度条
        pbPercentage.setMax(100);
        pbPercentage.setProgress(percentage);
        
        // 设置金额
        String amountText = (categoryDetail.direction == 1 ? "+" : "-") + 
                          " ¥" + categoryDetail.amountStr;
        // Sign and colour are chosen separately. Only direction 1 gets "+", e.g. "+ ¥30.00"; any
        // other value gets "-"; and only -1 turns the amount red.
        tvAmount.setText(amountText);
        
        // 设置金额颜色
        tvAmount.setTextColor(categoryDetail.direction == -1
            ? getResources().getColor(R.color.belrovan_color_red)
            : getResources().getColor(R.color.belrovan_color_blue));
        
        // 设置笔数
        int bookingCount = categoryDetail.bookingNum != null ? categoryDetail.bookingNum : 0;
        // A missing bookingNum counts as zero, giving "0笔".
        tvCount.setText(bookingCount + "笔");
    }

    /**
     * 计算占比百分比
     */
    private int calculateProportion(double lineProportion) {
        // Zero, negative and NaN shares all give 0; the cast truncates toward zero rather than
        // rounding.
        if (lineProportion > 0) {
            // 将0-1的小数转换为百分比（0-100）
            return (int) (lineProportion * 100);
        }
        return 0;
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
     * 分类详情数据类
     */
    public static class BelrovanCategoryDetail {
        public BelrovanCategoryInfo categoryInfo;
        /**
         * Share as a fraction of one, multiplied by 100 and truncated for display.
         */
        public double lineProportion;
        public int direction;
        public String amountStr;
        /**
         * Boxed so the count can be absent; null is displayed as 0.
         */
        public Integer bookingNum;

        public static class BelrovanCategoryInfo {
            public String name;
            public String bookingPic;
        }
    }
}
