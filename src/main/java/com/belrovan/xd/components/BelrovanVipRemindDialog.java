/*
 * Shows a membership reminder dialog whose background, expiry text and purchase button depend on
 * an integer type set before first show. onCreate inflates the layout, binds the views, fills them
 * from the stored fields, and starts a once-per-second countdown on the main looper. The countdown
 * starts at 12:12:12 and wraps back to it, so it does not depend on the expiry fields. dismiss
 * removes the pending tick before closing. Button clicks go to optional pay and renew listeners.
 */
package com.belrovan.xd.components;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanVipRemindDialog extends AlertDialog {
    
    // ========== UI组件 ==========
    private ImageView ivBg;
    private TextView tvVipEndAt;
    private TextView tvTimeTitle;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvSecond;
    private LinearLayout llBtn;
    private TextView tvBtnPrice;
    private TextView tvBtnOriginal;
    private ImageView ivClose;
    private ImageView ivTip;
    
    // ========== 数据 ==========
    private int type;
    /**
     * Expected as dash-separated year-month-day text; read only when type is 2.
     */
    private String vipExpiredAt;
    /**
     * Expiry as epoch milliseconds; a value of 0 or less leaves the expiry text as the layout has
     * it.
     */
    private long vipEndAt;
    /**
     * Together with minute and second, the starting value and the value the countdown resets to
     * after passing 00:00:00.
     */
    private int hour = 12;
    private int minute = 12;
    private int second = 12;
    
    // ========== 回调 ==========
    private OnPayClickListener onPayClickListener;
    private OnOriginalClickListener onOriginalClickListener;
    
    // ========== 倒计时 ==========
    private Handler handler;
    private Runnable runnable;

    public BelrovanVipRemindDialog(Context context) {
        super(context);
    }

    public BelrovanVipRemindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs once, on first show, so every setter must be called before show; a later setter call
     * does not refresh the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_component_vip_remind_dialog);
        
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBg = findViewById(R.id.iv_bg);
        tvVipEndAt = findViewById(R.id.tv_vip_end_at);
        tvTimeTitle = findViewById(R.id.tv_time_title);
        tvHour = findViewById(R.id.tv_hour);
        tvMinute = findViewById(R.id.tv_minute);
        tvSecond = findViewById(R.id.tv_second);
        llBtn = findViewById(R.id.ll_btn);
        tvBtnPrice = findViewById(R.id.tv_btn_price);
        tvBtnOriginal = findViewById(R.id.tv_btn_original);
        ivClose = findViewById(R.id.iv_close);
        ivTip = findViewById(R.id.iv_tip);
    }

    private void initData() {
        // Bound to the main looper so the repeating runnable can update TextViews on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        
        // 更新背景图
        updateBg();
        
        // 更新会员到期时间
        updateVipEndAt();
        
        // 更新按钮
        updateBtn();
        
        // 启动倒计时
        startCountdown();
    }

    /**
     * 更新背景图
     */
    private void updateBg() {
        // Types 1 and 2 share one background and type 3 has its own; any other value, including
        // the default 0, keeps the layout's image.
        int resId;
        if (type == 1 || type == 2) {
            resId = R.drawable.belrovan_vip_will_expire_bg;
        } else if (type == 3) {
            resId = R.drawable.belrovan_year_vip_bg;
        } else {
            return;
        }
        ivBg.setImageResource(resId);
    }

    /**
     * 更新会员到期时间
     */
    private void updateVipEndAt() {
        // Type 2 is phrased as already expired and uses the formatted string date; every other
        // type derives whole days from vipEndAt.
        if (type == 2) {
            tvVipEndAt.setText("您的会员已于 " + formatDate(vipExpiredAt) + " 到期");
        } else {
            if (vipEndAt > 0) {
                long now = System.currentTimeMillis();
                if (vipEndAt > now) {
                    // Integer division truncates, e.g. 36 hours left is 129,600,000 / 86,400,000 =
                    // 1 day, and anything under a day shows 0.
                    long days = (vipEndAt - now) / (1000 * 60 * 60 * 24);
                    tvVipEndAt.setText("您的会员还有 " + days + " 天到期");
                } else {
                    tvVipEndAt.setText("您的会员已到期");
                }
            }
        }
    }

    /**
     * 更新按钮状态
     */
    private void updateBtn() {
        // Exactly one purchase path is visible: type 3 shows the price row and tip, and other
        // types show only the original-price text.
        if (type == 3) {
            // 显示补差价按钮
            llBtn.setVisibility(View.VISIBLE);
            ivTip.setVisibility(View.VISIBLE);
            tvBtnOriginal.setVisibility(View.GONE);
            tvBtnPrice.setText("终身会员-补差价");
        } else {
            // 显示原价续费按钮
            llBtn.setVisibility(View.GONE);
            ivTip.setVisibility(View.GONE);
            tvBtnOriginal.setVisibility(View.VISIBLE);
            tvBtnOriginal.setText("原价续费");
        }
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // Borrows like a clock, e.g. 12:00:00 becomes 11:59:59; once 00:00:00 is passed, hour goes
        // to -1 and all three reset to 12:12:12.
        runnable = new Runnable() {
            @Override
            public void run() {
                // 减少秒数
                second--;
                
                // 处理时间进位
                if (second < 0) {
                    second = 59;
                    minute--;
                    if (minute < 0) {
                        minute = 59;
                        hour--;
                        if (hour < 0) {
                            // 重置为初始值
                            hour = 12;
                            minute = 12;
                            second = 12;
                        }
                    }
                }
                
                // 更新显示
                updateTime();
                
                // 继续倒计时
                handler.postDelayed(this, 1000);
            }
        };
        
        // The first run already decrements, so the first value displayed is 12:12:11.
        handler.post(runnable);
    }

    /**
     * 更新时间显示
     */
    private void updateTime() {
        tvHour.setText(getTimeStr(hour));
        tvMinute.setText(getTimeStr(minute));
        tvSecond.setText(getTimeStr(second));
    }

    /**
     * 获取时间字符串
     */
    private String getTimeStr(int time) {
        // Pads to two digits, e.g. 5 gives "05"; run keeps every value non-negative before
        // display.
        if (time < 10) {
            return "0" + time;
        }
        return String.valueOf(time);
    }

    /**
     * 格式化日期
     */
    private String formatDate(String dateStr) {
        // Reformats dash-separated dates into dot-separated ones; any parse exception returns the
        // input unchanged.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = sdf.parse(dateStr);
            sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            return sdf.format(date);
        } catch (Exception e) {
            return dateStr;
        }
    }

    /**
     * Close goes through the overridden dismiss, which stops the countdown; without a listener,
     * the pay and renew buttons do nothing.
     */
    private void initListener() {
        // 关闭按钮
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // 购买按钮
        llBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPayClickListener != null) {
                    // The listener always receives this fixed string, not a value derived from
                    // type.
                    onPayClickListener.onPay("product_id");
                }
            }
        });
        
        // 原价续费按钮
        tvBtnOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOriginalClickListener != null) {
                    onOriginalClickListener.onOriginal();
                }
            }
        });
    }

    /**
     * Only read in onCreate; see the note there on call order.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setVipExpiredAt(String vipExpiredAt) {
        this.vipExpiredAt = vipExpiredAt;
    }

    public void setVipEndAt(long vipEndAt) {
        this.vipEndAt = vipEndAt;
    }

    public void setOnPayClickListener(OnPayClickListener listener) {
        this.onPayClickListener = listener;
    }

    public void setOnOriginalClickListener(OnOriginalClickListener listener) {
        this.onOriginalClickListener = listener;
    }

    /**
     * Without removing the callback, the runnable would keep reposting and updating views after
     * close; the null checks cover dismissing before onCreate has run.
     */
    @Override
    public void dismiss() {
        // 停止倒计时
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.dismiss();
    }

    /**
     * 购买点击监听器
     */
    public interface OnPayClickListener {
        void onPay(String productId);
    }

    /**
     * 原价续费点击监听器
     */
    public interface OnOriginalClickListener {
        void onOriginal();
    }
}
