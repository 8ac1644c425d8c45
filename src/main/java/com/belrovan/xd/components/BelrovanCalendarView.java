/*
 * Displays a month as a 7-column, 42-cell grid under a header showing the month, the year and the
 * monthly expense, income and balance. At construction it builds three pages, for the current
 * month and the next two, then shows the first and fills the header. setCalendarData can later
 * replace the pages and pick which one is shown. CalendarAdapter binds the shown page's day list:
 * it styles outside-month cells, today and selected days, shows per-day income and expense, and
 * reports cell clicks through OnDayClickListener. setMonthStatistics writes totals into the page
 * currently shown and redraws the header from it.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 日历视图组件
 *
 * Month grid with a header for month, year and monthly totals. currentIndex selects the shown
 * page in calendarPages and must stay within it, since updateHeader reads
 * calendarPages.get(currentIndex).
 */
public class BelrovanCalendarView extends LinearLayout {

    private TextView tvMonth;
    private TextView tvYear;
    private ImageView ivArrow;
    private RecyclerView rvCalendar;
    
    // 统计信息显示
    private TextView tvMonthExpense;
    private TextView tvMonthIncome;
    private TextView tvMonthBalance;
    
    private List<CalendarPage> calendarPages;
    /**
     * Index into calendarPages of the page whose days and totals are shown; updateHeader and
     * setMonthStatistics both read the page at this index.
     */
    private int currentIndex = 0;
    private CalendarAdapter calendarAdapter;
    private boolean isVIP = true;

    /**
     * Every constructor runs init, so the adapter and the default pages exist before any public
     * setter is called.
     */
    public BelrovanCalendarView(Context context) {
        super(context);
        init(context);
    }

    public BelrovanCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        // 设置布局方向
        setOrientation(VERTICAL);
        
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.belrovan_component_calendar_view, this, true);
        
        // 初始化视图
        tvMonth = findViewById(R.id.tv_month);
        tvYear = findViewById(R.id.tv_year);
        ivArrow = findViewById(R.id.iv_arrow);
        rvCalendar = findViewById(R.id.rv_calendar);
        
        // 初始化统计信息视图
        tvMonthExpense = findViewById(R.id.tv_month_expense);
        tvMonthIncome = findViewById(R.id.tv_month_income);
        tvMonthBalance = findViewById(R.id.tv_month_balance);
        
        // 设置RecyclerView
        rvCalendar.setLayoutManager(new GridLayoutManager(context, 7));
        // The adapter is created before initData, which hands it the first page's days.
        calendarAdapter = new CalendarAdapter();
        rvCalendar.setAdapter(calendarAdapter);
        
        // 初始化数据
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        calendarPages = new ArrayList<>();
        
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; months stay in 1..12 throughout this
        // class.
        int month = calendar.get(Calendar.MONTH) + 1;
        
        // 创建三页日历数据（当前月及之后两个月）
        for (int i = 0; i < 3; i++) {
            CalendarPage page = new CalendarPage();
            page.year = year;
            page.month = month + i;
            
            // Months past 12 roll into the next year, e.g. starting in November gives pages 11/Y,
            // 12/Y and 1/Y+1.
            if (page.month > 12) {
                page.month -= 12;
                page.year++;
            }
            
            // 生成日历日期列表
            page.dayList = generateDayList(page.year, page.month);
            
            calendarPages.add(page);
        }
        
        // 设置当前页数据
        calendarAdapter.setDayList(calendarPages.get(0).dayList);
        // currentIndex is still 0 here, so the header describes the same page the adapter now
        // shows.
        updateHeader();
    }

    /**
     * 生成日历日期列表
     */
    private List<CalendarDay> generateDayList(int year, int month) {
        List<CalendarDay> dayList = new ArrayList<>();
        
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        
        // 获取月份第一天是星期几（1-7，1表示周日）
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        
        // 获取当前月份的天数
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        // 上月的天数
        int daysInPreviousMonth = 0;
        // month - 2 is the previous month in zero-based form; for January it is -1, which the
        // lenient Calendar treats as December of the previous year.
        Calendar prevCal = Calendar.getInstance();
        prevCal.set(Calendar.YEAR, year);
        prevCal.set(Calendar.MONTH, month - 2);
        prevCal.set(Calendar.DAY_OF_MONTH, 1);
        daysInPreviousMonth = prevCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        // 添加上月的天数
        for (int i = 0; i < firstDayOfWeek - 1; i++) {
            CalendarDay day = new CalendarDay();
            day.year = year;
            day.month = month - 1;
            // Leading days of January belong to December of the previous year.
            if (day.month < 1) {
                day.month = 12;
                day.year--;
            }
            // Fills the last days of the previous month in ascending order. With a Wednesday start
            // (4) and a 30-day previous month, i = 0, 1, 2 give 28, 29, 30.
            day.day = daysInPreviousMonth - (firstDayOfWeek - 2 - i);
            day.isCurrentMonth = false;
            dayList.add(day);
        }
        
        // 添加当前月的天数
        for (int i = 1; i <= daysInMonth; i++) {
            CalendarDay day = new CalendarDay();
            day.year = year;
            day.month = month;
            day.day = i;
            day.isCurrentMonth = true;
            // Only current-month cells can be marked as today.
            day.isToday = isToday(year, month, i);
            dayList.add(day);
        }
        
        // 补齐6行（42天）
        int remainingDays = 42 - dayList.size();
        // Trailing cells restart at 1 in the next month so the grid always holds 42 cells. At most
        // 6 + 31 = 37 cells come before them, so at least 5 are added, e.g. a 31-day month that
        // starts on a Saturday.
        for (int i = 1; i <= remainingDays; i++) {
            CalendarDay day = new CalendarDay();
            day.year = year;
            day.month = month + 1;
            // Trailing days after December belong to January of the next year.
            if (day.month > 12) {
                day.month = 1;
                day.year++;
            }
            day.day = i;
            day.isCurrentMonth = false;
            dayList.add(day);
        }
        
        return dayList;
    }

    /**
     * 判断是否为今天
     */
    private boolean isToday(int year, int month, int day) {
        // Compares against the current clock on each call, with the month shifted to 1..12 like
        // the arguments.
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == year &&
               today.get(Calendar.MONTH) + 1 == month &&
               today.get(Calendar.DAY_OF_MONTH) == day;
    }

    /**
     * 更新头部信息
     */
    private void updateHeader() {
        // With no pages the header is left as it is; otherwise currentIndex must be a valid index.
        if (calendarPages == null || calendarPages.isEmpty()) return;
        
        CalendarPage currentPage = calendarPages.get(currentIndex);
        
        // 更新月份和年份显示
        tvMonth.setText(String.valueOf(currentPage.month));
        tvYear.setText(currentPage.year + "年");
        
        // 更新统计信息显示
        tvMonthExpense.setText("¥" + currentPage.expenseTotalStr);
        tvMonthIncome.setText("¥" + currentPage.incomeTotalStr);
        
        String balanceText;
        // Zero and above get "+¥"; below zero gets "-¥" with balanceTotalStr's own minus dropped,
        // so the balance shows one sign.
        if (currentPage.balanceTotal >= 0) {
            balanceText = "+¥" + currentPage.balanceTotalStr;
        } else {
            balanceText = "-¥" + currentPage.balanceTotalStr.replace("-", "");
        }
        tvMonthBalance.setText(balanceText);
    }

    /**
     * 设置日历数据
     */
    public void setCalendarData(List<CalendarPage> calendarData, int defaultIndex) {
        // The caller's list is kept as given, not copied, so page changes made later, including by
        // setMonthStatistics, are shared with the caller.
        this.calendarPages = calendarData;
        this.currentIndex = defaultIndex;
        
        // defaultIndex must lie within calendarData. A null or empty list leaves the adapter's
        // previous days in place, and updateHeader then returns early.
        if (calendarAdapter != null && calendarData != null && !calendarData.isEmpty()) {
            calendarAdapter.setDayList(calendarData.get(defaultIndex).dayList);
        }
        
        updateHeader();
    }

    /**
     * 设置月份统计数据
     */
    public void setMonthStatistics(String expenseTotalStr, String incomeTotalStr, String balanceTotalStr) {
        // Totals are stored on the current page, so they stay with that page if another page is
        // shown later.
        if (calendarPages == null || calendarPages.isEmpty()) return;
        
        CalendarPage currentPage = calendarPages.get(currentIndex);
        
        currentPage.expenseTotalStr = expenseTotalStr;
        currentPage.incomeTotalStr = incomeTotalStr;
        currentPage.balanceTotalStr = balanceTotalStr;
        
        // 计算月结余数值（去掉金额符号）
        String balanceValue = balanceTotalStr.replace("¥", "");
        // balanceTotalStr must be non-null and parse as a number once any ¥ is removed. The parsed
        // value picks the sign in updateHeader, e.g. "-12.50" parses to -12.5 and is shown as
        // "-¥12.50".
        currentPage.balanceTotal = Double.parseDouble(balanceValue);
        
        updateHeader();
    }

    /**
     * 设置日期点击监听器
     */
    public void setOnDayClickListener(OnDayClickListener listener) {
        // init always creates the adapter, so the listener is stored and applies to the cells of
        // whichever page is shown.
        if (calendarAdapter != null) {
            calendarAdapter.setOnDayClickListener(listener);
        }
    }

    /**
     * 日历适配器
     */
    private class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {
        /**
         * The shown page's own dayList, held by reference.
         */
        private List<CalendarDay> dayList;
        private OnDayClickListener onDayClickListener;

        public void setDayList(List<CalendarDay> dayList) {
            this.dayList = dayList;
            // The whole grid is rebound because the new list can differ in every cell.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.belrovan_item_calendar_day, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(dayList.get(position));
        }

        @Override
        public int getItemCount() {
            // Before any page is set, the grid is empty instead of reading a null list.
            return dayList != null ? dayList.size() : 0;
        }

        public void setOnDayClickListener(OnDayClickListener listener) {
            this.onDayClickListener = listener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvDay;
            private TextView tvIncome;
            private TextView tvExpense;
            private LinearLayout llDay;

            public ViewHolder(View itemView) {
                super(itemView);
                tvDay = itemView.findViewById(R.id.tv_day);
                tvIncome = itemView.findViewById(R.id.tv_income);
                tvExpense = itemView.findViewById(R.id.tv_expense);
                llDay = itemView.findViewById(R.id.ll_day);
                
                llDay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved at click time and checked against the current
                        // list, because a click can arrive after the list was replaced or while
                        // the holder has no position (-1).
                        int position = getAdapterPosition();
                        if (position >= 0 && position < dayList.size()) {
                            CalendarDay day = dayList.get(position);
                            if (onDayClickListener != null) {
                                onDayClickListener.onDayClick(day);
                            }
                        }
                    }
                });
            }

            /**
             * Style precedence is outside-month, then today, then selected, so a selected cell
             * that is also today keeps the today style.
             */
            public void bind(CalendarDay day) {
                // 设置日期样式
                if (!day.isCurrentMonth) {
                    // 非当月日期
                    llDay.setBackgroundColor(Color.TRANSPARENT);
                    tvDay.setTextColor(0xFF808080); // #808080
                    tvIncome.setVisibility(GONE);
                    tvExpense.setVisibility(GONE);
                } else if (day.isToday) {
                    // 今天
                    llDay.setBackgroundResource(R.drawable.belrovan_bg_calendar_today);
                    tvDay.setTextColor(0xFF5552FF); // #5552FF
                } else if (day.isSelected) {
                    // 选中日期
                    llDay.setBackgroundResource(R.drawable.belrovan_bg_calendar_selected);
                    tvDay.setTextColor(0xFF6C68FF); // #6C68FF
                } else {
                    // 普通日期
                    llDay.setBackgroundColor(0xFFF1F1F6); // #F1F1F6
                    tvDay.setTextColor(0xFF111111); // #111111
                }
                
                // 设置日期文字
                if (day.day == 1 && day.isCurrentMonth) {
                    // 月初显示月份
                    String[] months = {"1月", "2月", "3月", "4月", "5月", "6月",
                                       "7月", "8月", "9月", "10月", "11月", "12月"};
                    // The first day of the shown month shows its month name instead of the number,
                    // ahead of "今", so a today that falls on the 1st of March reads "3月".
                    tvDay.setText(months[day.month - 1]);
                } else if (day.isToday) {
                    // 今天显示"今"
                    tvDay.setText("今");
                } else {
                    tvDay.setText(String.valueOf(day.day));
                }
                
                // 设置收入金额
                if (day.incomeStr != null && !day.incomeStr.isEmpty()) {
                    // The income and expense lines appear only when their strings are non-empty,
                    // with + and - put in front of the text as given.
                    tvIncome.setText("+" + day.incomeStr);
                    tvIncome.setVisibility(VISIBLE);
                    tvIncome.setTextColor(0xFFFFE6B5); // #FFE6B5
                } else {
                    tvIncome.setVisibility(GONE);
                }
                
                // 设置支出金额
                if (day.expenseStr != null && !day.expenseStr.isEmpty()) {
                    tvExpense.setText("-" + day.expenseStr);
                    tvExpense.setVisibility(VISIBLE);
                    tvExpense.setTextColor(0xFFFFE6B5); // #FFE6B5
                } else {
                    tvExpense.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 日期点击监听接口
     */
    public interface OnDayClickListener {
        void onDayClick(CalendarDay day);
    }

    /**
     * 日历数据类
     */
    public static class CalendarPage {
        public int year;
        public int month;
        public List<CalendarDay> dayList;
        /**
         * Totals default to "0.00", so before setMonthStatistics the header reads ¥0.00 for
         * expense and income and +¥0.00 for the balance.
         */
        public String expenseTotalStr = "0.00";
        public String incomeTotalStr = "0.00";
        public String balanceTotalStr = "0.00";
        /**
         * Decides only the sign shown for the balance; setMonthStatistics sets it.
         */
        public double balanceTotal = 0.00;
    }

    /**
     * 日历日期数据类
     */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;
        /**
         * False for the leading and trailing cells that belong to the neighbouring months.
         */
        public boolean isCurrentMonth = true;
        public boolean isToday = false;
        /**
         * Callers set this to get the selected style in bind.
         */
        public boolean isSelected = false;
        public String incomeStr;
        public String expenseStr;
    }
}
