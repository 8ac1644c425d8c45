/*
 * Shows this month's income, expense and balance, with a breakdown by tag. loadStatistics asks the
 * bill repository for the current calendar month and stores the tag list and the two totals in
 * fields. displayStatistics then builds the tag rows and ring-chart slices from the tags, and
 * updateTotalAmount writes the totals to the summary texts and the calendar header. The data
 * reloads in onCreate, on every onResume and on every calendar day click.
 */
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
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.utils.BelrovanDateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanStatisticsActivity extends AppCompatActivity {

    private BelrovanCalendarView calendarView;
    private TextView tvTotalIncome;
    private TextView tvTotalExpense;
    private TextView tvBalance;
    private LinearLayout llTags;
    private BelrovanCircularChartView chartView;
    private View btnChart;
    private List<BelrovanTagItemView.BelrovanTagDetail> tagList;
    private long totalIncome;
    private long totalExpense;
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
        // The clicked day is not passed on; loadStatistics always takes the month from the current
        // clock.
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
        // 本月账单的标签统计和收支
        BelrovanBillRepository billRepository = new BelrovanBillRepository(this);
        // Both bounds come from the clock, so the range is always the month that contains the
        // present moment.
        long startTime = BelrovanDateUtil.getMonthStartTime(System.currentTimeMillis());
        long endTime = BelrovanDateUtil.getMonthEndTime(System.currentTimeMillis());
        tagList = billRepository.getTagStatistics(startTime, endTime);
        totalIncome = billRepository.getTotalIncome(null, startTime, endTime);
        totalExpense = billRepository.getTotalExpense(null, startTime, endTime);
        // Both steps must run after the data above is loaded.
        displayStatistics();
        updateTotalAmount();
    }

    private void displayStatistics() {
        // Old tag rows are removed first, so repeated loads do not stack duplicates.
        llTags.removeAllViews();
        List<BelrovanCircularChartView.CircularData> chartData = new ArrayList<>();
        // A bill counts in each of its tags, so each slice is its tag's share of the expense tags
        // drawn, and the slices fill the ring once.
        long expenseTagTotal = 0;
        for (BelrovanTagItemView.BelrovanTagDetail tag : tagList) {
            if (tag.direction == -1) {
                expenseTagTotal += tag.amount;
            }
        }
        for (BelrovanTagItemView.BelrovanTagDetail tag : tagList) {
            // 支出标签的占比画入环形图
            if (tag.direction == -1) {
                // For example, expense tags of 300 and 100 give a sum of 400 and slices of 0.75
                // and 0.25. If no tag has direction -1, the sum stays 0 but no slice is built, so
                // nothing is divided by it. The label is the tag's percent exactly as the
                // repository gives it.
                chartData.add(new BelrovanCircularChartView.CircularData(tag.name, (float) tag.amount / expenseTagTotal, tag.percent + "%"));
            }
            // Every tag gets a row, income or expense; only expense tags go into the chart.
            BelrovanTagItemView tagView = new BelrovanTagItemView(this);
            tagView.setTagData(tag);
            tagView.setOnItemClickListener(new BelrovanTagItemView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                }
            });
            llTags.addView(tagView);
        }
        chartView.drawChart(chartData, 0);
    }

    private void updateTotalAmount() {
        // Totals come from the month's bills in fen, not from the tag rows, where a bill with two
        // tags would count twice.
        // String.format without a locale uses the default locale for the decimal mark.
        tvTotalIncome.setText(String.format("¥%.2f", totalIncome / 100.0));
        tvTotalExpense.setText(String.format("¥%.2f", totalExpense / 100.0));
        // For example, an income of 500000 and an expense of 123456 fen show "¥5000.00",
        // "¥1234.56" and "¥3765.44", and a larger expense gives a negative balance such as
        // "¥-10.00". The calendar header gets expense, income and balance in that order, as plain
        // decimals without the ¥ sign.
        tvBalance.setText(String.format("¥%.2f", (totalIncome - totalExpense) / 100.0));
        // 日历头部显示本月收支
        calendarView.setMonthStatistics(BigDecimal.valueOf(totalExpense, 2).toPlainString(),
                BigDecimal.valueOf(totalIncome, 2).toPlainString(),
                BigDecimal.valueOf(totalIncome - totalExpense, 2).toPlainString());
    }
}
