package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 资产详情 Activity
 */
public class BelrovanAssetDetailActivity extends AppCompatActivity {
    
    private TextView tvAssetName;
    private TextView tvAmount;
    private TextView tvType;
    private TextView tvRemark;
    private TextView tvCreateTime;
    private Button btnEdit;
    private Button btnDelete;
    
    private String assetId;
    
    /**
     * The layout must be set before initViews so findViewById can find the views, and views must
     * be bound before listeners are attached or the detail is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_asset_detail);
        
        // 初始化视图
        initViews();
        
        // 设置监听器
        setupListeners();
        
        // 获取传递过来的资产ID
        if (getIntent() != null) {
            // getStringExtra gives null when the caller passed no "assetId" extra, so assetId may
            // be null here.
            assetId = getIntent().getStringExtra("assetId");
            loadAssetDetail();
        }
    }
    
    private void initViews() {
        tvAssetName = findViewById(R.id.tv_asset_name);
        tvAmount = findViewById(R.id.tv_amount);
        tvType = findViewById(R.id.tv_type);
        tvRemark = findViewById(R.id.tv_remark);
        tvCreateTime = findViewById(R.id.tv_create_time);
        btnEdit = findViewById(R.id.btn_edit);
        btnDelete = findViewById(R.id.btn_delete);
    }
    
    private void setupListeners() {
        // 编辑按钮点击事件
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        // 删除按钮点击事件
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    private void loadAssetDetail() {
    }
}
