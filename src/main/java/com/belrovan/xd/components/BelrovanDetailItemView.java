/*
 * Renders one bill entry as a row inflated from a layout. setBillData fills the category name,
 * signed amount, date, optional remark and marker icons from a plain BelrovanBillDetail holder. A
 * click anywhere on the row goes to the item listener. setBillData writes only the fields it has
 * data for, so a reused view can keep an earlier category name.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanDetailItemView extends LinearLayout {

    private ImageView ivCategoryIcon;
    private TextView tvCategoryName;
    private TextView tvAmount;
    private TextView tvTime;
    private TextView tvRemark;
    private LinearLayout llTags;
    private ImageView ivPhoto;
    private ImageView ivRegular;
    private ImageView ivAuto;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick();
    }

    /**
     * Data holder read by setBillData: time is epoch milliseconds for formatTime, and direction,
     * images, regularId and fromType only pick the sign, the colour and which icons show.
     */
    public static class BelrovanBillDetail {
        public String _id;
        public String amountStr;
        public int direction;
        public long time;
        public String remark;
        public BelrovanCategoryInfo categoryInfo;
        public List<String> images;
        public int fromType;
        public String regularId;

        public static class BelrovanCategoryInfo {
            public String name;
            public String bookingPic;
        }
    }

    public BelrovanDetailItemView(Context context) {
        super(context);
        init(context);
    }

    public BelrovanDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Horizontal padding comes from belrovan_padding_16. Vertical padding is 0.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setPadding(
                getResources().getDimensionPixelSize(R.dimen.belrovan_padding_16),
                0,
                getResources().getDimensionPixelSize(R.dimen.belrovan_padding_16),
                0
        );

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.belrovan_component_detail_item, this, true);

        ivCategoryIcon = findViewById(R.id.iv_category_icon);
        tvCategoryName = findViewById(R.id.tv_category_name);
        tvAmount = findViewById(R.id.tv_amount);
        tvTime = findViewById(R.id.tv_time);
        tvRemark = findViewById(R.id.tv_remark);
        llTags = findViewById(R.id.ll_tags);
        ivPhoto = findViewById(R.id.iv_photo);
        ivRegular = findViewById(R.id.iv_regular);
        ivAuto = findViewById(R.id.iv_auto);

        // The whole row is the click target, not a child view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                }
            }
        });
    }

    public void setBillData(BelrovanBillDetail billData) {
        if (billData == null) {
            return;
        }

        // Without categoryInfo the name view is left as it was, not cleared.
        if (billData.categoryInfo != null) {
            tvCategoryName.setText(billData.categoryInfo.name);
        }

        String amountText;
        // Only -1 gives a minus sign and red; any other value, 0 included, gives plus and blue.
        // amountStr is shown as given, so direction -1 with "12.50" reads "- ¥12.50".
        if (billData.direction == -1) {
            amountText = "-";
        } else {
            amountText = "+";
        }
        tvAmount.setText(amountText + " ¥"+billData.amountStr);
        tvAmount.setTextColor(billData.direction == -1
                ? getResources().getColor(R.color.belrovan_color_red)
                : getResources().getColor(R.color.belrovan_color_blue));

        tvTime.setText(formatTime(billData.time));

        if (billData.remark != null && !billData.remark.isEmpty()) {
            tvRemark.setText(billData.remark);
            tvRemark.setVisibility(View.VISIBLE);
        } else {
            tvRemark.setVisibility(View.GONE);
        }

        // These are presence flags only: the photo icon shows for a non-empty list, ivRegular
        // shows for any non-null regularId, even an empty one, and ivAuto shows only when fromType
        // is 16.
        if (billData.images != null && billData.images.size() > 0) {
            ivPhoto.setVisibility(View.VISIBLE);
        } else {
            ivPhoto.setVisibility(View.GONE);
        }
        if (billData.regularId != null) {
            ivRegular.setVisibility(View.VISIBLE);
        } else {
            ivRegular.setVisibility(View.GONE);
        }

        if (billData.fromType == 16) {
            ivAuto.setVisibility(View.VISIBLE);
        } else {
            ivAuto.setVisibility(View.GONE);
        }
    }

    /**
     * Formats in the default locale and time zone as a two-digit month and day, then 24-hour hours
     * and minutes; a new formatter is built on each call.
     */
    private String formatTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
