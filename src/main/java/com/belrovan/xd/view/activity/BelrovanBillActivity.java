/*
 * Lists the bills kept in the local repository, shows the income and expense totals, and opens the
 * add screen or the detail screen for a bill. Loading happens in onResume, not onCreate, so the
 * list reflects bills that were added or deleted on other screens once the user returns. loadBills
 * rebuilds the shared billList and then calls displayBills and updateTotalAmount, which both read
 * that list. For that reason the two must run after it.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.components.BelrovanDetailItemView;
import com.belrovan.xd.components.BelrovanEmptyRecordView;
import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.model.api.BelrovanBookApi;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.repository.BelrovanBillRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 账单列表 Activity
 */
public class BelrovanBillActivity extends AppCompatActivity {
    private LinearLayout llBills;
    private TextView tvTotalIncome;
    private TextView tvTotalExpense;
    private View btnAdd;
    private BelrovanNavbar navbar;
    private BelrovanEmptyRecordView emptyView;
    private BelrovanBookApi bookApi;
    
    /**
     * Rebuilt from the repository on every loadBills call; the row views and the totals are both
     * derived from it.
     */
    private List<BelrovanDetailItemView.BelrovanBillDetail> billList;
    private String billId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_bill);
        
        // 初始化视图
        initViews();
        
        // 初始化API
        initApi();
        
        // 设置监听器
        setupListeners();
    }
    
    private void initViews() {
        llBills = findViewById(R.id.ll_bills);
        tvTotalIncome = findViewById(R.id.tv_total_income);
        tvTotalExpense = findViewById(R.id.tv_total_expense);
        btnAdd = findViewById(R.id.btn_add);
        navbar = findViewById(R.id.navbar);
        
        navbar.setTitle("账单列表");
        navbar.setShowBack(true);
        // Back simply closes this screen.
        navbar.setOnBackClickListener(() -> finish());
        
        // 初始化空视图
        emptyView = findViewById(R.id.empty_view);
        BelrovanEmptyRecordView.BelrovanEmptyRecordDetail emptyDetail = new BelrovanEmptyRecordView.BelrovanEmptyRecordDetail();
        emptyDetail.desc = "暂无账单记录";
        emptyDetail.buttonTitle = "去记账";
        emptyView.setEmptyRecordData(emptyDetail);
        // The empty view's button opens the same add screen as btnAdd, so an empty list still
        // offers a way to record a bill.
        emptyView.setOnAddClickListener(() -> {
            // 跳转到添加账单界面
            Intent intent = new Intent(BelrovanBillActivity.this, BelrovanAddActivity.class);
            startActivity(intent);
        });
    }
    
    private void setupListeners() {
        // 添加按钮点击事件
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动添加账单的Activity
                Intent intent = new Intent(BelrovanBillActivity.this, BelrovanAddActivity.class);
                startActivity(intent);
            }
        });
    }
    
    private void initApi() {
        bookApi = BelrovanApiClient.getInstance().getBookApi();
    }
    
    @Override
    protected void onResume() {
        // Reloading on every resume keeps the list current after returning from the add or detail
        // screens.
        super.onResume();
        // 加载账单列表
        loadBills();
    }
    
    private void loadBills() {
        // A fresh list on every load means repeated resumes do not pile up duplicate entries.
        billList = new ArrayList<>();
        
        // 仓库中的账单
        for (BelrovanBill saved : new BelrovanBillRepository(this).getAllBills()) {
            BelrovanDetailItemView.BelrovanBillDetail bill = new BelrovanDetailItemView.BelrovanBillDetail();
            bill._id = saved.getId();
            bill.direction = saved.getDirection();
            // Fen shown as yuan with two decimals: 1999 gives "19.99".
            bill.amountStr = BigDecimal.valueOf(saved.getAmount(), 2).toPlainString();
            bill.time = saved.getTime();
            bill.remark = saved.getRemark();
            bill.categoryInfo = new BelrovanDetailItemView.BelrovanBillDetail.BelrovanCategoryInfo();
            bill.categoryInfo.name = saved.getCategoryName();
            // Every bill gets the same icon name, whatever its category.
            bill.categoryInfo.bookingPic = "ic_food";
            
            billList.add(bill);
        }
        
        // 显示账单列表
        displayBills();
        
        // 计算并显示总收支
        updateTotalAmount();
    }
    
    private void displayBills() {
        // 清空账单列表容器
        llBills.removeAllViews();
        
        // 动态添加账单项
        for (BelrovanDetailItemView.BelrovanBillDetail bill : billList) {
            BelrovanDetailItemView itemView = new BelrovanDetailItemView(this);
            itemView.setBillData(bill);
            // The listener captures this iteration's bill, so each row opens its own bill.
            itemView.setOnItemClickListener(new BelrovanDetailItemView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    // 启动账单详情的Activity
                    Intent intent = new Intent(BelrovanBillActivity.this, BelrovanBillDetailActivity.class);
                    // The key "billId" must match the one BelrovanBillDetailActivity reads.
                    intent.putExtra("billId", bill._id);
                    startActivity(intent);
                }
            });
            llBills.addView(itemView);
        }
    }
    
    private void updateTotalAmount() {
        // The sums are kept as doubles and rounded to two decimals only when shown.
        double totalIncome = 0.0;
        double totalExpense = 0.0;
        
        for (BelrovanDetailItemView.BelrovanBillDetail bill : billList) {
            try {
                // amountStr is parsed back from the plain decimal string built in loadBills; an
                // entry that fails to parse is logged and left out of both totals.
                double amount = Double.parseDouble(bill.amountStr);
                // Only direction 1 counts as income and every other value counts as expense. For
                // example, 19.99 with direction 1 and 5.00 with direction -1 give ¥19.99 income
                // and ¥5.00 expense.
                if (bill.direction == 1) {
                    totalIncome += amount;
                } else {
                    totalExpense += amount;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        
        // 更新总收支
        tvTotalIncome.setText(String.format("¥%.2f", totalIncome));
        tvTotalExpense.setText(String.format("¥%.2f", totalExpense));
    }
}
