/*
 * Models a spending budget in long amounts, either monthly or tied to a category, with a derived
 * remaining amount, used percentage and three-level status. The argument-taking constructors and
 * both factory methods run updateUsage(0), so those derived fields start consistent with the
 * total. updateUsage then calls updateStatus and stamps updatedAt. The day-based helpers read the
 * device calendar for today's day, while getTotalDaysInMonth uses the budget's own year and month.
 * Most setters stamp updatedAt, but only setTotalAmount recomputes all three derived fields.
 */
package com.belrovan.xd.model.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 预算实体类
 * 用于管理预算信息
 */
public class BelrovanBudget {

    // 预算基本信息
    private String id;                    // 预算ID
    private String name;                  // 预算名称
    private BudgetType type;              // 预算类型
    private BudgetStatus status;          // 预算状态

    // 预算金额信息
    private long totalAmount;             // 总预算金额
    /**
     * updateUsage keeps these three fields in step, and so does setTotalAmount through it; the
     * other single setters below do not.
     */
    private long usedAmount;              // 已使用金额
    private long remainingAmount;         // 剩余金额
    private int usedPercentage;           // 使用百分比

    // 时间信息
    private int year;                     // 预算年份
    private int month;                    // 预算月份
    private long createdAt;               // 创建时间
    private long updatedAt;               // 更新时间

    // 分类信息
    private String categoryId;            // 分类ID
    private String categoryName;          // 分类名称

    // 其他信息
    private List<String> tags;            // 标签列表
    private String remark;                // 备注

    // 预算类型枚举
    public enum BudgetType {
        MONTHLY,    // 月度预算
        CATEGORY    // 分类预算
    }

    // 预算状态枚举
    public enum BudgetStatus {
        NORMAL,     // 正常
        WARNING,    // 预算紧张
        EXCEEDED    // 超支
    }

    /**
     * 无参构造函数
     */
    public BelrovanBudget() {
        // Each new instance gets a fresh random UUID and both timestamps set at creation. tags
        // starts as an empty mutable list rather than null.
        this.id = UUID.randomUUID().toString();
        this.createdAt = System.currentTimeMillis();
        this.updatedAt = System.currentTimeMillis();
        this.tags = new ArrayList<>();
        this.status = BudgetStatus.NORMAL;
    }

    /**
     * 构造函数 - 创建预算
     */
    public BelrovanBudget(String name, BudgetType type, long totalAmount, int year, int month) {
        // this() runs first so the id, timestamps, empty tags and NORMAL status are in place
        // before the amounts are assigned and usage is derived.
        this();
        this.name = name;
        this.type = type;
        this.totalAmount = totalAmount;
        this.year = year;
        this.month = month;

        // 更新剩余金额、使用百分比和状态
        updateUsage(0);
    }

    /**
     * 构造函数 - 创建分类预算
     */
    public BelrovanBudget(String name, BudgetType type, long totalAmount, int year, int month,
                       String categoryId, String categoryName) {
        // Chains to the five-argument constructor, so usage is already derived when the category
        // fields are set. Budgets built any other way keep both category fields null.
        this(name, type, totalAmount, year, month);
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /**
     * 创建月度预算
     */
    public static BelrovanBudget createMonthlyBudget(String name, long totalAmount, int year, int month) {
        return new BelrovanBudget(name, BudgetType.MONTHLY, totalAmount, year, month);
    }

    /**
     * 创建分类预算
     */
    public static BelrovanBudget createCategoryBudget(String name, long totalAmount, int year, int month,
                                                   String categoryId, String categoryName) {
        return new BelrovanBudget(name, BudgetType.CATEGORY, totalAmount, year, month, categoryId, categoryName);
    }

    /**
     * 更新预算使用情况
     */
    public void updateUsage(long usedAmount) {
        // Example: total 1000 and used 850 give remaining 150, percentage 85 and WARNING. Used
        // 1200 gives remaining 0, clamped by Math.max, and percentage 120.
        this.usedAmount = usedAmount;
        this.remainingAmount = Math.max(0, totalAmount - usedAmount);
        // The division runs in double and the int cast truncates it, so 333 of 1000 gives 33. With
        // totalAmount 0, a used amount of 0 yields NaN, which casts to 0. Any positive amount
        // yields Infinity, which casts to Integer.MAX_VALUE.
        this.usedPercentage = (int) ((double) this.usedAmount / this.totalAmount * 100);
        // Status is recomputed from the amounts just set, so after this call it matches them.
        updateStatus();
        this.updatedAt = System.currentTimeMillis();
    }

    /**
     * 更新预算状态
     */
    public void updateStatus() {
        // This test comes first because EXCEEDED must win over WARNING: with total 1000, a used
        // amount of 1000 passes both tests. A total of 0 makes any non-negative usage EXCEEDED.
        if (usedAmount >= totalAmount) {
            this.status = BudgetStatus.EXCEEDED;
        } else if (usedAmount >= totalAmount * 0.8) { // 80%警告线
            this.status = BudgetStatus.WARNING;
        } else {
            this.status = BudgetStatus.NORMAL;
        }
    }

    /**
     * 检查是否超支
     */
    public boolean isExceeded() {
        // Recomputed from the amounts rather than read from status, so it can disagree with a
        // value written through setStatus.
        return usedAmount >= totalAmount;
    }

    /**
     * 检查是否预算紧张
     */
    public boolean isWarning() {
        // Uses the same 80% line as updateStatus but excludes the exceeded range, so isWarning and
        // isExceeded are never both true.
        return usedAmount >= totalAmount * 0.8 && usedAmount < totalAmount;
    }

    /**
     * 获取剩余天数（本月剩余天数）
     */
    public int getRemainingDays() {
        // Reads the device's current month, not this budget's year and month. Today counts as
        // remaining, so day 10 of a 30-day month gives 21.
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return Math.max(0, lastDay - currentDay + 1);
    }

    /**
     * 获取每日建议预算
     */
    public long getDailyRemainingAmount() {
        // Uses the stored remainingAmount, which setUsedAmount leaves unchanged. Integer division
        // drops the fraction: 2100 over 21 days gives 100, and 2110 also gives 100.
        int remainingDays = getRemainingDays();
        if (remainingDays <= 0) {
            return 0;
        }
        return remainingAmount / remainingDays;
    }

    /**
     * 获取预算预测剩余（基于当前使用速度）
     */
    public long getPredictedRemaining() {
        // Projects usage linearly. Used 1000 on day 10 of a 30-day budget month gives 100 × 30 =
        // 3000, so a 5000 total predicts 2000 left. The per-day division is integer and runs
        // before the multiply, so used 95 on day 10 projects 9 × 30 = 270. getUsedDays is at least
        // 1, so this division is never by zero.
        long predictedUsed = usedAmount / getUsedDays() * getTotalDaysInMonth();

        return Math.max(0, totalAmount - predictedUsed);
    }

    /**
     * 获取已使用天数
     */
    public int getUsedDays() {
        // Today's day of month, counting today as used: day 1 returns 1.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取本月总天数
     */
    public int getTotalDaysInMonth() {
        Calendar calendar = Calendar.getInstance();
        // month is 1-based while Calendar months are 0-based, so month 2 becomes index 1,
        // February. Setting day 1 stops a lenient Calendar from rolling a late day of the month,
        // say February 30, into March before the maximum is read.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ==================== Getter 和 Setter 方法 ====================

    public String getId() {
        return id;
    }

    /**
     * Unlike most setters here, this does not stamp updatedAt.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.updatedAt = System.currentTimeMillis();
    }

    public BudgetType getType() {
        return type;
    }

    public void setType(BudgetType type) {
        this.type = type;
        this.updatedAt = System.currentTimeMillis();
    }

    public BudgetStatus getStatus() {
        return status;
    }

    /**
     * Sets status directly. The next updateUsage, setTotalAmount or setUsedAmount recomputes it
     * from the amounts.
     */
    public void setStatus(BudgetStatus status) {
        this.status = status;
        this.updatedAt = System.currentTimeMillis();
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
        // Remaining amount, percentage and status follow the new total at once.
        updateUsage(usedAmount);
    }

    public long getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(long usedAmount) {
        // Only status follows this change.
        this.usedAmount = usedAmount;
        updateStatus();
        this.updatedAt = System.currentTimeMillis();
    }

    public long getRemainingAmount() {
        return remainingAmount;
    }

    /**
     * Overwrites a derived value without touching usedAmount or usedPercentage. The next
     * updateUsage replaces it.
     */
    public void setRemainingAmount(long remainingAmount) {
        this.remainingAmount = remainingAmount;
        this.updatedAt = System.currentTimeMillis();
    }

    public int getUsedPercentage() {
        return usedPercentage;
    }

    /**
     * Also a derived value, which updateUsage recomputes.
     */
    public void setUsedPercentage(int usedPercentage) {
        this.usedPercentage = usedPercentage;
        this.updatedAt = System.currentTimeMillis();
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        this.updatedAt = System.currentTimeMillis();
    }

    public int getMonth() {
        return month;
    }

    /**
     * month is expected 1-based, because getTotalDaysInMonth subtracts one before handing it to
     * Calendar.
     */
    public void setMonth(int month) {
        this.month = month;
        this.updatedAt = System.currentTimeMillis();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        this.updatedAt = System.currentTimeMillis();
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        this.updatedAt = System.currentTimeMillis();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Neither this nor setUpdatedAt stamps updatedAt, so both timestamps keep exactly the values
     * passed.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this budget without
     * stamping updatedAt.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        this.updatedAt = System.currentTimeMillis();
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
        this.updatedAt = System.currentTimeMillis();
    }

    /**
     * 转换为字符串表示
     */
    @Override
    public String toString() {
        // Leaves out remainingAmount, categoryId, tags, remark and both timestamps.
        return "BelrovanBudget{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", totalAmount=" + totalAmount +
                ", usedAmount=" + usedAmount +
                ", usedPercentage=" + usedPercentage +
                ", year=" + year +
                ", month=" + month +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }
}
