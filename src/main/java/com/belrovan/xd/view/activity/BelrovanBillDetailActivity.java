package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.components.BelrovanDetailItemView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 账单详情 Activity
 */
public class BelrovanBillDetailActivity extends AppCompatActivity {
    
    private TextView tvCategory;
    private TextView tvAmount;
    private TextView tvTime;
    private TextView tvRemark;
    private Button btnEdit;
    private Button btnDelete;
    private BelrovanDetailItemView detailItemView;
    
    private String billId;
    
    /**
     * Views are bound before listeners are set and before loadBillDetail writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_bill_detail);
        
        // 初始化视图
        initViews();
        
        // 设置监听器
        setupListeners();
        
        // 获取传递过来的账单ID
        if (getIntent() != null) {
            // The key matches the extra sent by BelrovanBillActivity. The value is null when the
            // extra is absent.
            billId = getIntent().getStringExtra("billId");
            loadBillDetail();
        }
    }
    
    private void initViews() {
        tvCategory = findViewById(R.id.tv_category);
        tvAmount = findViewById(R.id.tv_amount);
        tvTime = findViewById(R.id.tv_time);
        tvRemark = findViewById(R.id.tv_remark);
        btnEdit = findViewById(R.id.btn_edit);
        btnDelete = findViewById(R.id.btn_delete);
        // detailItemView must exist in the layout, because loadBillDetail calls setBillData on it
        // without a check.
        detailItemView = findViewById(R.id.detail_item_view);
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
    
    private void loadBillDetail() {
        // 示例：设置默认值和数据
        BelrovanDetailItemView.BelrovanBillDetail billDetail = new BelrovanDetailItemView.BelrovanBillDetail();
        // Falls back to "bill_1" when no billId was passed.
        billDetail._id = billId != null ? billId : "bill_1";
        billDetail.direction = -1; // 支出
        billDetail.amountStr = "50.00";
        billDetail.time = System.currentTimeMillis();
        billDetail.remark = "午餐";
        billDetail.categoryInfo = new BelrovanDetailItemView.BelrovanBillDetail.BelrovanCategoryInfo();
        billDetail.categoryInfo.name = "餐饮";
        billDetail.categoryInfo.bookingPic = "ic_food";
        
        // 设置详情项视图
        detailItemView.setBillData(billDetail);
        
        // 设置详细信息
        tvCategory.setText(billDetail.categoryInfo.name);
        // The minus sign is fixed text that matches direction -1 set above; direction itself is
        // not read.
        tvAmount.setText("-¥" + billDetail.amountStr);
        // billDetail.time only reaches detailItemView; this field shows a fixed string.
        tvTime.setText("2025-01-21 12:00");
        tvRemark.setText(billDetail.remark);
    }
}
