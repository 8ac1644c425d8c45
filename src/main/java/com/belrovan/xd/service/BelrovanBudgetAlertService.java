/*
 * Checks stored budgets against the user's alert settings and posts high-priority notifications
 * for budgets that are over their limit or close to it. It also posts on-demand notices for due
 * recurring bills and for large spending. The constructor keeps the application context, fetches
 * the budget manager singleton and registers the notification channel, so every later post goes to
 * a channel that already exists. checkBudgetAlerts reads switches and the warning threshold from
 * shared preferences and asks the manager for exceeded budgets and for all budgets. Each match
 * goes through a send method into sendNotification. Amounts arrive in fen and are divided by 100
 * for display.
 */
package com.belrovan.xd.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.belrovan.xd.manager.BelrovanBudgetManager;
import com.belrovan.xd.model.entity.BelrovanBudget;
import com.belrovan.xd.view.activity.BelrovanBudgetDetailActivity;

import java.util.List;

/**
 * 预算提醒服务
 * 功能：预算超支提醒、预警提醒、定期账单提醒
 */
public class BelrovanBudgetAlertService {

    private static final String TAG = "BudgetAlertService";
    private static final String CHANNEL_ID = "belrovan_budget_alert";
    /**
     * Each alert kind adds a fixed offset to this base: 2001 for exceeded, 2002 for warning, 2003
     * for bill and 2004 for unusual spending. A new alert of a kind therefore replaces the one of
     * the same kind that is still showing.
     */
    private static final int NOTIFICATION_ID_BASE = 2000;
    /** Written by BelrovanBudgetAlertSettingsActivity. */
    private static final String ALERT_PREFS = "belrovan_budget_alert_prefs";

    private Context mContext;
    private BelrovanBudgetManager mBudgetManager;

    /**
     * 构造方法
     * @param context 上下文
     */
    public BelrovanBudgetAlertService(Context context) {
        // Holding the application context rather than the caller's keeps this object from holding
        // on to an activity.
        this.mContext = context.getApplicationContext();
        this.mBudgetManager = BelrovanBudgetManager.getInstance(mContext);
        createNotificationChannel();
    }

    /**
     * 检查并发送预算提醒
     */
    public void checkBudgetAlerts() {
        try {
            Log.d(TAG, "检查预算提醒");

            // 按保存的提醒设置检查
            SharedPreferences prefs = mContext.getSharedPreferences(ALERT_PREFS, Context.MODE_PRIVATE);
            // A missing key counts as enabled, so alerts stay on until the settings screen turns
            // them off. Returning here skips both the exceeded pass and the warning pass.
            if (!prefs.getBoolean("enable_budget_alert", true)) {
                return;
            }

            // 检查超支预算
            List<BelrovanBudget> exceededBudgets = mBudgetManager.getExceededBudgets();
            for (BelrovanBudget budget : exceededBudgets) {
                // The switch is read for each budget, so with it off the loop runs but posts
                // nothing. All exceeded alerts share one id, so only the last budget in the list
                // stays visible.
                if (prefs.getBoolean("exceeded_notification", true)) {
                    sendBudgetExceededNotification(budget);
                }
            }

            // 检查预警预算：使用率达到设置的预警阈值且未超支
            int warningThreshold = prefs.getInt("warning_threshold", 80);
            // With the default threshold of 80, a budget at 85 percent that is not exceeded gets a
            // warning, while one at 79 does not. Exceeded budgets are left out here because the
            // previous loop already reported them.
            for (BelrovanBudget budget : mBudgetManager.getAllBudgets()) {
                if (prefs.getBoolean("warning_notification", true)
                        && !budget.isExceeded() && budget.getUsedPercentage() >= warningThreshold) {
                    sendBudgetWarningNotification(budget);
                }
            }

        } catch (Exception e) {
            // An exception from the manager or from a notification call ends the whole check here,
            // so alerts after the failing step are not sent in that run.
            Log.e(TAG, "检查预算提醒失败", e);
        }
    }

    /**
     * 发送预算超支提醒
     * @param budget 预算对象
     */
    private void sendBudgetExceededNotification(@NonNull BelrovanBudget budget) {
        // Amounts are stored in fen (hundredths of a yuan). For example, used 12580 and total 10000
        // give ¥25.80.
        double exceededAmount = (budget.getUsedAmount() - budget.getTotalAmount()) / 100.0;
        String title = "预算超支提醒";
        String content = String.format("%s 已超支 ¥%.2f，建议调整预算", 
                budget.getName(), exceededAmount);
        
        sendNotification(title, content, NOTIFICATION_ID_BASE + 1, 
                getBudgetDetailIntent(budget.getId()));
    }

    /**
     * 发送预算预警提醒
     * @param budget 预算对象
     */
    private void sendBudgetWarningNotification(@NonNull BelrovanBudget budget) {
        int percentage = budget.getUsedPercentage();
        // The remaining amount is in fen like the other amounts, so 1500 is shown as ¥15.00.
        double remainingAmount = budget.getRemainingAmount() / 100.0;
        String title = "预算预警提醒";
        String content = String.format("%s 使用率达 %d%%，剩余 ¥%.2f", 
                budget.getName(), percentage, remainingAmount);
        
        sendNotification(title, content, NOTIFICATION_ID_BASE + 2, 
                getBudgetDetailIntent(budget.getId()));
    }

    /**
     * 发送通知
     * @param title 标题
     * @param content 内容
     * @param notificationId 通知ID
     * @param pendingIntent PendingIntent
     */
    private void sendNotification(@NonNull String title, @NonNull String content, 
            int notificationId, @Nullable PendingIntent pendingIntent) {
        // High priority and big-text style let the full message show on versions that have no
        // channels. Auto-cancel removes the notification once it is tapped. A null pendingIntent
        // leaves the notification with no tap action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        
        NotificationManager notificationManager = (NotificationManager) 
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * 创建通知渠道（Android 8.0+）
     */
    private void createNotificationChannel() {
        // Channels exist only from API 26; below that, the builder's priority alone decides how
        // the notification is shown. Running this on every construction is allowed, because
        // re-creating an existing channel only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "预算提醒",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("预算超支和预警提醒");
            channel.enableVibration(true);
            NotificationManager notificationManager = 
                    mContext.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 获取查看预算详情的Intent
     * @param budgetId 预算ID
     * @return PendingIntent
     */
    @NonNull
    private PendingIntent getBudgetDetailIntent(@NonNull String budgetId) {
        Intent intent = new Intent(mContext, BelrovanBudgetDetailActivity.class);
        intent.putExtra("budget_id", budgetId);
        // The budget id's hash code is the request code, so each budget gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extra when the same budget is alerted
        // again, and FLAG_IMMUTABLE stops the system from changing the intent.
        return PendingIntent.getActivity(mContext, budgetId.hashCode(), intent, 
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 发送月度预算总结
     * @param year 年
     * @param month 月
     */
    public void sendMonthlyBudgetSummary(int year, int month) {
        Log.d(TAG, "发送月度预算总结: " + year + "-" + month);
    }

    /**
     * 发送定期账单提醒
     * @param recurringName 定期账单名称
     * @param amount 金额
     */
    public void sendRegularBillReminder(@NonNull String recurringName, long amount) {
        // Same unit as budgets: 2580 gives ¥25.80.
        double amountYuan = amount / 100.0;
        String title = "定期账单提醒";
        String content = String.format("%s 费用 ¥%.2f 已到期", recurringName, amountYuan);
        
        // Bill reminders carry no tap action and all share id 2003, so a second due bill replaces
        // the first.
        sendNotification(title, content, NOTIFICATION_ID_BASE + 3, null);
    }

    /**
     * 发送异常消费检测提醒
     * @param amount 金额
     * @param category 分类
     */
    public void sendUnusualSpendingAlert(long amount, @NonNull String category) {
        // For example, 500000 fen is shown as ¥5000.00.
        double amountYuan = amount / 100.0;
        String title = "异常消费提醒";
        String content = String.format("检测到 %s 分类异常大额消费 ¥%.2f", category, amountYuan);
        
        sendNotification(title, content, NOTIFICATION_ID_BASE + 4, null);
    }
}
