/*
 * Keeps an in-memory list of budgets, persists it through SharedPreferences with Gson, and derives
 * each budget's spending from expense bills. Create, update, delete and usage updates all change
 * the shared mBudgets list, then call saveBudgets and notifyBudgetChanged. Bills are grouped by
 * their "yyyy-MM" month key in groupBillsByMonth, and updateBudgetsWithBills assigns per-category
 * or total spending to that month's budgets. The statistics and suggestion methods only read the
 * list, and getBudgetSuggestions relies on the boxed value types that getBudgetStatistics stores.
 */
package com.belrovan.xd.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.model.entity.BelrovanBudget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预算管理器
 * 负责预算的增删改查和使用统计
 *
 * Budgets are held in mBudgets and the whole list is stored as one JSON array under a single
 * SharedPreferences key. Every successful change rewrites the full list.
 */
public class BelrovanBudgetManager {

    private static final String TAG = "BudgetManager";
    private static final String PREF_NAME = "belrovan_budget_prefs";
    private static final String KEY_BUDGETS = "budgets";

    /**
     * Built lazily by getInstance, so the Context passed on the first call is the one whose
     * preferences are used afterwards.
     */
    private static BelrovanBudgetManager mInstance;
    private Context mContext;
    private SharedPreferences mPrefs;
    private Gson mGson;
    private List<BelrovanBudget> mBudgets;
    private Map<String, Double> mBudgetStatistics;

    private BelrovanBudgetManager(Context context) {
        // The application context is held so that the singleton does not keep a caller's Activity
        // alive.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mGson = new Gson();
        mBudgets = loadBudgets();
        mBudgetStatistics = new HashMap<>();
    }

    /**
     * 获取单例实例
     */
    public static synchronized BelrovanBudgetManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BelrovanBudgetManager(context);
        }
        return mInstance;
    }

    /**
     * 创建预算
     */
    public boolean createBudget(BelrovanBudget budget) {
        // Exceptions from the budget's getters or from saving are logged, and the method returns
        // false instead of throwing.
        try {
            Log.d(TAG, "创建预算: " + budget.getName());

            // 检查是否已存在
            if (isBudgetExists(budget)) {
                Log.w(TAG, "预算已存在");
                return false;
            }

            // 添加到列表
            mBudgets.add(budget);

            // 保存到SharedPreferences
            saveBudgets();

            // notifyBudgetChanged only logs, so nothing outside this class is told about the
            // change.
            notifyBudgetChanged();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "创建预算失败", e);
            return false;
        }
    }

    /**
     * 更新预算
     */
    public boolean updateBudget(BelrovanBudget budget) {
        try {
            Log.d(TAG, "更新预算: " + budget.getId());

            // Replaces the first budget with the same id. If no id matches, nothing is saved and
            // the method returns false.
            for (int i = 0; i < mBudgets.size(); i++) {
                if (mBudgets.get(i).getId().equals(budget.getId())) {
                    mBudgets.set(i, budget);
                    saveBudgets();
                    notifyBudgetChanged();
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Log.e(TAG, "更新预算失败", e);
            return false;
        }
    }

    /**
     * 删除预算
     */
    public boolean deleteBudget(String budgetId) {
        try {
            Log.d(TAG, "删除预算: " + budgetId);

            // Removes every budget with this id, not only the first one. Saving happens only when
            // something was removed.
            boolean removed = mBudgets.removeIf(budget -> budget.getId().equals(budgetId));
            if (removed) {
                saveBudgets();
                notifyBudgetChanged();
            }

            return removed;
        } catch (Exception e) {
            Log.e(TAG, "删除预算失败", e);
            return false;
        }
    }

    /**
     * 获取所有预算
     */
    public List<BelrovanBudget> getAllBudgets() {
        // The list is copied but the budget objects are shared, so changing a returned budget
        // changes managed state without saving it.
        return new ArrayList<>(mBudgets);
    }

    /**
     * 获取指定月份的预算
     */
    public List<BelrovanBudget> getBudgetsByMonth(int year, int month) {
        // month is 1-based, as getCurrentMonthBudgets shows by adding 1 to Calendar.MONTH.
        List<BelrovanBudget> budgets = new ArrayList<>();

        for (BelrovanBudget budget : mBudgets) {
            if (budget.getYear() == year && budget.getMonth() == month) {
                budgets.add(budget);
            }
        }

        return budgets;
    }

    /**
     * 获取指定分类的预算
     */
    public List<BelrovanBudget> getBudgetsByCategory(String categoryId) {
        // Only CATEGORY budgets match. The call to categoryId.equals means a null categoryId
        // throws.
        List<BelrovanBudget> budgets = new ArrayList<>();

        for (BelrovanBudget budget : mBudgets) {
            if (budget.getType() == BelrovanBudget.BudgetType.CATEGORY &&
                    categoryId.equals(budget.getCategoryId())) {
                budgets.add(budget);
            }
        }

        return budgets;
    }

    /**
     * 获取当前月份的预算
     */
    public List<BelrovanBudget> getCurrentMonthBudgets() {
        Calendar calendar = Calendar.getInstance();
        return getBudgetsByMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * 更新预算使用金额
     */
    public void updateBudgetUsage(String budgetId, long usedAmount) {
        // updateBudget replaces the list entry with this same object and saves it. The break ends
        // the loop right after that, and an unknown id does nothing.
        for (BelrovanBudget budget : mBudgets) {
            if (budget.getId().equals(budgetId)) {
                budget.updateUsage(usedAmount);
                updateBudget(budget);
                break;
            }
        }
    }

    /**
     * 根据账单更新预算使用情况
     */
    public void updateBudgetsUsage(List<BelrovanBill> bills) {
        Log.d(TAG, "更新 " + bills.size() + " 条账单的使用情况");

        // 按月份分组账单
        Map<String, List<BelrovanBill>> billsByMonth = groupBillsByMonth(bills);
        // Every budget's month is updated, so a month whose expense bills are gone goes back to 0.
        for (BelrovanBudget budget : mBudgets) {
            // The key format matches SimpleDateFormat "yyyy-MM": month 3 becomes "-03", so a
            // budget joins the same entry as its month's bills rather than a second one.
            billsByMonth.putIfAbsent(String.format("%04d-%02d", budget.getYear(), budget.getMonth()), new ArrayList<>());
        }

        // 为每个月份更新预算
        for (Map.Entry<String, List<BelrovanBill>> entry : billsByMonth.entrySet()) {
            String monthKey = entry.getKey();
            // Splitting on "-" gives the year and month back, which relies on the key's year being
            // written without a sign.
            String[] parts = monthKey.split("-");
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);

            // 获取该月的预算
            List<BelrovanBudget> monthBudgets = getBudgetsByMonth(year, month);

            // 更新预算使用情况
            updateBudgetsWithBills(monthBudgets, entry.getValue());
        }
    }

    /**
     * 检查预算是否超支
     */
    public boolean isBudgetExceeded(String budgetId) {
        // Returns false both for an unknown id and for a budget that is within its limit.
        for (BelrovanBudget budget : mBudgets) {
            if (budget.getId().equals(budgetId)) {
                return budget.isExceeded();
            }
        }
        return false;
    }

    /**
     * 获取超支的预算
     */
    public List<BelrovanBudget> getExceededBudgets() {
        List<BelrovanBudget> exceeded = new ArrayList<>();

        for (BelrovanBudget budget : mBudgets) {
            if (budget.isExceeded()) {
                exceeded.add(budget);
            }
        }

        return exceeded;
    }

    /**
     * 获取警告预算
     */
    public List<BelrovanBudget> getWarningBudgets() {
        List<BelrovanBudget> warning = new ArrayList<>();

        for (BelrovanBudget budget : mBudgets) {
            if (budget.isWarning()) {
                warning.add(budget);
            }
        }

        return warning;
    }

    /**
     * 获取预算统计信息
     */
    public Map<String, Object> getBudgetStatistics(int year, int month) {
        Map<String, Object> stats = new HashMap<>();

        List<BelrovanBudget> monthBudgets = getBudgetsByMonth(year, month);

        long totalBudget = 0;
        long totalUsed = 0;
        int exceededCount = 0;
        int warningCount = 0;

        for (BelrovanBudget budget : monthBudgets) {
            totalBudget += budget.getTotalAmount();
            totalUsed += budget.getUsedAmount();

            // The counts do not overlap: an exceeded budget is never also counted as a warning.
            if (budget.isExceeded()) {
                exceededCount++;
            } else if (budget.isWarning()) {
                warningCount++;
            }
        }

        // This is a percentage of all budgets in the month combined. For example, 42000 used of
        // 50000 gives 84.0, and a month with no budget total gives 0.
        double usageRate = totalBudget > 0 ? (double) totalUsed / totalBudget * 100 : 0;

        stats.put("totalBudget", totalBudget);
        stats.put("totalUsed", totalUsed);
        // The remaining amount is clamped at 0 when spending is over the total. The totals are
        // stored as Long, the rate as Double and the counts as Integer.
        stats.put("totalRemaining", Math.max(0, totalBudget - totalUsed));
        stats.put("completionRate", usageRate);
        stats.put("exceededCount", exceededCount);
        stats.put("warningCount", warningCount);
        stats.put("budgetCount", monthBudgets.size());

        return stats;
    }

    /**
     * 获取预算建议
     */
    public List<String> getBudgetSuggestions(int year, int month) {
        List<String> suggestions = new ArrayList<>();

        Map<String, Object> stats = getBudgetStatistics(year, month);
        // These casts depend on the boxed types that getBudgetStatistics puts into the map.
        double completionRate = (double) stats.get("completionRate");
        int exceededCount = (int) stats.get("exceededCount");

        // 基于完成率的建议
        if (completionRate > 100) {
            // Reports only the overshoot, so a rate of 112.5 is shown as "12.5%".
            suggestions.add("本月预算已超支 " + String.format("%.1f%%", completionRate - 100) + "，建议调整下月预算");
        } else if (completionRate > 80) {
            suggestions.add("本月预算使用率达 " + String.format("%.1f%%", completionRate) + "，注意控制消费");
        }

        // 基于超支数量的建议
        if (exceededCount > 0) {
            suggestions.add(exceededCount + " 个分类预算已超支，建议重新评估消费习惯");
        }

        // 基于金额的建议
        List<BelrovanBudget> budgets = getBudgetsByMonth(year, month);
        for (BelrovanBudget budget : budgets) {
            if (budget.isWarning()) {
                // Amounts are divided by 100.0 so they are shown with two decimals. For example, a
                // remaining amount of 12345 is shown as ¥123.45.
                suggestions.add(budget.getCategoryName() + " 分类预算使用率达 " +
                        budget.getUsedPercentage() + "%，剩余 " +
                        String.format("¥%.2f", budget.getRemainingAmount() / 100.0) +
                        "，预计每日可花费 " +
                        String.format("¥%.2f", budget.getDailyRemainingAmount() / 100.0));
            }
        }

        return suggestions;
    }

    /**
     * 检查预算是否存在
     */
    private boolean isBudgetExists(BelrovanBudget budget) {
        for (BelrovanBudget existingBudget : mBudgets) {
            if (existingBudget.getType() == budget.getType()) {
                // A MONTHLY budget clashes with any other MONTHLY budget in the same year and
                // month, whatever its category.
                if (budget.getType() == BelrovanBudget.BudgetType.MONTHLY) {
                    if (existingBudget.getYear() == budget.getYear() &&
                            existingBudget.getMonth() == budget.getMonth()) {
                        return true;
                    }
                } else if (budget.getType() == BelrovanBudget.BudgetType.CATEGORY) {
                    // A CATEGORY budget clashes only when the year, month and category id all
                    // match. Budgets of any other type are never treated as duplicates.
                    if (existingBudget.getYear() == budget.getYear() &&
                            existingBudget.getMonth() == budget.getMonth() &&
                            budget.getCategoryId().equals(existingBudget.getCategoryId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按月份分组账单（仅支出）
     */
    private Map<String, List<BelrovanBill>> groupBillsByMonth(List<BelrovanBill> bills) {
        Map<String, List<BelrovanBill>> billsByMonth = new HashMap<>();
        // The bill time is read as epoch milliseconds and formatted in the device's default time
        // zone, which decides the month a bill near midnight falls into.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

        for (BelrovanBill bill : bills) {
            // -1 表示支出
            if (bill.getDirection() == -1) {
                String monthKey = sdf.format(new Date(bill.getTime()));
                if (!billsByMonth.containsKey(monthKey)) {
                    billsByMonth.put(monthKey, new ArrayList<>());
                }
                billsByMonth.get(monthKey).add(bill);
            }
        }

        return billsByMonth;
    }

    /**
     * 用账单更新预算
     */
    private void updateBudgetsWithBills(List<BelrovanBudget> budgets, List<BelrovanBill> bills) {
        // Sums bill amounts per category and overall in one pass. For example, bills of 3000 and
        // 2000 in two categories give a CATEGORY budget 3000 for its own category and a
        // non-category budget 5000.
        Map<String, Long> categoryUsage = new HashMap<>();
        long totalUsage = 0;

        // 计算各分类的消费金额
        for (BelrovanBill bill : bills) {
            String categoryId = bill.getCategoryId();
            categoryUsage.put(categoryId, categoryUsage.getOrDefault(categoryId, 0L) + bill.getAmount());
            totalUsage += bill.getAmount();
        }

        // 更新各预算
        for (BelrovanBudget budget : budgets) {
            long usage = 0;

            // A CATEGORY budget with no bills in its category gets 0, and so does every budget in
            // a month with no bills at all.
            if (budget.getType() == BelrovanBudget.BudgetType.CATEGORY) {
                usage = categoryUsage.getOrDefault(budget.getCategoryId(), 0L);
            } else {
                usage = totalUsage;
            }

            budget.updateUsage(usage);
            // Each budget saves through updateBudget, so one month writes the whole list once per
            // budget. The budgets list is a separate copy, so this does not disturb the loop.
            updateBudget(budget);
        }
    }

    /**
     * 保存预算到SharedPreferences
     */
    private void saveBudgets() {
        try {
            String json = mGson.toJson(mBudgets);
            // apply() writes in the background. A failure here is only logged, so the methods that
            // called it still return true.
            mPrefs.edit().putString(KEY_BUDGETS, json).apply();
            Log.d(TAG, "预算已保存");
        } catch (Exception e) {
            Log.e(TAG, "保存预算失败", e);
        }
    }

    /**
     * 从SharedPreferences加载预算
     */
    private List<BelrovanBudget> loadBudgets() {
        try {
            // With no stored value this parses "[]". The null check below covers Gson returning
            // null. Unreadable JSON gives an empty list, and the next save overwrites what was
            // stored.
            String json = mPrefs.getString(KEY_BUDGETS, "[]");
            Type listType = new TypeToken<List<BelrovanBudget>>(){}.getType();
            List<BelrovanBudget> budgets = mGson.fromJson(json, listType);
            return budgets != null ? budgets : new ArrayList<>();
        } catch (Exception e) {
            Log.e(TAG, "加载预算失败", e);
            return new ArrayList<>();
        }
    }

    /**
     * 通知预算变更
     */
    private void notifyBudgetChanged() {
        Log.d(TAG, "预算已变更");
    }

    /**
     * 清空所有预算
     */
    public void clearAllBudgets() {
        mBudgets.clear();
        saveBudgets();
        notifyBudgetChanged();
    }

    /**
     * 获取预算数量
     */
    public int getBudgetCount() {
        return mBudgets.size();
    }

    /**
     * 获取活跃预算数量（当前月份）
     */
    public int getActiveBudgetCount() {
        // Counts the same budgets that getCurrentMonthBudgets returns.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        int count = 0;
        for (BelrovanBudget budget : mBudgets) {
            if (budget.getYear() == currentYear && budget.getMonth() == currentMonth) {
                count++;
            }
        }
        return count;
    }
}
