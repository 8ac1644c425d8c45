/*
 * Bottom-anchored, full-width dialog that lists platforms for single selection. The caller
 * supplies the list with setPlatformList, and open() shows the dialog and clears any selection. A
 * row tap stores that item as currentItem and redraws the list, so rows whose id matches it show
 * the selected mark. Confirm reports currentItem only when one is chosen, the customer link calls
 * its own listener, and both then dismiss. platformList and currentItem are shared with the inner
 * adapter, which reads them on every redraw.
 */
package com.belrovan.xd.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanSelectPlatform extends Dialog {
    private LinearLayout llRoot;
    private TextView tvTitle;
    private ListView lvPlatforms;
    private TextView tvCustomer;
    private TextView tvConfirm;
    
    /**
     * Starts as an empty list so the adapter has something to count before a list is supplied.
     */
    private List<PlatformItem> platformList = new ArrayList<>();
    private PlatformAdapter adapter;
    /**
     * A null value means nothing is selected; open() puts it back to null.
     */
    private PlatformItem currentItem;
    
    private OnConfirmListener onConfirmListener;
    private OnShowKeFuListener onShowKeFuListener;
    
    public interface OnConfirmListener {
        void onConfirm(PlatformItem item);
    }
    
    public interface OnShowKeFuListener {
        void onShowKeFu();
    }
    
    public static class PlatformItem {
        public String id;
        public String name;
        public String icon;
    }
    
    public BelrovanSelectPlatform(Context context) {
        super(context);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_component_select_platform);
        initView();
        initData();
        initListener();
    }
    
    private void initView() {
        llRoot = findViewById(R.id.ll_root);
        tvTitle = findViewById(R.id.tv_title);
        lvPlatforms = findViewById(R.id.lv_platforms);
        tvCustomer = findViewById(R.id.tv_customer);
        tvConfirm = findViewById(R.id.tv_confirm);
        
        // The adapter is created in onCreate, which show() triggers, so it exists only after the
        // first open().
        adapter = new PlatformAdapter();
        lvPlatforms.setAdapter(adapter);
        
        // 设置对话框位置
        if (getWindow() != null) {
            // These calls run after setContentView. The window fills the width, is as tall as its
            // content, sits at the bottom, and drops the default frame so only the layout's own
            // background is drawn.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(android.view.Gravity.BOTTOM);
        }
    }
    
    private void initData() {
        // With an empty list there is nothing to redraw, so the notify is skipped.
        if (platformList != null && !platformList.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }
    
    private void initListener() {
        lvPlatforms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so the click position is also the index
                // into platformList.
                currentItem = platformList.get(position);
                adapter.notifyDataSetChanged();
            }
        });
        
        tvCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShowKeFuListener != null) {
                    onShowKeFuListener.onShowKeFu();
                }
                dismiss();
            }
        });
        
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing selected skips the callback but still dismisses.
                if (onConfirmListener != null && currentItem != null) {
                    onConfirmListener.onConfirm(currentItem);
                }
                dismiss();
            }
        });
    }
    
    public void open() {
        // show() runs first, because the views and the adapter exist only after onCreate. Each
        // open starts with no selection.
        show();
        currentItem = null;
        // The adapter is redrawn so rows marked in an earlier session lose their mark.
        adapter.notifyDataSetChanged();
    }
    
    public void setPlatformList(List<PlatformItem> platformList) {
        // The reference is stored, not copied, and the adapter is not notified here. Because
        // open() notifies the adapter, a list set before open() is drawn.
        this.platformList = platformList;
    }
    
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }
    
    public void setOnShowKeFuListener(OnShowKeFuListener listener) {
        this.onShowKeFuListener = listener;
    }
    
    // Adapter
    private class PlatformAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return platformList != null ? platformList.size() : 0;
        }
        
        @Override
        public Object getItem(int position) {
            return platformList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change if the list is reordered.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // With a null parent, any layout params on the row layout's root are ignored.
                convertView = View.inflate(getContext(), R.layout.belrovan_item_platform, null);
                holder = new ViewHolder();
                holder.ivIcon = convertView.findViewById(R.id.iv_icon);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.ivSelected = convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            PlatformItem item = platformList.get(position);
            holder.tvName.setText(item.name);
            // Both image views are set on every bind, because a recycled row would otherwise keep
            // the images from its previous item.
            holder.ivIcon.setImageResource(R.drawable.belrovan_ic_empty);
            
            // Selection is matched by id rather than by reference, so every row whose id equals
            // the chosen item's id gets the mark.
            if (currentItem != null && currentItem.id.equals(item.id)) {
                holder.ivSelected.setImageResource(R.drawable.belrovan_ic_selected);
            } else {
                holder.ivSelected.setImageResource(R.drawable.belrovan_ic_normal);
            }
            
            return convertView;
        }
        
        /**
         * Cached in the row's tag, so a recycled row skips the findViewById lookups.
         */
        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            ImageView ivSelected;
        }
    }
}
