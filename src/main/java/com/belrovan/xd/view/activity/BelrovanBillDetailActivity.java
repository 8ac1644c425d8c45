/*
 * Shows one bill from the local repository, found by the "billId" extra, and lets the user delete
 * it. The repository is created first in onCreate because the load step and the delete step both
 * use it. loadBillDetail stores the bill it finds in a field, and the delete button later passes
 * that same object to the repository. Delete results come back on the repository's worker thread,
 * so the Toast and finish calls are moved to the UI thread with runOnUiThread.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.components.BelrovanDetailItemView;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.utils.BelrovanDateUtil;

import java.math.BigDecimal;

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
     * Filled by loadBillDetail and handed to deleteBill; it stays null when no bill matches
     * billId.
     */
    private BelrovanBill bill;
    private BelrovanBillRepository billRepository;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_bill_detail);
        // Created before loadBillDetail runs, because that method reads from it right away.
        billRepository = new BelrovanBillRepository(this);
        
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
                // The repository calls back on its worker thread; a missing bill ends in onError.
                billRepository.deleteBill(bill, new BelrovanBillRepository.BelrovanOperationCallback() {
                    @Override
                    public void onSuccess(String message) {
                        // Toast and finish must run on the UI thread, which is why the callback is
                        // wrapped here.
                        runOnUiThread(() -> {
                            Toast.makeText(BelrovanBillDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the bill was removed.
                            setResult(RESULT_OK);
                            finish();
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> Toast.makeText(BelrovanBillDetailActivity.this, error, Toast.LENGTH_SHORT).show());
                    }
                });
            }
        });
    }
    
    private void loadBillDetail() {
        // 从仓库读取 billId 对应的账单；没有该账单时不显示内容
        bill = billRepository.getBillById(billId);
        if (bill == null) {
            // With no bill, every view keeps its layout default.
            return;
        }
        BelrovanDetailItemView.BelrovanBillDetail billDetail = new BelrovanDetailItemView.BelrovanBillDetail();
        billDetail._id = bill.getId();
        billDetail.direction = bill.getDirection();
        // The stored amount is in fen and is shown as yuan with two decimals, so 250 becomes
        // "2.50".
        billDetail.amountStr = BigDecimal.valueOf(bill.getAmount(), 2).toPlainString();
        billDetail.time = bill.getTime();
        billDetail.remark = bill.getRemark();
        billDetail.categoryInfo = new BelrovanDetailItemView.BelrovanBillDetail.BelrovanCategoryInfo();
        billDetail.categoryInfo.name = bill.getCategoryName();
        billDetail.categoryInfo.bookingPic = "ic_food";
        
        // 设置详情项视图
        detailItemView.setBillData(billDetail);
        
        // 设置详细信息
        tvCategory.setText(billDetail.categoryInfo.name);
        // Expenses (-1) get a minus sign, everything else a plus, as in BelrovanDetailItemView.
        tvAmount.setText((billDetail.direction == -1 ? "-¥" : "+¥") + billDetail.amountStr);
        // BelrovanDateUtil formats the raw time value for display.
        tvTime.setText(BelrovanDateUtil.format(billDetail.time));
        tvRemark.setText(billDetail.remark);
    }
}
