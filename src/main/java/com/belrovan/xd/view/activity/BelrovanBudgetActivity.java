/*
 * Shows the current month's budgets as a list with totals, completion rate and suggestions, and
 * lets the user add, edit, delete and open them. Every refresh goes through
 * loadCurrentMonthBudgets: it recomputes each budget's usage from all bills, runs the alert check,
 * refills the list the adapter reads, then redraws the summary. The create and edit dialogs, the
 * delete confirmation and onResume all end in that same refresh, so the screen is rebuilt after
 * any change made here or on another page. Row buttons in the adapter call back into the
 * activity's dialog methods.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovan.xd.manager.BelrovanBudgetManager;
import com.belrovan.xd.model.entity.BelrovanBudget;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.service.BelrovanBudgetAlertService;
import com.belrovan.xd.view.dialog.BelrovanBudgetCreateDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 预算管理页面
 */
public class BelrovanBudgetActivity extends AppCompatActivity {

    private static final String TAG = "BudgetActivity";

    private Toolbar toolbar;
    private RecyclerView rvBudgets;
    private TextView tvTotalBudget;
    private TextView tvUsedAmount;
    private TextView tvRemaining;
    private TextView tvCompletionRate;
    private TextView tvSuggestions;
    private LinearLayout llNoBudget;
    private Button btnAddBudget;
    private Button btnAddCategoryBudget;

    private BelrovanBudgetManager mBudgetManager;
    private BelrovanBillRepository mBillRepository;
    private BelrovanBudgetAlertService mAlertService;
    /**
     * The one list instance shared with the adapter; it is cleared and refilled in place, never
     * reassigned, so the adapter always reads the current contents.
     */
    private List<BelrovanBudget> mBudgets;
    private BudgetAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_budget);

        initViews();
        setupToolbar();
        initData();
        setupListeners();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // 重建（如旋转屏幕）后恢复的预算弹窗重新接上保存后的刷新
        if (fragment instanceof BelrovanBudgetCreateDialog) {
            ((BelrovanBudgetCreateDialog) fragment).setOnBudgetSaveListener(budget -> loadCurrentMonthBudgets());
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        rvBudgets = findViewById(R.id.rv_budgets);
        tvTotalBudget = findViewById(R.id.tv_total_budget);
        tvUsedAmount = findViewById(R.id.tv_used_amount);
        tvRemaining = findViewById(R.id.tv_remaining);
        tvCompletionRate = findViewById(R.id.tv_completion_rate);
        tvSuggestions = findViewById(R.id.tv_suggestions);
        llNoBudget = findViewById(R.id.ll_no_budget);
        btnAddBudget = findViewById(R.id.btn_add_budget);
        btnAddCategoryBudget = findViewById(R.id.btn_add_category_budget);

        // 初始化RecyclerView
        mBudgets = new ArrayList<>();
        // The adapter receives mBudgets itself rather than a copy, which is why later refreshes
        // only need notifyDataSetChanged.
        mAdapter = new BudgetAdapter(mBudgets, this);
        rvBudgets.setLayoutManager(new LinearLayoutManager(this));
        rvBudgets.setAdapter(mAdapter);
    }

    /**
     * 设置工具栏
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("预算管理");
        }

        toolbar.setNavigationOnClickListener(v -> finish());

        // The menu itself is added in onCreateOptionsMenu, which fills the toolbar set above.
        toolbar.setOnMenuItemClickListener(item -> {
            // Only the settings item is handled here; any other item returns false and is left
            // unhandled by this listener.
            if (item.getItemId() == R.id.action_settings) {
                // 打开预算提醒设置页面
                Intent intent = new Intent(this, BelrovanBudgetAlertSettingsActivity.class);
                startActivity(intent);
                return true;
            }
            return false;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 添加设置菜单
        getMenuInflater().inflate(R.menu.belrovan_menu_budget_settings, menu);
        return true;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // All three must be set before the first load below, since loadCurrentMonthBudgets uses
        // each of them.
        mBudgetManager = BelrovanBudgetManager.getInstance(this);
        mBillRepository = new BelrovanBillRepository(this);
        mAlertService = new BelrovanBudgetAlertService(this);
        loadCurrentMonthBudgets();
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 添加月度预算
        btnAddBudget.setOnClickListener(v -> {
            showCreateBudgetDialog(BelrovanBudget.BudgetType.MONTHLY);
        });

        // 添加分类预算
        btnAddCategoryBudget.setOnClickListener(v -> {
            showCreateBudgetDialog(BelrovanBudget.BudgetType.CATEGORY);
        });
    }

    /**
     * 显示创建预算对话框
     */
    private void showCreateBudgetDialog(BelrovanBudget.BudgetType type) {
        BelrovanBudgetCreateDialog dialog = BelrovanBudgetCreateDialog.newInstance();
        // Saving triggers a full reload rather than inserting the returned budget, so totals,
        // statuses and suggestions are recomputed as well.
        dialog.setOnBudgetSaveListener(budget -> {
            loadCurrentMonthBudgets();
        });

        // 设置预算类型
        if (type == BelrovanBudget.BudgetType.CATEGORY) {
            // Only CATEGORY passes a "budget_type" argument; MONTHLY passes none and leaves the
            // dialog on whatever type it starts with. The arguments are attached before show so
            // they are present when the dialog is created.
            Bundle args = new Bundle();
            args.putString("budget_type", "CATEGORY");
            dialog.setArguments(args);
        }

        dialog.show(getSupportFragmentManager(), "BudgetCreateDialog");
    }

    /**
     * 显示编辑预算对话框
     */
    private void showEditBudgetDialog(BelrovanBudget budget) {
        BelrovanBudgetCreateDialog dialog = BelrovanBudgetCreateDialog.newInstance(budget);
        dialog.setOnBudgetSaveListener(savedBudget -> {
            loadCurrentMonthBudgets();
        });
        // A tag distinct from the create dialog's keeps the two apart in the fragment manager.
        dialog.show(getSupportFragmentManager(), "BudgetEditDialog");
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteConfirmDialog(BelrovanBudget budget) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除预算");
        builder.setMessage("确定要删除预算 \"" + budget.getName() + "\" 吗？此操作无法撤销。");

        builder.setPositiveButton("确定", (dialog, which) -> {
            // Deletion is by id; on failure the list is not reloaded and stays as it was.
            boolean success = mBudgetManager.deleteBudget(budget.getId());
            if (success) {
                Toast.makeText(this, "预算已删除", Toast.LENGTH_SHORT).show();
                loadCurrentMonthBudgets();
            } else {
                Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * 加载当前月度预算
     */
    private void loadCurrentMonthBudgets() {
        // Order matters: usage is recomputed from every bill before the alert check so alerts see
        // current totals, and the list is fetched last so the statuses and percentages shown
        // reflect that update. Clearing first means a budget that no longer exists drops out of
        // the list.
        mBudgets.clear();
        // 用账单更新已使用金额，再检查预算提醒
        mBudgetManager.updateBudgetsUsage(mBillRepository.getAllBills());
        mAlertService.checkBudgetAlerts();
        mBudgets.addAll(mBudgetManager.getCurrentMonthBudgets());

        // 更新统计信息
        updateStatistics();

        // 更新列表
        mAdapter.notifyDataSetChanged();

        // 显示或隐藏无预算提示
        if (mBudgets.isEmpty()) {
            // With no budgets the list is hidden and the empty-state block shown instead; the
            // summary figures are still refreshed above.
            llNoBudget.setVisibility(View.VISIBLE);
            rvBudgets.setVisibility(View.GONE);
        } else {
            llNoBudget.setVisibility(View.GONE);
            rvBudgets.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新统计信息
     */
    private void updateStatistics() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March yields 2 and becomes 3 here, the 1-based month
        // passed to the manager below.
        int month = cal.get(Calendar.MONTH) + 1;

        Map<String, Object> stats = mBudgetManager.getBudgetStatistics(year, month);

        // The map must hold Long values under these three keys and a Double under completionRate;
        // a missing key fails when unboxing and a different type fails the cast.
        long totalBudget = (Long) stats.get("totalBudget");
        long totalUsed = (Long) stats.get("totalUsed");
        long totalRemaining = (Long) stats.get("totalRemaining");
        double completionRate = (Double) stats.get("completionRate");

        // Amounts are kept in hundredths of the currency unit: 12345 becomes 123.45 and shows as
        // "¥123.45".
        tvTotalBudget.setText("¥" + String.format("%.2f", totalBudget / 100.0));
        tvUsedAmount.setText("¥" + String.format("%.2f", totalUsed / 100.0));
        tvRemaining.setText("¥" + String.format("%.2f", totalRemaining / 100.0));
        // One decimal place plus a percent sign, so a rate of 87.26 shows as "87.3%".
        tvCompletionRate.setText(String.format("%.1f%%", completionRate));

        // 更新建议
        List<String> suggestions = mBudgetManager.getBudgetSuggestions(year, month);
        if (!suggestions.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < suggestions.size(); i++) {
                sb.append("• ").append(suggestions.get(i)).append("\n");
            }
            // Each suggestion becomes a line starting with "• "; trim drops the final newline, so
            // suggestions A and B give "• A\n• B".
            tvSuggestions.setText(sb.toString().trim());
        } else {
            tvSuggestions.setText("暂无建议");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the page comes to the front, for example on return from the detail or
        // settings page, so bills or budgets changed there are reflected.
        loadCurrentMonthBudgets();
    }

    /**
     * 预算适配器
     */
    private class BudgetAdapter extends RecyclerView.Adapter<BudgetAdapter.ViewHolder> {
        private List<BelrovanBudget> budgets;
        /**
         * The activity whose dialog methods the row buttons call and which starts the detail page.
         */
        private BelrovanBudgetActivity mActivity;

        public BudgetAdapter(List<BelrovanBudget> budgets, BelrovanBudgetActivity activity) {
            this.budgets = budgets;
            this.mActivity = activity;
        }

        public void updateBudgets(List<BelrovanBudget> budgets) {
            this.budgets = budgets;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.belrovan_item_budget, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The click listeners below capture this row's budget and are replaced on every bind,
            // so a recycled row always acts on the budget it currently shows.
            BelrovanBudget budget = budgets.get(position);

            holder.tvName.setText(budget.getName());
            holder.tvAmount.setText("¥" + String.format("%.2f", budget.getTotalAmount() / 100.0));

            // 状态
            switch (budget.getStatus()) {
                case NORMAL:
                    holder.tvStatus.setText("正常");
                    holder.tvStatus.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    break;
                case WARNING:
                    holder.tvStatus.setText("预警");
                    holder.tvStatus.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                    break;
                case EXCEEDED:
                    holder.tvStatus.setText("超支");
                    holder.tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    break;
            }

            // 进度
            holder.tvProgress.setText(budget.getUsedPercentage() + "%");
            // The same percentage drives both the text and the bar; ProgressBar clamps to its
            // range, so an overspent budget at 130% shows "130%" next to a bar at its maximum.
            holder.pbProgress.setProgress(budget.getUsedPercentage());

            // 剩余
            holder.tvRemaining.setText("剩余 ¥" + String.format("%.2f", budget.getRemainingAmount() / 100.0));

            // 点击查看详情
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, BelrovanBudgetDetailActivity.class);
                // The "budget_id" key is the only way BelrovanBudgetDetailActivity learns which
                // budget to show.
                intent.putExtra("budget_id", budget.getId());
                mActivity.startActivity(intent);
            });

            // 编辑按钮
            holder.btnEdit.setOnClickListener(v -> {
                mActivity.showEditBudgetDialog(budget);
            });

            // 删除按钮
            holder.btnDelete.setOnClickListener(v -> {
                mActivity.showDeleteConfirmDialog(budget);
            });
        }

        @Override
        public int getItemCount() {
            return budgets.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvAmount;
            TextView tvStatus;
            TextView tvProgress;
            TextView tvRemaining;
            ProgressBar pbProgress;
            Button btnEdit;
            Button btnDelete;

            ViewHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tv_name);
                tvAmount = view.findViewById(R.id.tv_amount);
                tvStatus = view.findViewById(R.id.tv_status);
                tvProgress = view.findViewById(R.id.tv_progress);
                tvRemaining = view.findViewById(R.id.tv_remaining);
                pbProgress = view.findViewById(R.id.pb_progress);
                btnEdit = view.findViewById(R.id.btn_edit);
                btnDelete = view.findViewById(R.id.btn_delete);
            }
        }
    }
}
