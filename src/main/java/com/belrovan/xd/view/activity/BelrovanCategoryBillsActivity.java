/*
 * Lists the bills of one category. The category id and name come from the launching intent, and
 * every bill in BelrovanBillRepository with a matching category id becomes a
 * BelrovanDetailItemView entry. The entries are shown in a vertical container above their sum. The
 * list is rebuilt in onResume as well as in onCreate, so it matches the repository each time the
 * screen comes back. Tapping an entry opens the bill detail screen with that bill's id.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.components.BelrovanDetailItemView;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanCategoryBillsActivity extends AppCompatActivity {

    private LinearLayout llBills;
    private TextView tvCategoryName, tvTotalAmount;
    private String categoryId;
    private String categoryName;
    private String billId;
    /**
     * Rebuilt from scratch by each loadBills; displayBills and updateTotalAmount both read it
     * afterwards.
     */
    private List<BelrovanDetailItemView.BelrovanBillDetail> billList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_category_bills);

        initViews();

        // 从intent获取参数
        Intent intent = getIntent();
        // Without an intent, categoryId stays null, loadBills in onResume keeps no bills, and the
        // total shows ¥0.00.
        if (intent != null) {
            categoryId = intent.getStringExtra("categoryId");
            categoryName = intent.getStringExtra("categoryName");
            tvCategoryName.setText(categoryName);

            // 加载该分类下的账单
            loadBills();
        }
    }

    private void initViews() {
        llBills = findViewById(R.id.ll_bills);
        tvCategoryName = findViewById(R.id.tv_category_name);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
    }

    private void loadBills() {
        // 仓库中属于该分类（categoryId）的账单
        billList = new ArrayList<>();
        for (BelrovanBill saved : new BelrovanBillRepository(this).getAllBills()) {
            // A null categoryId matches nothing, and a bill whose category id is null is skipped.
            if (categoryId == null || !categoryId.equals(saved.getCategoryId())) {
                continue;
            }
            BelrovanDetailItemView.BelrovanBillDetail bill = new BelrovanDetailItemView.BelrovanBillDetail();
            bill._id = saved.getId();
            bill.direction = saved.getDirection();
            // The stored amount is in cents: BigDecimal.valueOf(1234, 2) gives "12.34".
            bill.amountStr = BigDecimal.valueOf(saved.getAmount(), 2).toPlainString();
            bill.time = saved.getTime();
            bill.remark = saved.getRemark();

            bill.categoryInfo = new BelrovanDetailItemView.BelrovanBillDetail.BelrovanCategoryInfo();
            bill.categoryInfo.name = saved.getCategoryName();
            bill.categoryInfo.bookingPic = "ic_food";

            billList.add(bill);
        }

        displayBills();
        updateTotalAmount();
    }

    private void displayBills() {
        // 清空现有视图
        llBills.removeAllViews();

        // 动态创建账单视图
        for (BelrovanDetailItemView.BelrovanBillDetail bill : billList) {
            // The container was cleared above, so repeated loads do not stack duplicate rows.
            BelrovanDetailItemView detailItem = new BelrovanDetailItemView(this);
            detailItem.setBillData(bill);

            detailItem.setOnItemClickListener(new BelrovanDetailItemView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    Intent intent = new Intent(BelrovanCategoryBillsActivity.this, BelrovanBillDetailActivity.class);
                    // Each listener captures its own bill, so a tap opens the bill of the row that
                    // was tapped.
                    intent.putExtra("billId",bill._id);
                    startActivity(intent);
                }
            });

            llBills.addView(detailItem);
        }
    }

    private void updateTotalAmount() {
        double total = 0;
        for (BelrovanDetailItemView.BelrovanBillDetail bill : billList) {
            try {
                // Sums the display strings, so "12.34" and "5.00" give ¥17.34. An entry that
                // cannot be parsed is logged and left out of the total.
                total += Double.parseDouble(bill.amountStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        tvTotalAmount.setText(String.format("¥%.2f", total));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBills(); // 重新加载
    }
}
