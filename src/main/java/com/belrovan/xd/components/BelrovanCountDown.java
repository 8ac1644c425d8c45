/*
 * Shows the time left until an absolute end time as minutes, seconds and hundredths, refreshing
 * about every 10 ms through a Handler that re-posts one message to itself. setEndTime resets and
 * starts the loop. On each tick, calculateTime either updates the three text views or, once the
 * end is reached, stops the loop and notifies the listener. isRunning is the shared flag that
 * decides whether another tick is posted.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanCountDown extends LinearLayout {

    private TextView tvMinutes;
    private TextView tvSeconds;
    private TextView tvMillisecond;

    /**
     * Wall-clock end in epoch milliseconds, compared with System.currentTimeMillis on each tick.
     */
    private long endTime;
    private boolean isRunning = false;
    private Handler handler;
    private static final int MSG_UPDATE = 1;
    private static final int UPDATE_INTERVAL = 10;

    private OnTimeUpListener onTimeUpListener;

    public interface OnTimeUpListener {
        void onTimeUp();
    }

    public BelrovanCountDown(Context context) {
        super(context);
        init(context);
    }

    public BelrovanCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelrovanCountDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.belrovan_component_countdown, this, true);

        tvMinutes = findViewById(R.id.tv_minutes);
        tvSeconds = findViewById(R.id.tv_seconds);
        tvMillisecond = findViewById(R.id.tv_millisecond);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE) {
                    calculateTime();
                    // keep ticking until the countdown is stopped
                    if (isRunning) {
                        handler.sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_INTERVAL);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Restarts from scratch; a listener set after this call misses a time-up caught on the first
     * check.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        startCountdown();
    }

    private void startCountdown() {
        // Drops any tick still queued, so repeated calls never leave two loops posting.
        clearTimer();
        // isRunning is set before the first calculateTime, so an end time already past stops
        // there and time-up fires once.
        isRunning = true;
        calculateTime();
        if (isRunning) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_INTERVAL);
        }
    }

    private void calculateTime() {
        long currentTime = System.currentTimeMillis();
        long diff = endTime - currentTime;

        // At or past the end the views keep their last values; nothing writes zeros.
        if (diff <= 0) {
            clearTimer();
            if (onTimeUpListener != null) {
                onTimeUpListener.onTimeUp();
            }
            return;
        }

        // For example, a diff of 125430 ms gives 2 minutes, 5 seconds and 43 hundredths, shown as
        // 02, 05 and 43; minutes above 99 show in full.
        long minutes = diff / (1000 * 60);
        long seconds = (diff % (1000 * 60)) / 1000;
        long hundredths = (diff % 1000) / 10;

        tvMinutes.setText(formatTime(minutes));
        tvSeconds.setText(formatTime(seconds));
        tvMillisecond.setText(formatTime(hundredths));
    }

    /**
     * Pads only single digits with a leading zero; the values passed in are never negative because
     * diff is positive here.
     */
    private String formatTime(long time) {
        if (time < 10) {
            return "0" + time;
        }
        return String.valueOf(time);
    }

    private void clearTimer() {
        isRunning = false;
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE);
        }
    }

    public void setOnTimeUpListener(OnTimeUpListener listener) {
        this.onTimeUpListener = listener;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking when the view leaves the window; nothing here restarts it, so setEndTime
        // must be called again.
        clearTimer();
    }
}
