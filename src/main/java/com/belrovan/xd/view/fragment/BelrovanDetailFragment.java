/*
 * Lists the current account book's bills for this month, with income and expense totals. loadBills
 * turns on the refresh spinner and reads the current account's _id from the store by reflection.
 * It then requests bookDetail for the month's time range and parses data.list into bill objects.
 * If there is no id, a bad response, a parse error or a network failure, it substitutes five
 * generated mock bills instead. updateUI hides the spinner, rebuilds the rows and sums the amounts
 * by direction. Loading happens on view creation, on every resume, on pull-to-refresh and through
 * refreshData.
 */
package com.belrovan.xd.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrovan.xd.components.BelrovanDetailItemView;
import com.belrovan.xd.components.BelrovanEmptyRecordView;
import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.model.api.BelrovanBookApi;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.view.activity.BelrovanAddActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 账单列表Fragment
 */
public class BelrovanDetailFragment extends Fragment {

    private static final String TAG = "DetailFragment";

    // UI组件
    private BelrovanNavbar navbar;
    private LinearLayout llBills;
    private TextView tvTotalIncome;
    private TextView tvTotalExpense;
    private View btnAdd;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BelrovanEmptyRecordView emptyView;

    // 数据
    private List<BelrovanDetailItemView.BelrovanBillDetail> billList;
    /**
     * Assigned in onCreate, before onCreateView starts the first load.
     */
    private BelrovanBookApi bookApi;

    public static BelrovanDetailFragment newInstance() {
        return new BelrovanDetailFragment();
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
        View view = inflater.inflate(R.layout.belrovan_fragment_detail, container, false);
        // initViews must come first, because showLoading and updateUI use swipeRefreshLayout,
        // llBills and emptyView.
        initViews(view);
        setupListeners();
        loadBills();
        return view;
    }

    @Override
    public void onResume() {
        // Together with the load in onCreateView, the first display issues two loads.
        super.onResume();
        // Fragment可见时刷新数据
        loadBills();
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // 初始化所有UI组件
        llBills = view.findViewById(R.id.ll_bills);
        tvTotalIncome = view.findViewById(R.id.tv_total_income);
        tvTotalExpense = view.findViewById(R.id.tv_total_expense);
        btnAdd = view.findViewById(R.id.btn_add);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        navbar = view.findViewById(R.id.navbar);

        // 设置导航栏 - 无返回按钮（主页面）
        navbar.setTitle("账单列表");
        navbar.setShowBack(false);
        // 空态视图
        emptyView = view.findViewById(R.id.empty_view);
        BelrovanEmptyRecordView.BelrovanEmptyRecordDetail emptyDetail = new BelrovanEmptyRecordView.BelrovanEmptyRecordDetail();
        emptyDetail.desc = "暂无账单记录";
        emptyDetail.buttonTitle = "去记账";
        emptyView.setEmptyRecordData(emptyDetail);
        emptyView.setOnAddClickListener(() -> {
            Intent intent = new Intent(requireContext(), BelrovanAddActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 添加按钮点击 - 跳转到记账页面
        btnAdd.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), BelrovanAddActivity.class);
            startActivity(intent);
        });

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture has already set the layout refreshing, so showLoading's
                // isRefreshing check skips setting it again.
                Log.d(TAG, "触发下拉刷新");
                loadBills();
            }
        });
    }


    /**
     * 加载账单数据
     * 使用后台API调用
     */
    private void loadBills() {
        // 显示加载状态
        showLoading();

        // 获取当前账本ID，如果没有则使用模拟数据
        String currentAccountId = getCurrentAccountId();
        // Null means there is no current account or no readable public _id field. The mock
        // fallback then runs at once, without any request.
        if (currentAccountId == null) {
            Log.w(TAG, "未获取到账本ID，使用模拟数据");
            loadMockData();
            return;
        }

        // 获取当月时间范围
        long startTime = getMonthStart();
        long endTime = getMonthEnd();

        Log.d(TAG, "正在加载账单数据，账本ID: " + currentAccountId);

        // 调用API
        retrofit2.Call<Object> call = bookApi.bookDetail(
            currentAccountId,
            startTime,
            endTime,
            0,
            1
        );

        call.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {
                Log.d(TAG, "API响应: " + response.code());
                // 页面已离开时不再更新界面
                if (!isAdded()) {
                    return;
                }
                
                // While the fragment is added, every outcome ends in updateUI, either directly or
                // through loadMockData: a bad status, a null body, a parse error or a network
                // failure. This is what clears the refresh indicator set by showLoading.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        billList = parseBillList(response.body());
                        Log.d(TAG, "成功加载 " + billList.size() + " 条账单数据");
                        updateUI();
                    } catch (Exception e) {
                        Log.e(TAG, "解析账单数据失败", e);
                        // The toast shows the exception message, for example a JSONException
                        // naming a missing key.
                        Toast.makeText(getContext(), "解析数据失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        // 失败时使用模拟数据
                        loadMockData();
                    }
                } else {
                    Log.w(TAG, "API请求失败: " + response.code());
                    Toast.makeText(getContext(), "加载数据失败，使用模拟数据", Toast.LENGTH_SHORT).show();
                    // 失败时使用模拟数据
                    loadMockData();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Object> call, Throwable t) {
                Log.e(TAG, "API请求失败", t);
                // Logging happens before the isAdded check, so failures are recorded even after
                // the fragment has left.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), "网络请求失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                // 网络失败时使用模拟数据
                loadMockData();
            }
        });
    }

    /**
     * 获取当前账本ID
     */
    private String getCurrentAccountId() {
        // The outer catch covers failures while reaching the store or its current account. The
        // inner catch covers a missing field or a value that is not a String.
        try {
            // 从Store中获取当前账本
            Object currentAccount = com.belrovan.xd.store.BelrovanStore.getInstance().getCurrentAccount().getValue();
            if (currentAccount != null) {
                // 通过反射读取账本对象的 _id 字段
                Class<?> accountClass = currentAccount.getClass();
                try {
                    // getField only finds public fields, including inherited ones. A private _id
                    // throws and leads to a null result.
                    java.lang.reflect.Field idField = accountClass.getField("_id");
                    return (String) idField.get(currentAccount);
                } catch (Exception e) {
                    Log.w(TAG, "无法获取账本ID", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取当前账本失败", e);
        }
        return null;
    }

    /**
     * 获取当月开始时间戳
     */
    private long getMonthStart() {
        // Calendar.getInstance starts from the current time, so only the day and the time of day
        // are moved back to the month's first instant.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取当月结束时间戳
     */
    private long getMonthEnd() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // getActualMaximum follows the calendar's own month, giving 28 to 31; for example, 29 for
        // February in a leap year.
        calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
        calendar.set(java.util.Calendar.MINUTE, 59);
        calendar.set(java.util.Calendar.SECOND, 59);
        calendar.set(java.util.Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 解析账单列表
     */
    private List<BelrovanDetailItemView.BelrovanBillDetail> parseBillList(Object response) throws org.json.JSONException {
        // 将响应转换为JSONObject（响应体是 Gson 解析出的 Map，须用 Gson 序列化回 JSON）
        org.json.JSONObject jsonResponse = new org.json.JSONObject(new Gson().toJson(response));
        Log.d(TAG, "API响应数据: " + jsonResponse.toString());

        // data.list 中每一项即一行账单；缺少 data 时抛出异常，由调用方回退到模拟数据
        org.json.JSONArray list = jsonResponse.getJSONObject("data").getJSONArray("list");
        // The list is serialised again and read with a TypeToken, which keeps the generic element
        // type. A missing list key also throws JSONException.
        return new Gson().fromJson(list.toString(),
                new TypeToken<List<BelrovanDetailItemView.BelrovanBillDetail>>(){}.getType());
    }

    /**
     * 加载模拟数据（用于开发和测试）
     */
    private void loadMockData() {
        billList = getMockBillList();
        updateUI();
    }

    /**
     * 获取模拟账单列表
     */
    private List<BelrovanDetailItemView.BelrovanBillDetail> getMockBillList() {
        List<BelrovanDetailItemView.BelrovanBillDetail> bills = new ArrayList<>();

        // Builds five bills, one day apart going back from now. Even indexes are expenses (-1) and
        // odd ones are income (1), giving three expenses and two incomes. Amounts are random
        // between 100 and 1100, so the totals change on every fallback.
        for (int i = 0; i < 5; i++) {
            BelrovanDetailItemView.BelrovanBillDetail bill = new BelrovanDetailItemView.BelrovanBillDetail();
            bill._id = "mock_" + i;
            bill.time = System.currentTimeMillis() - (i * 24 * 60 * 60 * 1000L);
            bill.remark = "模拟账单 " + (i + 1);
            bill.direction = (i % 2 == 0) ? -1 : 1; // 轮流为支出和收入
            bill.amountStr = String.format(Locale.US, "%.2f", 100 + Math.random() * 1000); // 随机金额
            bill.categoryInfo = new BelrovanDetailItemView.BelrovanBillDetail.BelrovanCategoryInfo();
            bill.categoryInfo.name = bill.direction == -1 ? "支出分类" + (i + 1) : "收入分类" + (i + 1);

            bills.add(bill);
        }

        return bills;
    }

    /**
     * 显示加载状态
     */
    private void showLoading() {
        // Only switches the spinner on when it is off, so a pull in progress is left as it is.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        Log.d(TAG, "显示加载状态");
    }

    /**
     * 隐藏加载状态
     */
    private void hideLoading() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        Log.d(TAG, "隐藏加载状态");
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Every load path ends here, so the spinner is cleared for each outcome while the fragment
        // is added.
        hideLoading();

        if (billList == null || billList.isEmpty()) {
            // 显示空状态视图
            llBills.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // 显示账单列表
            llBills.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            
            // Clearing first keeps repeated loads from stacking duplicate rows.
            llBills.removeAllViews();

            // 添加账单项
            for (BelrovanDetailItemView.BelrovanBillDetail bill : billList) {
                BelrovanDetailItemView itemView = new BelrovanDetailItemView(requireContext());
                itemView.setBillData(bill);
                llBills.addView(itemView);
            }

            // 更新统计
            long totalIncome = 0;
            long totalExpense = 0;
            for (BelrovanDetailItemView.BelrovanBillDetail bill : billList) {
                // 使用 amountStr 比较金额，转换为整数分
                long amount = parseAmount(bill.amountStr);
                // Only direction 1 counts as income; any other value, including -1 or 0, counts as
                // expense. Example: an income "200.00" and an expense "50.5" show "收入: ¥200.0" and
                // "支出: ¥50.5".
                if (bill.direction == 1) {
                    totalIncome += amount;
                } else {
                    totalExpense += amount;
                }
            }

            tvTotalIncome.setText("收入: ¥" + (totalIncome / 100.0));
            tvTotalExpense.setText("支出: ¥" + (totalExpense / 100.0));
        }
    }

    /**
     * 添加账单
     */
    private void addBill(BelrovanDetailItemView.BelrovanBillDetail bill) {
        // Prepends locally and redraws; no request is made, and the next load replaces the list.
        if (billList == null) {
            billList = new ArrayList<>();
        }
        billList.add(0, bill);
        updateUI();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        loadBills();
    }

    /**
     * 解析金额字符串为分（整数）
     */
    private long parseAmount(String amountStr) {
        // Uses the same rules as the asset screen: strips ¥, $, commas and whitespace, then rounds
        // ×100 to cents. For example, "$ 12.3" gives 1230; unparseable text gives 0.
        if (amountStr == null || amountStr.isEmpty()) {
            return 0;
        }
        try {
            // 移除可能的货币符号和空格
            String cleanStr = amountStr.replaceAll("[¥$,\\s]", "");
            return Math.round(Double.parseDouble(cleanStr) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
