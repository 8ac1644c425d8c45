/*
 * Shows an empty-state placeholder made of an image, a description and a text button, inflated
 * from a layout. The content comes from a BelrovanEmptyRecordDetail, and its defaults stand in
 * when none is given. Only the button reports clicks, through OnAddClickListener.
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

public class BelrovanEmptyRecordView extends LinearLayout {

    private ImageView ivEmpty;
    private TextView tvDesc;
    private TextView tvButton;

    private OnAddClickListener onAddClickListener;

    public interface OnAddClickListener {
        void onAddClick();
    }

    /**
     * Defaults for the placeholder; a colour or image of 0 means keep what the layout sets.
     */
    public static class BelrovanEmptyRecordDetail {
        public String desc = "暂无收支记录，";
        public String buttonTitle = "去添加";
        public int buttonColor = 0;
        public int descColor = 0;
        public int emptyImageRes = R.drawable.belrovan_ic_empty;
    }

    public BelrovanEmptyRecordView(Context context) {
        super(context);
        init(context);
    }

    public BelrovanEmptyRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanEmptyRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.belrovan_component_empty_record_view, this, true);

        ivEmpty = findViewById(R.id.iv_empty);
        tvDesc = findViewById(R.id.tv_desc);
        tvButton = findViewById(R.id.tv_button);

        // Only the button is clickable here; taps elsewhere on the view are not forwarded.
        tvButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddClickListener != null) {
                    onAddClickListener.onAddClick();
                }
            }
        });
    }

    public void setEmptyRecordData(BelrovanEmptyRecordDetail detail) {
        // A null detail falls back to the defaults, so both texts are always set.
        if (detail == null) {
            detail = new BelrovanEmptyRecordDetail();
        }

        tvDesc.setText(detail.desc);
        tvButton.setText(detail.buttonTitle);

        // 0 is skipped, so a fully transparent colour value cannot be applied, and a later detail
        // with 0 leaves the earlier colour in place.
        if (detail.buttonColor != 0) {
            tvButton.setTextColor(detail.buttonColor);
        }

        if (detail.descColor != 0) {
            tvDesc.setTextColor(detail.descColor);
        }

        if (detail.emptyImageRes != 0) {
            ivEmpty.setImageResource(detail.emptyImageRes);
        }
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.onAddClickListener = listener;
    }
}
