package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.components.BelrovanCalendarView;
import com.belrovan.xd.components.BelrovanCircularChartView;
import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.components.BelrovanTagItemView;
import com.belrovan.xd.model.api.BelrovanBookApi;
import com.belrovan.xd.network.client.BelrovanApiClient;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Statistics screen: per-tag rows plus income, expense and balance totals.
 */
public class BelrovanStatisticsActivity extends AppCompatActivity {

    private BelrovanCalendarView calendarView;
    private TextView tvTotalIncome;
    private TextView tvTotalExpense;
    private TextView tvBalance;
    private LinearLayout llTags;
    private BelrovanCircularChartView chartView;
    private View btnChart;
    private List<BelrovanTagItemView.BelrovanTagDetail> tagList;
    private BelrovanNavbar navbar;
    private BelrovanBookApi bookApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_statistics);

        initViews();
        initApi();
        setupListeners();
        loadStatistics();
    }

    private void initViews() {
        tvTotalIncome = findViewById(R.id.tv_total_income);
        tvTotalExpense = findViewById(R.id.tv_total_expense);
        tvBalance = findViewById(R.id.tv_balance);
        llTags = findViewById(R.id.ll_tags);
        btnChart = findViewById(R.id.btn_chart);

        navbar = findViewById(R.id.navbar);
        navbar.setTitle("统计分析");
        navbar.setShowBack(true);
        navbar.setOnBackClickListener(() -> finish());

        chartView = findViewById(R.id.chart_view);
        calendarView = findViewById(R.id.calendar_view);
        // The clicked day is not passed on; loadStatistics rebuilds the same data.
        calendarView.setOnDayClickListener(day -> {
            // 日期点击回调
            loadStatistics();
        });
    }

    private void setupListeners() {
        btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新统计数据
        loadStatistics();
    }

    private void initApi() {
        bookApi = BelrovanApiClient.getInstance().getBookApi();
    }

    private void loadStatistics() {
        // 生成示例标签统计数据
        tagList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            BelrovanTagItemView.BelrovanTagDetail tag = new BelrovanTagItemView.BelrovanTagDetail();
            tag._id = "tag_" + i;
            tag.name = "标签 " + i;
            tag.showDelete = false;
            tag.amount = 100000 * (i + 1);
            tag.percent = (i + 1) * 10 % 100;
            tag.direction = (i % 2 == 0) ? 1 : -1;
            tag.count = (i + 1) * 5;
            tagList.add(tag);
        }
        // Both steps read tagList, so it must be rebuilt before either runs.
        displayStatistics();
        updateTotalAmount();
    }

    private void displayStatistics() {
        // Cleared first so that repeated loads do not stack duplicate rows.
        llTags.removeAllViews();
        for (BelrovanTagItemView.BelrovanTagDetail tag : tagList) {
            BelrovanTagItemView tagView = new BelrovanTagItemView(this);
            tagView.setTagData(tag);
            tagView.setOnItemClickListener(new BelrovanTagItemView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                }
            });
            llTags.addView(tagView);
        }
    }

    private void updateTotalAmount() {
        double totalIncome = 0;
        double totalExpense = 0;
        
        for (BelrovanTagItemView.BelrovanTagDetail tag : tagList) {
            // Converts hundredths to yuan. Any direction other than 1 counts as expense. With the
            // sample data, income is 25000.00, expense is 30000.00 and balance is -5000.00.
            double amount = tag.amount / 100.0;
            if (tag.direction == 1) {
                totalIncome += amount;
            } else {
                totalExpense += amount;
            }
        }
        
        // String.format without a locale uses the default locale for the decimal mark.
        tvTotalIncome.setText(String.format("¥%.2f", totalIncome));
        tvTotalExpense.setText(String.format("¥%.2f", totalExpense));
        tvBalance.setText(String.format("¥%.2f", totalIncome - totalExpense));
    }
}
