/*
 * Horizontal tag chip that inflates its own layout, shows a tag name and an optional delete
 * marker, and forwards taps on the chip to an optional listener. setTagData copies the name and
 * the delete flag from a BelrovanTagDetail onto the two views.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanTagItemView extends LinearLayout {
    private TextView tvTagName;
    private View vDelete;
    private OnItemClickListener onItemClickListener;
    
    public interface OnItemClickListener {
        void onItemClick();
    }
    
    /**
     * Plain data holder for a tag. This view reads only name and showDelete from it.
     */
    public static class BelrovanTagDetail {
        public String _id;
        public String name;
        public int count;
        public long amount;
        public int percent;
        public int direction;
        /**
         * Boxed so it can be null; setTagData treats null the same as false.
         */
        public Boolean showDelete;
    }
    
    public BelrovanTagItemView(Context context) {
        super(context);
        init(context);
    }
    
    public BelrovanTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public BelrovanTagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Left and right use one dimension resource and top and bottom another. The padding is set
        // before the layout is inflated into this view.
        setPadding(
            getResources().getDimensionPixelSize(R.dimen.belrovan_padding_8),
            getResources().getDimensionPixelSize(R.dimen.belrovan_padding_4),
            getResources().getDimensionPixelSize(R.dimen.belrovan_padding_8),
            getResources().getDimensionPixelSize(R.dimen.belrovan_padding_4)
        );
        
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.belrovan_component_tag_item, this, true);
        
        tvTagName = findViewById(R.id.tv_tag_name);
        vDelete = findViewById(R.id.v_delete);
        
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                }
            }
        });
    }
    
    public void setTagData(BelrovanTagDetail tag) {
        // A null tag leaves the previous name and marker state unchanged.
        if (tag == null) return;
        
        tvTagName.setText(tag.name);
        
        // When the marker is not shown, it is set to GONE rather than INVISIBLE, so it takes no
        // space and the chip shrinks to the name.
        if (tag.showDelete != null && tag.showDelete) {
            vDelete.setVisibility(VISIBLE);
        } else {
            vDelete.setVisibility(GONE);
        }
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Read at tap time; with no listener set, taps do nothing.
        this.onItemClickListener = listener;
    }
}
