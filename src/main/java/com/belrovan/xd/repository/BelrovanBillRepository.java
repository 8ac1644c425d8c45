/*
 * Keeps bills in local storage through BelrovanBillStorage, mirrors saves and deletes to the
 * server, and computes income, expense and per-tag totals from the local copy. The write methods
 * run on a cached thread pool, write locally first and call back on that pool's thread. Server
 * failures are logged, not reported. The read and statistics methods run synchronously on the
 * caller's thread, and each reads the whole stored list.
 */
package com.belrovan.xd.repository;

import android.content.Context;
import android.util.Log;

import com.belrovan.xd.components.BelrovanTagItemView;
import com.belrovan.xd.model.api.BelrovanApiResponse;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.network.api.BelrovanAccountApi;
import com.belrovan.xd.utils.BelrovanBillStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 账单数据仓库
 * 负责账单的增删改查操作
 */
public class BelrovanBillRepository extends BelrovanBaseRepository {

    private static final String TAG = "BelrovanBillRepository";

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Same interface as in BelrovanAccountRepository, built after the base constructor has
     * initialised the client.
     */
    private BelrovanAccountApi accountApi;

    private BelrovanBillStorage billStorage;

    /**
     * This interface is separate from BelrovanAccountRepository's interface of the same name, and the
     * two are not interchangeable.
     */
    public interface BelrovanOperationCallback {
        void onSuccess(String message);
        void onError(String error);
    }

    public BelrovanBillRepository(Context context) {
        super(context);
        this.accountApi = createApi(BelrovanAccountApi.class);
        this.billStorage = new BelrovanBillStorage(context);
    }

    /**
     * 保存账单
     */
    public void saveBill(BelrovanBill bill, BelrovanOperationCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the local save throws, the server call is skipped and onError runs. After
                    // a local save, onSuccess runs whatever the server answered.
                    billStorage.saveBill(bill);
                    // 同步到服务器，明细页读取的是服务器上的账单
                    sendToServer(accountApi.createBill(bill));
                    callback.onSuccess("账单保存成功");
                } catch (Exception e) {
                    Log.e(TAG, "保存账单异常", e);
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * 更新账单
     */
    public void updateBill(BelrovanBill bill, BelrovanOperationCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only local storage is updated here; no server call is made.
                    billStorage.updateBill(bill);
                    callback.onSuccess("账单更新成功");
                } catch (Exception e) {
                    Log.e(TAG, "更新账单异常", e);
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * 删除账单
     */
    public void deleteBill(BelrovanBill bill, BelrovanOperationCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    billStorage.deleteBill(bill.getId());
                    // The same id is sent to the server after the local delete. A null bill throws
                    // inside the try and reaches onError.
                    sendToServer(accountApi.deleteBill(bill.getId()));
                    callback.onSuccess("账单删除成功");
                } catch (Exception e) {
                    Log.e(TAG, "删除账单异常", e);
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Runs the call on the caller's worker thread. A failure is only logged: the bill stays saved
     * locally.
     */
    private void sendToServer(Call<? extends BelrovanApiResponse<?>> call) {
        try {
            // A non-2xx reply leaves body() null, so HTTP errors and API-level failures both take
            // the warning path with the status code.
            Response<? extends BelrovanApiResponse<?>> response = call.execute();
            if (response.body() == null || !response.body().isSuccess()) {
                Log.w(TAG, "账单同步到服务器失败: " + response.code());
            }
        } catch (Exception e) {
            Log.w(TAG, "账单同步到服务器异常", e);
        }
    }

    /**
     * 获取所有账单
     */
    public List<BelrovanBill> getAllBills() {
        return billStorage.getAllBills();
    }

    /**
     * 根据ID获取账单
     */
    public BelrovanBill getBillById(String billId) {
        return billStorage.getBillById(billId);
    }

    /**
     * 统计指定时间范围内的总收入
     */
    public Long getTotalIncome(String accountId, long startTime, long endTime) {
        try {
            List<BelrovanBill> bills = billStorage.getAllBills();
            // Both time bounds are inclusive. Example: income bills of 500 at time 10 and 300 at
            // time 20, with a range of 10 to 15, give 500. Any exception returns 0, not null.
            long total = 0;
            for (BelrovanBill bill : bills) {
                // 方向 1 表示收入；accountId 为 null 时统计所有账本
                if (bill.getDirection() == 1 && (accountId == null || accountId.equals(bill.getAccountId()))
                        && bill.getTime() >= startTime && bill.getTime() <= endTime) {
                    total += bill.getAmount();
                }
            }
            return total;
        } catch (Exception e) {
            Log.e(TAG, "获取收入总额异常", e);
            return 0L;
        }
    }

    /**
     * 统计指定时间范围内的总支出
     */
    public Long getTotalExpense(String accountId, long startTime, long endTime) {
        try {
            List<BelrovanBill> bills = billStorage.getAllBills();
            long total = 0;
            // Mirrors getTotalIncome with direction -1; bills of any other direction count in
            // neither total.
            for (BelrovanBill bill : bills) {
                // 方向 -1 表示支出；accountId 为 null 时统计所有账本
                if (bill.getDirection() == -1 && (accountId == null || accountId.equals(bill.getAccountId()))
                        && bill.getTime() >= startTime && bill.getTime() <= endTime) {
                    total += bill.getAmount();
                }
            }
            return total;
        } catch (Exception e) {
            Log.e(TAG, "获取支出总额异常", e);
            return 0L;
        }
    }

    /**
     * 统计指定时间范围内各标签的账单
     * One row per tag and direction: amount and count of its bills, and percent of that
     * direction's total (a bill with two tags counts in both rows).
     */
    public List<BelrovanTagItemView.BelrovanTagDetail> getTagStatistics(long startTime, long endTime) {
        // LinkedHashMap keeps rows in the order their tag is first met. The key joins direction
        // and tag: direction 1 with tag food keys as 1food, and -1 with food as -1food, giving
        // separate income and expense rows.
        Map<String, BelrovanTagItemView.BelrovanTagDetail> rows = new LinkedHashMap<>();
        for (BelrovanBill bill : billStorage.getAllBills()) {
            // Bills without tags are skipped here but still count in the totals below, so a
            // direction's percents can add up to less than 100.
            if (bill.getTags() == null || bill.getTime() < startTime || bill.getTime() > endTime) {
                continue;
            }
            for (String tag : bill.getTags()) {
                BelrovanTagItemView.BelrovanTagDetail row = rows.get(bill.getDirection() + tag);
                if (row == null) {
                    row = new BelrovanTagItemView.BelrovanTagDetail();
                    row._id = tag;
                    row.name = tag;
                    row.direction = bill.getDirection();
                    rows.put(bill.getDirection() + tag, row);
                }
                row.amount += bill.getAmount();
                row.count++;
            }
        }
        // The totals pass a null accountId, so the statistics cover every book, as the tag rows
        // above do.
        long income = getTotalIncome(null, startTime, endTime);
        long expense = getTotalExpense(null, startTime, endTime);
        for (BelrovanTagItemView.BelrovanTagDetail row : rows.values()) {
            // Any direction other than 1 is divided by the expense total. Example: an expense
            // total of 400 and a row amount of 100 give round(25.0) = 25. A zero total gives 0
            // instead of dividing by zero.
            long total = row.direction == 1 ? income : expense;
            row.percent = total > 0 ? (int) Math.round(row.amount * 100.0 / total) : 0;
        }
        return new ArrayList<>(rows.values());
    }
}
