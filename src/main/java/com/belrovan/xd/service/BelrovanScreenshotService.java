/*
 * Runs as a foreground service that keeps an ongoing, silent notification visible for screenshot
 * bookkeeping. onCreate registers the channel. Every start command calls startForeground with the
 * same id, so repeated starts keep one notification, and tapping it opens the smart account
 * activity. updateNotification reposts under that id to change the text. The static stopService
 * stops the service, and its onDestroy removes the notification.
 */
package com.belrovan.xd.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.belrovan.xd.view.activity.BelrovanSmartAccountActivity;

/**
 * 截图记账前台服务
 * 功能：显示截图记账的常驻通知
 */
public class BelrovanScreenshotService extends Service {
    
    private static final String TAG = "ScreenshotService";
    private static final String CHANNEL_ID = "belrovan_screenshot_channel";
    /**
     * Shared by startForeground and updateNotification, so an update replaces the foreground
     * notification in place instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "前台服务创建");
        
        // 创建通知渠道（Android 8.0+）
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "前台服务启动");
        
        // 启动前台服务
        startForeground(NOTIFICATION_ID, createNotification());
        
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // passes a null intent, which this method never reads.
        return START_STICKY; // 服务被杀死后重启
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true to stopForeground removes the notification along with the foreground state.
        Log.d(TAG, "前台服务销毁");
        
        // 停止前台服务
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // 不提供绑定功能
        return null;
    }

    /**
     * 创建通知渠道（Android 8.0+）
     */
    private void createNotificationChannel() {
        // IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "截图服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("用于屏幕截图的前台服务");
            
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 创建前台服务通知
     * @return 通知对象
     */
    private Notification createNotification() {
        // 创建点击通知的Intent
        Intent intent = new Intent(this, BelrovanSmartAccountActivity.class);
        // Request code 0 is enough because this service creates only one PendingIntent and the
        // intent carries no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
        
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("截图记账")
                .setContentText("正在准备截图...")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * 更新通知内容
     * @param contentText 通知文本
     */
    public void updateNotification(@NonNull String contentText) {
        // The rebuilt notification keeps the title, icon, ongoing flag and priority, and changes
        // only the text.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("截图记账")
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        
        NotificationManager notificationManager = (NotificationManager) 
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * 停止前台服务
     * @param context 上下文
     */
    public static void stopService(@NonNull Context context) {
        // If the service is running, this leads to onDestroy, which removes the notification.
        Intent intent = new Intent(context, BelrovanScreenshotService.class);
        context.stopService(intent);
    }
}
