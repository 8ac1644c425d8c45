/*
 * Shows a spending analysis of locally stored bills: a text report, a list of insight cards and,
 * when there are no bills, a placeholder. The bills are read from BelrovanBillRepository once in
 * onCreate and kept in mBills. Nothing is analysed until the refresh button is pressed, and each
 * press reruns BelrovanTrendAnalyzer on that same list. Insights go to the inner InsightsAdapter,
 * which maps each insight's type to an icon and a background colour.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovan.xd.analysis.BelrovanTrendAnalyzer;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 消费分析Activity
 * 展示消费趋势、习惯分析和智能洞察
 */
public class BelrovanAnalysisActivity extends AppCompatActivity {
    private static final String TAG = "AnalysisActivity";
    
    // UI组件
    private Button btnRefresh;
    private TextView tvReport;
    private RecyclerView rvInsights;
    private LinearLayout llNoData;
    
    // 分析器
    private BelrovanTrendAnalyzer mAnalyzer;
    
    // 适配器
    private InsightsAdapter mAdapter;
    
    // 账单数据
    private List<BelrovanBill> mBills;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_analysis);
        
        // initViews creates the empty mBills list and the adapter first. The views are therefore
        // ready before initData replaces mBills with the repository's bills.
        initViews();
        initData();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        // 这些ID需要与布局文件中的一致
        btnRefresh = findViewById(R.id.btn_refresh);
        tvReport = findViewById(R.id.tv_report);
        rvInsights = findViewById(R.id.rv_insights);
        llNoData = findViewById(R.id.ll_no_data);
        
        // 初始化分析器
        mAnalyzer = new BelrovanTrendAnalyzer();
        
        // 初始化数据
        mBills = new ArrayList<>();
        
        // 初始化适配器
        mAdapter = new InsightsAdapter(new ArrayList<>());
        // The adapter starts with an empty list, so no rows show until the first refresh.
        rvInsights.setLayoutManager(new LinearLayoutManager(this));
        rvInsights.setAdapter(mAdapter);
        
        // 设置点击事件
        btnRefresh.setOnClickListener(v -> {
            loadAnalysis();
        });
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        loadBills();
    }
    
    /**
     * 从仓库读取账单数据
     */
    private void loadBills() {
        // Replaces the empty list set in initViews. This is the only read, so bills saved later do
        // not appear until the activity is created again.
        mBills = new BelrovanBillRepository(this).getAllBills();
        Log.d(TAG, "读取账单数据: " + mBills.size() + " 条");
    }
    
    /**
     * 加载分析
     */
    private void loadAnalysis() {
        // With no bills, the report and insight list are hidden, only the no-data layout shows,
        // and the analyzer is not called.
        if (mBills.isEmpty()) {
            showNoData();
            return;
        }
        
        Log.d(TAG, "加载消费分析");
        
        // 生成分析报告
        String report = mAnalyzer.generateReport(mBills);
        tvReport.setText(report);
        
        // 生成智能洞察
        List<BelrovanTrendAnalyzer.Insight> insights = mAnalyzer.generateInsights(mBills);
        mAdapter.updateInsights(insights);
        
        // 记录各种分析结果
        Log.d(TAG, "月度趋势数据: " + mAnalyzer.analyzeMonthlyTrend(mBills).size() + " 个数据点");
        
        Log.d(TAG, "类别趋势数据: " + mAnalyzer.analyzeCategoryTrend(mBills).size() + " 个类别");
        
        Log.d(TAG, "消费习惯数据: " + mAnalyzer.analyzeSpendingHabit(mBills).size() + " 个数据点");
        
        // Runs after the report and insights are set, so the views become visible already filled.
        showData();
    }
    
    /**
     * 显示无数据
     */
    private void showNoData() {
        llNoData.setVisibility(View.VISIBLE);
        rvInsights.setVisibility(View.GONE);
        tvReport.setVisibility(View.GONE);
    }
    
    /**
     * 显示数据
     */
    private void showData() {
        llNoData.setVisibility(View.GONE);
        rvInsights.setVisibility(View.VISIBLE);
        tvReport.setVisibility(View.VISIBLE);
    }
    
    /**
     * 洞察适配器
     */
    private class InsightsAdapter extends RecyclerView.Adapter<InsightsAdapter.ViewHolder> {
        private List<BelrovanTrendAnalyzer.Insight> insights;
        
        public InsightsAdapter(List<BelrovanTrendAnalyzer.Insight> insights) {
            this.insights = insights;
        }
        
        /**
         * Swaps in the list reference returned by the analyzer and redraws every row.
         */
        public void updateInsights(List<BelrovanTrendAnalyzer.Insight> newInsights) {
            this.insights = newInsights;
            notifyDataSetChanged();
        }
        
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.belrovan_item_insight, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            BelrovanTrendAnalyzer.Insight insight = insights.get(position);
            
            // 设置图标和背景颜色（根据类型）
            int iconId;
            int backgroundColor;
            // Matches the type string exactly: "success" gets a green card, "warning" orange, and
            // any other string the blue info style. type must be non-null, because a switch on a
            // null String throws NullPointerException.
            switch (insight.type) {
                case "success":
                    iconId = android.R.drawable.ic_input_get;
                    backgroundColor = getResources().getColor(android.R.color.holo_green_light);
                    break;
                case "warning":
                    iconId = android.R.drawable.ic_dialog_alert;
                    backgroundColor = getResources().getColor(android.R.color.holo_orange_light);
                    break;
                default: // info
                    iconId = android.R.drawable.ic_dialog_info;
                    backgroundColor = getResources().getColor(android.R.color.holo_blue_light);
                    break;
            }
            
            holder.ivIcon.setImageResource(iconId);
            holder.llContainer.setBackgroundColor(backgroundColor);
            
            holder.tvTitle.setText(insight.title);
            holder.tvDescription.setText(insight.description);
            // The suggestion gets a fixed prefix, so a suggestion text S is shown as "建议: "
            // followed by S.
            holder.tvSuggestion.setText("建议: " + insight.suggestion);
        }
        
        @Override
        public int getItemCount() {
            return insights.size();
        }
        
        /**
         * Looks up the five child views once per inflated row, so binding only sets values.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            LinearLayout llContainer;
            TextView tvTitle;
            TextView tvDescription;
            TextView tvSuggestion;
            
            ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                llContainer = itemView.findViewById(R.id.ll_container);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvDescription = itemView.findViewById(R.id.tv_description);
                tvSuggestion = itemView.findViewById(R.id.tv_suggestion);
            }
        }
    }
}
