/*
 * Shows one budget's details. The id from the launching intent picks a budget from
 * BelrovanBudgetManager, and updateBudgetUI then fills in the amounts, the month label, the status
 * card, a month-end forecast and a list of suggestions. Amounts are held in cents and divided by
 * 100 for display. updateBudgetUI is the one redraw path: it runs on the first load and again
 * whenever an edit dialog reports a save, including a dialog restored after the activity is
 * recreated. The view-bills button opens the category bill list for category budgets and the
 * general bill list otherwise.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.belrovan.xd.manager.BelrovanBudgetManager;
import com.belrovan.xd.model.entity.BelrovanBudget;
import com.belrovan.xd.view.dialog.BelrovanBudgetCreateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 预算详情Activity
 */
public class BelrovanBudgetDetailActivity extends AppCompatActivity {

    private static final String TAG = "BudgetDetailActivity";

    private BelrovanBudgetManager mBudgetManager;
    /**
     * Stays null when the intent has no id or no budget matches; updateBudgetUI checks for that
     * before reading it.
     */
    private BelrovanBudget mBudget;

    // UI组件
    private Toolbar toolbar;
    private TextView tvBudgetName, tvBudgetAmount, tvUsedAmount;
    private TextView tvRemaining, tvProgress, tvStatus, tvPeriod;
    private TextView tvDailyBudget, tvPredictedAmount, tvSuggestions;
    private CardView cvBudgetStatus;
    private LinearLayout llNormalStatus, llWarningStatus, llExceededStatus;
    private Button btnEditBudget, btnViewBills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_budget_detail);

        mBudgetManager = BelrovanBudgetManager.getInstance(this);

        initViews();
        setupToolbar();
        // loadBudgetData may call finish(), but onCreate still goes on to setupListeners, which
        // only registers click handlers; the buttons read mBudget only when clicked.
        loadBudgetData();
        setupListeners();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // 重建（如旋转屏幕）后恢复的编辑弹窗重新接上保存后的刷新
        if (fragment instanceof BelrovanBudgetCreateDialog) {
            ((BelrovanBudgetCreateDialog) fragment).setOnBudgetSaveListener(savedBudget -> updateBudgetUI());
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tvBudgetName = findViewById(R.id.tv_budget_name);
        tvBudgetAmount = findViewById(R.id.tv_budget_amount);
        tvUsedAmount = findViewById(R.id.tv_used_amount);
        tvRemaining = findViewById(R.id.tv_remaining);
        tvProgress = findViewById(R.id.tv_progress);
        tvStatus = findViewById(R.id.tv_status);
        tvPeriod = findViewById(R.id.tv_period);
        tvDailyBudget = findViewById(R.id.tv_daily_budget);
        tvPredictedAmount = findViewById(R.id.tv_predicted_amount);
        tvSuggestions = findViewById(R.id.tv_suggestions);
        cvBudgetStatus = findViewById(R.id.cv_budget_status);
        llNormalStatus = findViewById(R.id.ll_normal_status);
        llWarningStatus = findViewById(R.id.ll_warning_status);
        llExceededStatus = findViewById(R.id.ll_exceeded_status);
        btnEditBudget = findViewById(R.id.btn_edit_budget);
        btnViewBills = findViewById(R.id.btn_view_bills);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void loadBudgetData() {
        // The id is compared with equals against each budget's getId(), so it must match exactly,
        // and the first matching budget is the one shown.
        String budgetId = getIntent().getStringExtra("budget_id");
        if (budgetId == null) {
            finish();
            return;
        }

        // 从管理器获取预算数据
        List<BelrovanBudget> budgets = mBudgetManager.getAllBudgets();
        for (BelrovanBudget budget : budgets) {
            if (budget.getId().equals(budgetId)) {
                mBudget = budget;
                break;
            }
        }

        if (mBudget == null) {
            finish();
            return;
        }

        updateBudgetUI();
    }

    private void updateBudgetUI() {
        // Re-reads every field from mBudget, so it can be called any number of times. The saved
        // budget passed to the save listeners is not used, so the screen shows whatever state
        // mBudget holds.
        if (mBudget == null) return;

        // 更新基本信息
        tvBudgetName.setText(mBudget.getName());
        // Amounts are in cents, so a total of 150000 shows as ¥1500.00. String.format uses the
        // default locale, so the decimal separator follows the device.
        tvBudgetAmount.setText("¥" + String.format("%.2f", mBudget.getTotalAmount() / 100.0));
        tvUsedAmount.setText("¥" + String.format("%.2f", mBudget.getUsedAmount() / 100.0));
        tvRemaining.setText("¥" + String.format("%.2f", mBudget.getRemainingAmount() / 100.0));
        // getUsedPercentage is shown as a whole number followed by a percent sign, for example
        // 85%.
        tvProgress.setText(mBudget.getUsedPercentage() + "%");

        // 格式化时间段
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
        // Calendar.getInstance() starts from now. The day is set to the 1st, so today's day of
        // month cannot roll a shorter month into the next one.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, mBudget.getYear());
        cal.set(Calendar.MONTH, mBudget.getMonth() - 1);
        // The budget month is 1-based, hence the minus one. With year 2024 and month 3 the
        // calendar holds 1 March 2024, which formats as 2024年03月.
        tvPeriod.setText(sdf.format(cal.getTime()));

        // 更新状态
        updateBudgetStatus();

        // 更新预测信息
        updatePredictionInfo();

        // 更新建议
        updateSuggestions();

        // 设置标题为预算名称
        toolbar.setTitle(mBudget.getName());
    }

    /**
     * Hides all three status panels, then shows the one for mBudget.getStatus() and colours the
     * status text and card to match. Because every redraw starts with all panels hidden, a change
     * of status never leaves two panels showing.
     */
    private void updateBudgetStatus() {
        // 隐藏所有状态
        llNormalStatus.setVisibility(View.GONE);
        llWarningStatus.setVisibility(View.GONE);
        llExceededStatus.setVisibility(View.GONE);

        // 根据状态显示
        BelrovanBudget.BudgetStatus status = mBudget.getStatus();
        // A status outside these three cases leaves all panels hidden and keeps the previous text
        // and colours.
        switch (status) {
            case NORMAL:
                llNormalStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("正常");
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                cvBudgetStatus.setCardBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
                break;

            case WARNING:
                llWarningStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("预警");
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                cvBudgetStatus.setCardBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
                break;

            case EXCEEDED:
                llExceededStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("超支");
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                cvBudgetStatus.setCardBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
                break;
        }
    }

    /**
     * The daily budget spreads the remaining amount over the days left, and the forecast extends
     * the spending rate so far to the whole month. Example: in a 30-day month on day 10, with
     * 30000 used out of a total of 150000 cents, 21 days remain. The daily budget is 1200/21 =
     * ¥57.14, the predicted spend is 300/10*30 = 900, and the predicted remainder is ¥600.00.
     */
    private void updatePredictionInfo() {
        // 日均预算
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 first for the same reason as in updateBudgetUI. getActualMaximum
        // then gives the length of the budget's month, for example 29 for February 2024.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, mBudget.getYear());
        cal.set(Calendar.MONTH, mBudget.getMonth() - 1);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        double dailyBudget = mBudget.getRemainingAmount() / 100.0 / getRemainingDays();
        tvDailyBudget.setText("¥" +
                String.format("%.2f", dailyBudget));

        // 预测月末剩余
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // currentDay comes from today's date, not from the budget's month.
        double predictedSpent = (mBudget.getUsedAmount() / 100.0 / currentDay) * daysInMonth;
        double predictedRemaining = (mBudget.getTotalAmount() / 100.0) - predictedSpent;
        tvPredictedAmount.setText("预测月末剩余 ¥" +
                String.format("%.2f", predictedRemaining));
    }

    /**
     * Counts the days from today to the end of the budget's month, today included: day 10 of a
     * 30-day month gives 21. The result is the divisor for the daily amounts in
     * updatePredictionInfo and updateSuggestions.
     */
    private int getRemainingDays() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, mBudget.getYear());
        cal.set(Calendar.MONTH, mBudget.getMonth() - 1);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return daysInMonth - currentDay + 1;
    }

    /**
     * Builds one main line from the status checks, an optional category line and a daily-limit
     * line, then joins them as bullet points in tvSuggestions.
     */
    private void updateSuggestions() {
        List<String> suggestions = new ArrayList<>();

        // 根据使用情况生成建议
        if (mBudget.isWarning()) {
            // isWarning is tested before isExceeded, so a budget that reports both gets the
            // warning text. Only a percentage above 90 gets the strict wording: 95 gives the
            // strict message and 90 the moderate one.
            int percentage = mBudget.getUsedPercentage();
            if (percentage > 90) {
                suggestions.add("本月预算使用率已达到 " + percentage + "%，请严格控制消费");
            } else {
                suggestions.add("本月预算使用率达到 " + percentage + "%，建议适度控制消费");
            }
        } else if (mBudget.isExceeded()) {
            // The difference is in cents: 160000 used against a total of 150000 gives ¥100.00.
            double exceeded = mBudget.getUsedAmount() - mBudget.getTotalAmount();
            suggestions.add("本月预算已超支 ¥" + String.format("%.2f", exceeded / 100.0));
            suggestions.add("建议调整下月预算或控制消费");
        } else {
            int percentage = mBudget.getUsedPercentage();
            // Bands for a budget that is neither warning nor exceeded: below 30, 30 to 59, and 60
            // or more.
            if (percentage < 30) {
                suggestions.add("预算使用情况良好，可适当放松消费控制");
            } else if (percentage < 60) {
                suggestions.add("预算使用进度正常，保持当前消费习惯");
            } else {
                suggestions.add("预算使用进度较快，注意适度控制");
            }
        }

        // 根据预算类型添加建议
        if (mBudget.getType() == BelrovanBudget.BudgetType.CATEGORY) {
            // A category budget without a category name adds no line here.
            if (mBudget.getCategoryName() != null) {
                suggestions.add("重点关注" + mBudget.getCategoryName() + "分类的消费习惯");
            }
        }

        // 基于日均预算的建议
        double dailyBudget = mBudget.getRemainingAmount() / 100.0 / getRemainingDays();
        // Uses the same calculation as the daily budget shown by updatePredictionInfo.
        suggestions.add("建议每日消费不超过 ¥" + String.format("%.2f", dailyBudget));

        // 显示建议
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < suggestions.size(); i++) {
            sb.append("• ").append(suggestions.get(i));
            // Newlines go only between entries, so the text ends without a blank line.
            if (i < suggestions.size() - 1) {
                sb.append("\n");
            }
        }
        tvSuggestions.setText(sb.toString());
    }

    private void setupListeners() {
        btnEditBudget.setOnClickListener(v -> {
            BelrovanBudgetCreateDialog dialog = BelrovanBudgetCreateDialog.newInstance(mBudget);
            // Registered here for a new dialog; a dialog restored after recreation gets the same
            // callback in onAttachFragment.
            dialog.setOnBudgetSaveListener(savedBudget -> updateBudgetUI());
            dialog.show(getSupportFragmentManager(), "BudgetEditDialog");
        });

        btnViewBills.setOnClickListener(v -> {
            // 分类预算查看该分类的账单，月度预算查看账单列表
            Intent intent;
            if (mBudget.getType() == BelrovanBudget.BudgetType.CATEGORY) {
                intent = new Intent(this, BelrovanCategoryBillsActivity.class);
                // The category screen filters bills by categoryId and shows categoryName as its
                // heading.
                intent.putExtra("categoryId", mBudget.getCategoryId());
                intent.putExtra("categoryName", mBudget.getCategoryName());
            } else {
                intent = new Intent(this, BelrovanBillActivity.class);
            }
            startActivity(intent);
        });
    }
}
