/*
 * Shows this month's income, expense, balance and per-tag breakdown, read synchronously from a
 * local bill repository, with expense tags drawn as a ring chart. loadStatistics computes the
 * month range from the current time, reads the totals and tag statistics, then calls updateUI.
 * updateUI writes the totals as text, passes exact yuan strings to the calendar header, rebuilds
 * the tag rows and draws the chart. Data is reloaded on view creation, on every resume, and
 * through refreshData and setDateRange.
 */
package com.belrovan.xd.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

/**
 * 统计分析Fragment
 */
public class BelrovanStatisticsFragment extends Fragment {

    private static final String TAG = "StatisticsFragment";

    // UI组件
    private BelrovanNavbar navbar;
    private TextView tvTotalIncome;
    private TextView tvTotalExpense;
    private TextView tvBalance;
    private LinearLayout llTags;
    private View btnChart;
    private BelrovanCircularChartView chartView;
    private BelrovanCalendarView calendarView;

    // 数据
    private List<BelrovanTagItemView.BelrovanTagDetail> tagList;
    /**
     * Totals are held in cents (fen): updateUI divides them by 100.0, and yuan formats them with
     * two decimal places.
     */
    private long totalIncome;
    private long totalExpense;
    private BelrovanBookApi bookApi;

    public static BelrovanStatisticsFragment newInstance() {
        return new BelrovanStatisticsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取API实例
        bookApi = BelrovanApiClient.getInstance().getBookApi();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belrovan_fragment_statistics, container, false);
        initViews(view);
        setupListeners();
        // initViews must run first, because updateUI writes to the views it looks up.
        loadStatistics();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadStatistics();
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        tvTotalIncome = view.findViewById(R.id.tv_total_income);
        tvTotalExpense = view.findViewById(R.id.tv_total_expense);
        tvBalance = view.findViewById(R.id.tv_balance);
        llTags = view.findViewById(R.id.ll_tags);
        btnChart = view.findViewById(R.id.btn_chart);
        navbar = view.findViewById(R.id.navbar);
        chartView = view.findViewById(R.id.chart_view);
        calendarView = view.findViewById(R.id.calendar_view);

        // 设置导航栏 - 统计页面不显示返回按钮（主页面）
        navbar.setTitle("统计分析");
        navbar.setShowBack(false);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 图表按钮点击事件（暂无操作）
        btnChart.setOnClickListener(v -> {
        });

    }

    /**
     * 加载统计数据
     */
    private void loadStatistics() {
        // 本月账单的收支和标签统计
        BelrovanBillRepository billRepository = new BelrovanBillRepository(requireContext());
        long startTime = BelrovanDateUtil.getMonthStartTime(System.currentTimeMillis());
        long endTime = BelrovanDateUtil.getMonthEndTime(System.currentTimeMillis());
        // The repository returns its values directly, so these reads run on the calling thread,
        // which is the main thread in lifecycle callbacks.
        totalIncome = billRepository.getTotalIncome(null, startTime, endTime);
        totalExpense = billRepository.getTotalExpense(null, startTime, endTime);
        tagList = billRepository.getTagStatistics(startTime, endTime);
        updateUI();
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // 更新统计数值
        long balance = totalIncome - totalExpense;

        tvTotalIncome.setText("收入: ¥" + (totalIncome / 100.0));
        tvTotalExpense.setText("支出: ¥" + (totalExpense / 100.0));
        tvBalance.setText("余额: ¥" + (balance / 100.0));

        // 日历头部显示本月收支
        calendarView.setMonthStatistics(yuan(totalExpense), yuan(totalIncome), yuan(balance));

        // 更新标签列表，支出标签的占比画入环形图
        llTags.removeAllViews();
        List<BelrovanCircularChartView.CircularData> chartData = new ArrayList<>();
        // A bill counts in each of its tags, so each slice is its tag's share of the expense tags
        // drawn, and the slices fill the ring once.
        long expenseTagTotal = 0;
        // Example: expense tags with amounts 300 and 100 make slices of 0.75 and 0.25. Each
        // slice's label uses the tag's own percent field, not this fraction.
        for (BelrovanTagItemView.BelrovanTagDetail tag : tagList) {
            if (tag.direction == -1) {
                expenseTagTotal += tag.amount;
            }
        }

        for (BelrovanTagItemView.BelrovanTagDetail tag : tagList) {
            BelrovanTagItemView tagView = new BelrovanTagItemView(requireContext());
            tagView.setTagData(tag);
            llTags.addView(tagView);
            // Income tags get a row in the list but no chart slice.
            if (tag.direction == -1) {
                chartData.add(new BelrovanCircularChartView.CircularData(tag.name, (float) tag.amount / expenseTagTotal, tag.percent + "%"));
            }
        }
        chartView.drawChart(chartData, 0);
    }

    /**
     * 分转为两位小数的元，例如 1999 -> "19.99"
     */
    private static String yuan(long fen) {
        // valueOf(fen, 2) treats fen as the unscaled value at scale 2. So 1999 gives "19.99", 5
        // gives "0.05", and -7000 gives "-70.00".
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        loadStatistics();
    }

    /**
     * 设置日期范围（目前忽略参数，直接重新加载）
     */
    public void setDateRange(long startTime, long endTime) {
        loadStatistics();
    }
}
