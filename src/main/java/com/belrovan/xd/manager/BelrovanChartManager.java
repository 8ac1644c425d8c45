/*
 * Builds lists of BelrovanChartData for pie, bar, line and comparison charts. Each entry holds a
 * label, a value, a color and sometimes a formatted description. Every generator takes its values
 * from constant arrays declared inside the method and returns a new list on each call. One lazily
 * created instance is shared through getInstance, and the static color helpers work without it.
 * generateExpenseRatioData reuses generateCategoryExpensePieData and rewrites each slice's
 * percentage text.
 */
package com.belrovan.xd.manager;

import android.content.Context;
import android.graphics.Color;

import com.belrovan.xd.model.entity.BelrovanChartData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 图表管理器
 * 为记账应用提供各种类型的图表数据生成功能
 * 包括饼图、柱状图、折线图等数据处理
 */
public class BelrovanChartManager {
	
	private static final String TAG = "ChartManager";
	
	private Context mContext;
	private BelrovanCategoryManager mCategoryManager;
	private BelrovanBudgetManager mBudgetManager;
	private static BelrovanChartManager mInstance;
	
	// 默认颜色数组
	private static final int[] DEFAULT_COLORS = {
		Color.parseColor("#FF6B6B"), // 红色
		Color.parseColor("#4ECDC4"), // 青色
		Color.parseColor("#45B7D1"), // 蓝色
		Color.parseColor("#96CEB4"), // 绿色
		Color.parseColor("#FECA57"), // 黄色
		Color.parseColor("#FF9FF3"), // 粉色
		Color.parseColor("#54A0FF"), // 浅蓝色
		Color.parseColor("#5F27CD"), // 紫色
		Color.parseColor("#00D2D3"), // 浅青色
		Color.parseColor("#FF9F43")  // 橙色
	};
	
	private BelrovanChartManager(Context context) {
		// Keeps the application context rather than the one passed in, so the shared instance does
		// not hold on to an Activity.
		this.mContext = context.getApplicationContext();
		this.mCategoryManager = BelrovanCategoryManager.getInstance(mContext);
		this.mBudgetManager = BelrovanBudgetManager.getInstance(mContext);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the context argument
	 * matters only on the first call, and later calls return the existing instance.
	 */
	public static synchronized BelrovanChartManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BelrovanChartManager(context);
		}
		return mInstance;
	}
	
	/**
	 * 生成分类支出饼图数据
	 */
	public List<BelrovanChartData> generateCategoryExpensePieData(int year, int month) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		// 模拟分类支出数据
		float[] expenses = {1280.5f, 380.2f, 920.8f, 560.3f, 180.0f, 720.5f, 450.0f, 320.0f};
		String[] categoryNames = {"餐饮", "交通", "购物", "娱乐", "医疗", "生活", "教育", "旅游"};
		
		float total = 0;
		for (float expense : expenses) {
			total += expense;
		}
		
		// The loop stops at the shorter of the value and name arrays, and the inner check drops
		// any index that has no palette color, so eight categories and ten colors give eight
		// entries. Each percentage is the slice's share of the sum of all values: 1280.5 out of a
		// total of 4812.3 gives 26.6%.
		for (int i = 0; i < expenses.length && i < categoryNames.length; i++) {
			if (i < DEFAULT_COLORS.length) {
				float percentage = (expenses[i] / total) * 100;
				String description = String.format("%.1f%%", percentage);
				
				BelrovanChartData data = new BelrovanChartData(
					categoryNames[i], 
					expenses[i], 
					DEFAULT_COLORS[i],
					description
				);
				chartData.add(data);
			}
		}
		
		return chartData;
	}
	
	/**
	 * 生成月度支出趋势折线图数据
	 */
	public List<BelrovanChartData> generateMonthlyExpenseTrendData(int year) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		// The pattern renders the two-digit month followed by the literal suffix, so month 3
		// becomes 03月.
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM月");
		Calendar calendar = Calendar.getInstance();
		// 固定为每月1日，避免月底日期溢出到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		// 模拟一年12个月的支出数据
		float[] monthlyExpenses = {3200.0f, 2800.0f, 2900.0f, 3100.0f, 2950.0f, 3050.0f, 
								  2850.0f, 3300.0f, 3200.0f, 3500.0f, 3800.0f, 4200.0f};
		
		for (int month = 1; month <= 12; month++) {
			// Calendar months are zero-based, hence month - 1; the same index picks the value from
			// the array, so January uses the first entry.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			
			BelrovanChartData data = new BelrovanChartData(
				monthFormat.format(calendar.getTime()),
				monthlyExpenses[month - 1],
				Color.parseColor("#45B7D1")
			);
			
			chartData.add(data);
		}
		
		return chartData;
	}
	
	/**
	 * 生成预算使用率柱状图数据
	 */
	public List<BelrovanChartData> generateBudgetUsageBarData(int year, int month) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		// 模拟预算使用率数据
		float[] usageRates = {85.5f, 92.3f, 78.9f, 105.2f, 45.6f, 88.7f, 67.3f, 120.5f};
		String[] categories = {"餐饮预算", "交通预算", "购物预算", "娱乐预算", "医疗预算", "生活预算", "教育预算", "旅游预算"};
		
		// Colors use strict comparisons. A rate above 100 takes the over-budget color, above 80 up
		// to 100 the warning color, and 80 or less the normal one. So 105.2 is over budget, 92.3
		// warns and exactly 80 stays normal.
		for (int i = 0; i < usageRates.length && i < categories.length && i < DEFAULT_COLORS.length; i++) {
			int color;
			if (usageRates[i] > 100) {
				color = Color.parseColor("#FF6B6B"); // 超支红色
			} else if (usageRates[i] > 80) {
				color = Color.parseColor("#FECA57"); // 警告黄色
			} else {
				color = Color.parseColor("#4ECDC4"); // 正常绿色
			}
			
			BelrovanChartData data = new BelrovanChartData(
				categories[i],
				usageRates[i],
				color,
				String.format("%.1f%%", usageRates[i])
			);
			
			chartData.add(data);
		}
		
		return chartData;
	}
	
	/**
	 * 生成收支对比图数据
	 */
	public List<BelrovanChartData> generateIncomeExpenseComparisonData(int year, int month) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		// 模拟收支数据
		float income = 10000.0f;
		float expense = 6822.8f;
		
		chartData.add(new BelrovanChartData("收入", income, Color.parseColor("#4ECDC4")));
		chartData.add(new BelrovanChartData("支出", expense, Color.parseColor("#FF6B6B")));
		
		return chartData;
	}
	
	/**
	 * 生成每日支出趋势数据
	 */
	public List<BelrovanChartData> generateDailyExpenseTrendData(int year, int month) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		Calendar calendar = Calendar.getInstance();
		// 固定为每月1日，避免月底日期溢出到下个月
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		
		// Read after year and month are set, so it reflects the requested month, for example 29
		// for February in a leap year.
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd日");
		
		// 模拟每日支出数据
		float[] dailyExpenses = {320.5f, 280.3f, 180.6f, 190.4f, 220.8f, 450.6f, 520.3f, 
								380.9f, 195.2f, 175.5f, 210.3f, 205.7f, 480.2f, 510.8f, 
								340.6f, 185.4f, 190.8f, 200.5f, 215.3f, 465.9f, 495.4f, 
								310.2f, 175.8f, 180.3f, 195.6f, 210.9f, 470.5f, 505.7f, 
								295.4f, 185.6f, 170.2f};
		
		for (int day = 1; day <= daysInMonth; day++) {
			calendar.set(Calendar.DAY_OF_MONTH, day);
			
			// Days past the end of the array fall back to a flat 200.
			float expense = (day - 1 < dailyExpenses.length) ? 
						   dailyExpenses[day - 1] : 200.0f;
			
			BelrovanChartData data = new BelrovanChartData(
				dayFormat.format(calendar.getTime()),
				expense,
				Color.parseColor("#45B7D1")
			);
			
			chartData.add(data);
		}
		
		return chartData;
	}
	
	/**
	 * 生成分类预算完成度饼图数据
	 */
	public List<BelrovanChartData> generateCategoryBudgetCompletionData(int year, int month) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		// 模拟预算完成度数据
		float[] completionRates = {88.5f, 76.2f, 102.8f, 45.3f, 93.7f, 65.4f, 110.5f, 58.9f};
		String[] categories = {"餐饮", "交通", "购物", "医疗", "生活", "教育", "娱乐", "旅游"};
		
		// Uses the same thresholds as the budget usage bars; the description rounds to whole
		// percent, so 102.8 shows as 已用 103%.
		for (int i = 0; i < completionRates.length && i < categories.length && i < DEFAULT_COLORS.length; i++) {
			int color;
			if (completionRates[i] > 100) {
				color = Color.parseColor("#FF6B6B"); // 超支
			} else if (completionRates[i] > 80) {
				color = Color.parseColor("#FECA57"); // 警告
			} else {
				color = Color.parseColor("#4ECDC4"); // 正常
			}
			
			BelrovanChartData data = new BelrovanChartData(
				categories[i],
				completionRates[i],
				color,
				"已用 " + String.format("%.0f%%", completionRates[i])
			);
			
			chartData.add(data);
		}
		
		return chartData;
	}
	
	/**
	 * 生成年度收支对比数据
	 */
	public List<BelrovanChartData> generateYearlyComparisonData(int startYear, int endYear) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		// 模拟年度收支数据
		float[] yearlyData = {65000.0f, 72000.0f, 78000.0f, 85000.0f};
		
		// Stops at endYear or when the array runs out, whichever comes first. A ten-year span
		// therefore yields only four points, and an endYear before startYear yields an empty list.
		for (int year = startYear; year <= endYear && (year - startYear) < yearlyData.length; year++) {
			BelrovanChartData data = new BelrovanChartData(
				String.valueOf(year),
				yearlyData[year - startYear],
				Color.parseColor("#45B7D1"),
				String.format("%.0f元", yearlyData[year - startYear])
			);
			
			chartData.add(data);
		}
		
		return chartData;
	}
	
	/**
	 * 生成支出比例环形图数据
	 */
	public List<BelrovanChartData> generateExpenseRatioData(int year, int month) {
		List<BelrovanChartData> chartData = new ArrayList<>();
		
		// 生成基础的饼图数据
		List<BelrovanChartData> pieData = generateCategoryExpensePieData(year, month);
		
		// 计算总支出
		float totalExpense = 0;
		for (BelrovanChartData data : pieData) {
			totalExpense += data.getValue();
		}
		
		// 转换为环形图格式
		Iterator<BelrovanChartData> iterator = pieData.iterator();
		while (iterator.hasNext()) {
			BelrovanChartData data = iterator.next();
			// The total is summed again from the returned entries, so each text is that entry's
			// share of this list's sum.
			float percentage = (data.getValue() / totalExpense) * 100;
			data.setDescription(String.format("%.1f%%", percentage));
		}
		
		return pieData;
	}
	
	/**
	 * 获取默认颜色数组
	 */
	public static int[] getDefaultColors() {
		// Returns a copy so callers cannot change the shared palette.
		return DEFAULT_COLORS.clone();
	}
	
	/**
	 * 随机获取一个默认颜色
	 */
	public static int getRandomColor() {
		// A new Random is created on each call, and each of the ten colors is equally likely.
		Random random = new Random();
		return DEFAULT_COLORS[random.nextInt(DEFAULT_COLORS.length)];
	}
}
