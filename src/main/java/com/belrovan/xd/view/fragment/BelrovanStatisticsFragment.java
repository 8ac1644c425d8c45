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
        // initViews must run first because updateUI writes to the text views and llTags. onResume
        // reloads again, so the first display loads twice.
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
        // 初始化测试数据
        tagList = new ArrayList<>();
        updateUI();
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // 更新统计数值
        long totalIncome = 500000; // 5000.00 元
        long totalExpense = 300000; // 3000.00 元
        long balance = totalIncome - totalExpense;

        tvTotalIncome.setText("收入: ¥" + (totalIncome / 100.0));
        tvTotalExpense.setText("支出: ¥" + (totalExpense / 100.0));
        tvBalance.setText("余额: ¥" + (balance / 100.0));

        // 更新标签列表
        llTags.removeAllViews();

        if (tagList == null || tagList.isEmpty()) {
            // 添加测试标签
            tagList = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                BelrovanTagItemView.BelrovanTagDetail tag = new BelrovanTagItemView.BelrovanTagDetail();
                tag.name = "标签" + (i + 1);
                // Tag i gets amount 50000 × (i + 1) cents (500.00 up to 2500.00), percent 20 + 10i
                // (20 to 60) and count 5 + i.
                tag.amount = 50000 * (i + 1);
                tag.direction = -1;
                tag.percent = 20 + i * 10;
                tag.count = 5 + i;
                tagList.add(tag);
            }
        }

        for (BelrovanTagItemView.BelrovanTagDetail tag : tagList) {
            BelrovanTagItemView tagView = new BelrovanTagItemView(requireContext());
            tagView.setTagData(tag);
            llTags.addView(tagView);
        }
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
        // Both arguments are ignored; the call only reloads.
        loadStatistics();
    }
}
