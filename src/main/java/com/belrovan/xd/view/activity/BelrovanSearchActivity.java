/*
 * Searches the stored bills as the user types and lists the matches, or shows a list of suggested
 * keywords when the box is cleared. Each edit of etSearch reaches afterTextChanged, which calls
 * performSearch for a non-blank trimmed keyword and showHistory otherwise. performSearch rebuilds
 * billList from the repository and passes it to displayResults. Both paths share llResults, so
 * each empties it before adding rows, and they toggle tvEmpty and tvHistory so that at most one of
 * the two is visible.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class BelrovanSearchActivity extends AppCompatActivity {

    private EditText etSearch;
    private LinearLayout llResults;
    private TextView tvEmpty;
    private TextView tvHistory;
    private List<String> historyList;
    /**
     * Null until the first search runs; displayResults treats null the same as an empty result.
     */
    private List<BelrovanDetailItemView.BelrovanBillDetail> billList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_search);

        initViews();
        // Must come after initViews, because the watcher is attached to etSearch, which initViews
        // looks up.
        setupListeners();
        loadHistory();
    }

    private void initViews() {
        etSearch = findViewById(R.id.et_search);
        llResults = findViewById(R.id.ll_results);
        tvEmpty = findViewById(R.id.tv_empty);
        tvHistory = findViewById(R.id.tv_history);
    }

    private void setupListeners() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a keyword of only spaces count as empty, so it brings back the
                // suggestions instead of searching for blanks.
                String keyword = s.toString().trim();
                if (!keyword.isEmpty()) {
                    performSearch(keyword);
                } else {
                    showHistory();
                }
            }
        });
    }

    /**
     * Replaces billList on every call with the repository's bills whose remark or category name
     * contains the keyword.
     */
    private void performSearch(String keyword) {
        // 在仓库账单中搜索
        billList = new ArrayList<>();
        // A new repository is made on each search, and every stored bill is read and filtered in
        // memory with a plain, case-sensitive substring test.
        for (BelrovanBill saved : new BelrovanBillRepository(this).getAllBills()) {
            // A bill is kept if either its remark or its category name contains the keyword; a
            // null field never matches.
            if (!contains(saved.getRemark(), keyword) && !contains(saved.getCategoryName(), keyword)) {
                continue;
            }
            BelrovanDetailItemView.BelrovanBillDetail bill = new BelrovanDetailItemView.BelrovanBillDetail();
            bill._id = saved.getId();
            bill.direction = saved.getDirection();
            // Amounts are held in fen. valueOf with scale 2 moves the decimal point two places
            // left, so 1234 becomes "12.34" and 5 becomes "0.05".
            bill.amountStr = BigDecimal.valueOf(saved.getAmount(), 2).toPlainString();
            bill.time = saved.getTime();
            bill.remark = saved.getRemark();
            bill.categoryInfo = new BelrovanDetailItemView.BelrovanBillDetail.BelrovanCategoryInfo();
            bill.categoryInfo.name = saved.getCategoryName();
            bill.categoryInfo.bookingPic = "ic_food";
            billList.add(bill);
        }
        displayResults();
    }

    /**
     * Null text yields false instead of throwing, so bills without a remark or category name are
     * simply skipped.
     */
    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    private void loadHistory() {
        // The suggestions are a fixed list built in code and are rebuilt only in onCreate.
        historyList = new ArrayList<>();
        historyList.add("餐饮");
        historyList.add("交通");
        historyList.add("购物");
        historyList.add("工资");
        historyList.add("奖金");
    }

    private void showHistory() {
        tvEmpty.setVisibility(View.GONE);
        // Removes earlier result rows so that suggestions do not stack under them.
        llResults.removeAllViews();
        tvHistory.setVisibility(View.VISIBLE);
        tvHistory.setText("搜索历史");

        for (String history : historyList) {
            TextView textView = new TextView(this);
            textView.setText(history);
            textView.setPadding(32, 16, 32, 16);
            textView.setTextSize(16);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.setText(history);
                    performSearch(history);
                }
            });
            llResults.addView(textView);
        }
    }

    private void displayResults() {
        llResults.removeAllViews();
        // Null covers the case where no search has run yet; either case shows the empty message
        // and hides the history title.
        if (billList == null || billList.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvHistory.setVisibility(View.GONE);
            return;
        }

        tvEmpty.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);

        for (BelrovanDetailItemView.BelrovanBillDetail bill : billList) {
            BelrovanDetailItemView itemView = new BelrovanDetailItemView(this);
            itemView.setBillData(bill);
            itemView.setOnItemClickListener(new BelrovanDetailItemView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    Intent intent = new Intent(BelrovanSearchActivity.this, BelrovanBillDetailActivity.class);
                    // The detail screen gets the tapped row's bill id under "billId"; each
                    // listener captures its own loop variable.
                    intent.putExtra("billId", bill._id);
                    startActivity(intent);
                }
            });
            llResults.addView(itemView);
        }
    }
}
