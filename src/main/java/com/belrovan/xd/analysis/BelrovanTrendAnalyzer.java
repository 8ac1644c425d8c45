/*
 * Turns a list of bills into spending figures: monthly expense totals with month-over-month
 * change, per-category totals, per-weekday totals, rule-based insights, a straight-line forecast
 * and a Markdown-style text report. A bill counts as expense when its direction is -1 and as
 * income when it is 1, and every amount is divided by 100 before use. The higher-level methods
 * build on the lower ones. generateInsights calls analyzeMonthlyTrend and analyzeCategoryTrend,
 * predictTrend calls analyzeMonthlyTrend, and generateReport calls analyzeCategoryTrend and
 * generateInsights. Apart from the log tag, nothing is kept between calls.
 */
package com.belrovan.xd.analysis;

import android.util.Log;

import com.belrovan.xd.model.entity.BelrovanBill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 消费趋势分析器
 * 分析用户的消费趋势和习惯
 */
public class BelrovanTrendAnalyzer {
    
    private static final String TAG = "TrendAnalyzer";
    
    /**
     * 趋势数据点
     */
    public static class TrendData {
        public String label;      // 标签 (如：月份, 周一)
        public double value;      // 数值
        /**
         * This is a percentage, so 20.0 means a 20% rise. It stays 0 for the first month, after a
         * zero-expense month, and in results from methods that don't compute it.
         */
        public double change;     // 变化率
        public String trend;      // 趋势描述
        
        public TrendData(String label, double value, double change, String trend) {
            this.label = label;
            this.value = value;
            this.change = change;
            this.trend = trend;
        }
    }
    
    /**
     * 类别趋势分析结果
     */
    public static class CategoryTrend {
        public String category;
        public double totalAmount;
        public int transactionCount;
        public double averageAmount;
        public double growthRate;     // 环比增长率
        public String trend;          // 趋势描述
        
        public CategoryTrend(String category, double totalAmount, int transactionCount) {
            this.category = category;
            this.totalAmount = totalAmount;
            this.transactionCount = transactionCount;
            // analyzeCategoryTrend only builds this from non-empty groups, so the count there is
            // at least 1.
            this.averageAmount = totalAmount / transactionCount;
            this.growthRate = 0;
            this.trend = "稳定";
        }
    }
    
    /**
     * 分析月度消费趋势
     * 
     * @param bills 账单列表
     * @return 月度趋势数据
     */
    public List<TrendData> analyzeMonthlyTrend(List<BelrovanBill> bills) {
        Log.d(TAG, "分析月度消费趋势");
        
        if (bills == null || bills.isEmpty()) {
            return new ArrayList<>();
        }
        
        // 按月份分组
        Map<String, List<BelrovanBill>> monthlyBills = groupBillsByMonth(bills);
        
        // 计算每月支出
        List<TrendData> trendData = new ArrayList<>();
        // prevTotal starts at 0, so the first month's change stays 0. A month that follows a
        // zero-expense month also gets 0, because the division below is skipped.
        double prevTotal = 0;
        
        // 按月份先后遍历，变化率才是相对上一个月
        for (Map.Entry<String, List<BelrovanBill>> entry : new TreeMap<>(monthlyBills).entrySet()) {
            String month = entry.getKey();
            List<BelrovanBill> monthBills = entry.getValue();
            
            double total = 0;
            for (BelrovanBill bill : monthBills) {
                // Income bills are skipped, but a month holding only income still appears, with a
                // total of 0.
                if (bill.getDirection() == -1) { // 只计算支出
                    total += bill.getAmount() / 100.0;
                }
            }
            
            // 计算变化率
            double change = 0;
            if (prevTotal > 0) {
                // For example, 200 followed by 250 gives (250-200)/200*100 = 25, which is labelled
                // 上升.
                change = ((total - prevTotal) / prevTotal) * 100;
            }
            
            String trend = "稳定";
            // The thresholds are strict, so a change of exactly 5 or -5 stays 稳定.
            if (change > 5) trend = "上升";
            else if (change < -5) trend = "下降";
            
            trendData.add(new TrendData(month, total, change, trend));
            prevTotal = total;
        }
        
        // 按月份排序
        trendData.sort(Comparator.comparing(d -> d.label));
        
        return trendData;
    }
    
    /**
     * 分析类别消费趋势
     * 
     * @param bills 账单列表
     * @return 类别趋势列表
     */
    public List<CategoryTrend> analyzeCategoryTrend(List<BelrovanBill> bills) {
        Log.d(TAG, "分析类别消费趋势");
        
        if (bills == null || bills.isEmpty()) {
            return new ArrayList<>();
        }
        
        // 按类别分组
        Map<String, List<BelrovanBill>> categoryBills = new HashMap<>();
        for (BelrovanBill bill : bills) {
            if (bill.getDirection() == -1) { // 只分析支出
                String category = bill.getCategoryName();
                // Expense bills without a category name are left out of every category total.
                if (category == null) continue;
                
                if (!categoryBills.containsKey(category)) {
                    categoryBills.put(category, new ArrayList<>());
                }
                categoryBills.get(category).add(bill);
            }
        }
        
        // 计算每个类别的统计数据
        List<CategoryTrend> trends = new ArrayList<>();
        
        for (Map.Entry<String, List<BelrovanBill>> entry : categoryBills.entrySet()) {
            String category = entry.getKey();
            List<BelrovanBill> categoryBillList = entry.getValue();
            
            double total = 0;
            for (BelrovanBill bill : categoryBillList) {
                total += bill.getAmount() / 100.0;
            }
            
            trends.add(new CategoryTrend(category, total, categoryBillList.size()));
        }
        
        // 按总金额排序
        trends.sort((a, b) -> Double.compare(b.totalAmount, a.totalAmount));
        
        // The list comes back ordered by total, largest first. generateInsights and generateReport
        // both read index 0 as the top category.
        return trends;
    }
    
    /**
     * 分析消费习惯（按星期几）
     * 
     * @param bills 账单列表
     * @return 消费习惯数据
     */
    public List<TrendData> analyzeSpendingHabit(List<BelrovanBill> bills) {
        Log.d(TAG, "分析消费习惯");
        
        if (bills == null || bills.isEmpty()) {
            return new ArrayList<>();
        }
        
        List<TrendData> habitData = new ArrayList<>();
        Map<Integer, Double> weekdayTotals = new HashMap<>();
        Map<Integer, Integer> weekdayCounts = new HashMap<>();
        
        for (BelrovanBill bill : bills) {
            if (bill.getDirection() != -1) continue;
            
            // The calendar uses the device's default time zone, so a bill near midnight can fall
            // on a different weekday on another device.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(bill.getTime());
            int weekday = cal.get(Calendar.DAY_OF_WEEK);
            
            double amount = bill.getAmount() / 100.0;
            weekdayTotals.put(weekday, weekdayTotals.getOrDefault(weekday, 0.0) + amount);
            weekdayCounts.put(weekday, weekdayCounts.getOrDefault(weekday, 0) + 1);
        }
        
        String[] weekdayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which matches weekdayNames[i-1]. Every
        // weekday gets an entry, with 0 when no expense fell on it; change and trend are left at 0
        // and empty.
        for (int i = 1; i <= 7; i++) {
            double total = weekdayTotals.getOrDefault(i, 0.0);
            
            habitData.add(new TrendData(weekdayNames[i-1], total, 0, ""));
        }
        
        return habitData;
    }
    
    /**
     * 生成消费洞察
     * 
     * @param bills 账单列表
     * @return 消费洞察列表
     */
    public List<Insight> generateInsights(List<BelrovanBill> bills) {
        Log.d(TAG, "生成消费洞察");
        
        List<Insight> insights = new ArrayList<>();
        
        if (bills == null || bills.isEmpty()) {
            // Empty or null input gives exactly one placeholder insight rather than an empty list.
            insights.add(new Insight("info", "暂无数据", "还没有账单数据", "开始记录您的消费吧！"));
            return insights;
        }
        
        // 月度趋势分析
        List<TrendData> monthlyTrend = analyzeMonthlyTrend(bills);
        // At least two months with bills are needed. The entry compared is the last one in month
        // order.
        if (monthlyTrend.size() >= 2) {
            TrendData latest = monthlyTrend.get(monthlyTrend.size() - 1);
            
            // A change between -10 and 10 inclusive adds no monthly insight.
            if (latest.change > 10) {
                insights.add(new Insight("warning", "支出增长过快", 
                    String.format("本月支出较上月增长了 %.1f%%", latest.change),
                    "建议关注大额支出项目，合理控制消费"));
            } else if (latest.change < -10) {
                insights.add(new Insight("success", "支出控制良好", 
                    String.format("本月支出较上月下降了 %.1f%%", Math.abs(latest.change)),
                    "继续保持良好的消费习惯！"));
            }
        }
        
        // 类别分析
        List<CategoryTrend> categoryTrends = analyzeCategoryTrend(bills);
        if (!categoryTrends.isEmpty()) {
            CategoryTrend topCategory = categoryTrends.get(0);
            // Only expenses that have a category name are summed here, so the percentage is a
            // share among named categories.
            double totalExpense = categoryTrends.stream()
                .mapToDouble(t -> t.totalAmount).sum();
            double percentage = (topCategory.totalAmount / totalExpense) * 100;
            
            insights.add(new Insight("info", "主要支出类别", 
                String.format("%s 是您的主要支出类别，占总支出的 %.1f%%", 
                    topCategory.category, percentage),
                "可以考虑在该类别设置预算控制"));
        }
        
        // 平均单笔消费分析
        double avgAmount = bills.stream()
            .filter(b -> b.getDirection() == -1)
            .mapToDouble(b -> b.getAmount() / 100.0)
            .average()
            .orElse(0);
        
        // When there are no expense bills, the average falls back to 0 and this insight is
        // skipped.
        if (avgAmount > 100) {
            insights.add(new Insight("info", "平均消费金额", 
                String.format("您的平均单笔消费为 %.2f 元", avgAmount),
                "可以尝试记录每笔消费的用途，提高消费意识"));
        }
        
        // 消费频率分析
        int days = (int) ((System.currentTimeMillis() - getMinTimestamp(bills)) / (24 * 60 * 60 * 1000)) + 1;
        // The day span runs from the earliest bill of any direction until now, plus one, so bills
        // from today count as one day. For example, an earliest bill 2.5 days old gives (int)2.5 +
        // 1 = 3 days, and 9 expenses give 3.0 per day.
        double expenseCount = bills.stream().filter(b -> b.getDirection() == -1).count();
        double frequency = expenseCount / days;
        
        // Exactly 3.0 per day triggers neither insight. A frequency of 0.25 is shown as once every
        // 4.0 days.
        if (frequency > 3) {
            insights.add(new Insight("warning", "消费频率较高", 
                String.format("您平均每天消费 %.1f 次", frequency),
                "建议定期检查消费记录，避免冲动消费"));
        } else if (frequency > 0 && frequency < 0.5) {
            insights.add(new Insight("info", "消费频率较低", 
                String.format("您平均每 %.1f 天消费一次", 1/frequency),
                "记录很规律，继续保持！"));
        }
        
        return insights;
    }
    
    /**
     * 洞察数据类
     */
    public static class Insight {
        public String type;        // 类型: success, warning, info
        public String title;       // 标题
        public String description; // 描述
        public String suggestion;  // 建议
        
        public Insight(String type, String title, String description, String suggestion) {
            this.type = type;
            this.title = title;
            this.description = description;
            this.suggestion = suggestion;
        }
    }
    
    /**
     * 按月份分组账单
     */
    private Map<String, List<BelrovanBill>> groupBillsByMonth(List<BelrovanBill> bills) {
        Map<String, List<BelrovanBill>> monthly = new HashMap<>();
        // The formatter is created on each call and uses the default locale and time zone, so
        // month boundaries follow the device clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        
        for (BelrovanBill bill : bills) {
            String month = sdf.format(new Date(bill.getTime()));
            if (!monthly.containsKey(month)) {
                monthly.put(month, new ArrayList<>());
            }
            monthly.get(month).add(bill);
        }
        
        return monthly;
    }
    
    /**
     * 获取最小时间戳
     */
    private long getMinTimestamp(List<BelrovanBill> bills) {
        // An empty list returns the current time. generateInsights only calls this with a
        // non-empty list.
        return bills.stream()
            .mapToLong(BelrovanBill::getTime)
            .min()
            .orElse(System.currentTimeMillis());
    }
    
    /**
     * 预测未来若干月的消费趋势
     * 
     * @param bills 历史账单
     * @param months 预测月数
     * @return 预测数据
     */
    public List<TrendData> predictTrend(List<BelrovanBill> bills, int months) {
        List<TrendData> monthlyTrend = analyzeMonthlyTrend(bills);
        
        // Fewer than three months with bills gives an empty forecast.
        if (monthlyTrend.size() < 3) {
            return new ArrayList<>();
        }
        
        // 简单线性回归预测
        List<TrendData> predictions = new ArrayList<>();
        
        // 计算趋势斜率
        double sumX = 0, sumY = 0, sumXY = 0, sumX2 = 0;
        int n = monthlyTrend.size();
        
        // x is the month's index (0 to n-1) in month order and y is its expense total. A month
        // without any bills has no entry, so such gaps don't advance x.
        for (int i = 0; i < n; i++) {
            sumX += i;
            sumY += monthlyTrend.get(i).value;
            sumXY += i * monthlyTrend.get(i).value;
            sumX2 += i * i;
        }
        
        // This is the least-squares slope. For totals 100, 200 and 300, sumX=3, sumY=600,
        // sumXY=800 and sumX2=5. That gives slope=(2400-1800)/(15-9)=100 and
        // intercept=(600-300)/3=100, so the next month is predicted at 400.
        double slope = (n * sumXY - sumX * sumY) / (n * sumX2 - sumX * sumX);
        double intercept = (sumY - slope * sumX) / n;
        
        // 预测未来月份
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        
        for (int i = 1; i <= months; i++) {
            // The labels count on from the current date, not from the last month that has bills.
            // With months of zero or less, nothing is added.
            cal.add(Calendar.MONTH, 1);
            String month = sdf.format(cal.getTime());
            // x continues past the fitted range as n, n+1 and so on.
            double predictedValue = slope * (n + i - 1) + intercept;
            // A negative projection is shown as 0.
            predictions.add(new TrendData(month, Math.max(0, predictedValue), 0, "预测"));
        }
        
        return predictions;
    }
    
    /**
     * 计算首尾两个数值之间的增长率
     * 
     * @param values 数值列表
     * @return 增长率（百分比）
     */
    public double calculateGrowthRate(List<Double> values) {
        // Only the first and last values are used, and fewer than two values or a first value of 0
        // gives 0. For example, [50, 80, 75] gives (75-50)/50*100 = 50.
        if (values.size() < 2) return 0;
        
        double first = values.get(0);
        double last = values.get(values.size() - 1);
        
        if (first == 0) return 0;
        
        return ((last - first) / first) * 100;
    }
    
    /**
     * 生成消费报告摘要
     * 
     * @param bills 账单列表
     * @return 报告摘要
     */
    public String generateReport(List<BelrovanBill> bills) {
        if (bills == null || bills.isEmpty()) {
            return "暂无消费数据";
        }
        
        StringBuilder report = new StringBuilder();
        report.append("# 消费趋势分析报告\n\n");
        
        // 基本统计
        report.append("## 基本统计\n");
        double totalExpense = bills.stream()
            .filter(b -> b.getDirection() == -1)
            .mapToDouble(b -> b.getAmount() / 100.0)
            .sum();
        double totalIncome = bills.stream()
            .filter(b -> b.getDirection() == 1)
            .mapToDouble(b -> b.getAmount() / 100.0)
            .sum();
        int transactionCount = (int) bills.stream()
            .filter(b -> b.getDirection() == -1)
            .count();
        int incomeCount = (int) bills.stream()
            .filter(b -> b.getDirection() == 1)
            .count();
        
        report.append(String.format("- 总支出: ¥%.2f (%d 笔)\n", totalExpense, transactionCount));
        report.append(String.format("- 总收入: ¥%.2f (%d 笔)\n", totalIncome, incomeCount));
        // The net figure is income minus expense, so it is negative when spending exceeds income.
        report.append(String.format("- 净收支: ¥%.2f\n\n", totalIncome - totalExpense));
        
        // 类别分析
        List<CategoryTrend> categoryTrends = analyzeCategoryTrend(bills);
        if (!categoryTrends.isEmpty()) {
            report.append("## 主要支出类别 (Top 3)\n");
            for (int i = 0; i < Math.min(3, categoryTrends.size()); i++) {
                CategoryTrend ct = categoryTrends.get(i);
                // These shares are taken against all expense, including bills without a category.
                // generateInsights instead divides by the named-category total, so the two
                // percentages can differ.
                report.append(String.format("%d. %s: ¥%.2f (%.1f%%)\n", 
                    i+1, ct.category, ct.totalAmount, 
                    (ct.totalAmount / totalExpense) * 100));
            }
            report.append("\n");
        }
        
        // 消费洞察
        List<Insight> insights = generateInsights(bills);
        if (!insights.isEmpty()) {
            report.append("## 消费洞察\n");
            // Only each insight's title and description reach the report; its type and suggestion
            // are left out.
            for (Insight insight : insights) {
                report.append(String.format("### %s\n", insight.title));
                report.append(String.format("%s\n\n", insight.description));
            }
        }
        
        return report.toString();
    }
}
