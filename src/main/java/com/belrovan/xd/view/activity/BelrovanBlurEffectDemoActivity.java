/*
 * Demonstrates a frosted-glass effect with a background image, a BelrovanBlurCardView, and an
 * overlay ImageView that holds a blurred snapshot of the content view. The first blur is deferred
 * until the first layout pass, when the content has a size to capture. The seek bar and the reset
 * button both go through updateBlurRadius, which updates the card and takes a new snapshot for the
 * overlay. The toggle button only fades the alpha of the card and the overlay; onResume redraws
 * the overlay, and onDestroy releases the blur utility's resources.
 */
package com.belrovan.xd.view.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.utils.BelrovanBlurUtils;
import com.belrovan.xd.view.widget.BelrovanBlurCardView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 毛玻璃效果演示 Activity
 * 展示毛玻璃效果的使用方法
 */
public class BelrovanBlurEffectDemoActivity extends AppCompatActivity {

    private ImageView ivBackground;
    private ImageView ivBlurOverlay;
    private BelrovanBlurCardView blurCard;
    private Button btnToggleBlur;
    private Button btnReset;
    private SeekBar seekBlur;
    private TextView tvBlurValue;

    /**
     * Flipped before the fade starts; the animation listener reads it to choose the fade
     * direction.
     */
    private boolean isBlurEnabled = true;
    /**
     * Starts at 15, the same value reset restores, so the card and the overlay begin at the reset
     * strength.
     */
    private int currentBlurRadius = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_blur_demo);

        // 初始化视图
        initViews();

        // 设置监听器
        setupListeners();

        // 初始化毛玻璃效果
        initBlurEffect();
    }

    private void initViews() {
        ivBackground = findViewById(R.id.iv_background);
        ivBlurOverlay = findViewById(R.id.iv_blur_overlay);
        blurCard = findViewById(R.id.blur_card);
        btnToggleBlur = findViewById(R.id.btn_toggle_blur);
        btnReset = findViewById(R.id.btn_reset);
        seekBlur = findViewById(R.id.seek_blur);
        tvBlurValue = findViewById(R.id.tv_blur_value);

        // 设置背景图片
        ivBackground.setImageResource(R.drawable.belrovan_bg_card);
    }

    private void setupListeners() {
        // 切换毛玻璃效果
        btnToggleBlur.setOnClickListener(v -> toggleBlurEffect());

        // 重置效果
        btnReset.setOnClickListener(v -> resetBlurEffect());

        // 调整毛玻璃强度
        seekBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user apply here; the programmatic setProgress(15) in reset
                // arrives with fromUser false, and reset updates the radius itself.
                if (fromUser) {
                    currentBlurRadius = progress;
                    updateBlurRadius(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void initBlurEffect() {
        // 监听布局变化，应用毛玻璃效果
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener removes itself on its first call so the initial blur runs once; before
        // layout the content has no size to snapshot.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                applyBlurEffect();
            }
        });
    }

    /**
     * 切换毛玻璃效果
     */
    private void toggleBlurEffect() {
        isBlurEnabled = !isBlurEnabled;

        // 使用动画平滑切换
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (!isBlurEnabled) {
                value = 1f - value;
            }
            // Card and overlay fade together, so neither is left showing without the other.
            blurCard.setAlpha(value);
            ivBlurOverlay.setAlpha(value);
        });
        animator.start();

        // The label names the next action, the opposite of the current state.
        btnToggleBlur.setText(isBlurEnabled ? "关闭毛玻璃效果" : "开启毛玻璃效果");
    }

    /**
     * 重置毛玻璃效果
     */
    private void resetBlurEffect() {
        // setProgress only moves the thumb here, since the listener ignores changes not made by
        // the user, so the radius is applied explicitly below.
        seekBlur.setProgress(15);
        currentBlurRadius = 15;
        updateBlurRadius(15);

        // 重置卡片效果
        ObjectAnimator animator = ObjectAnimator.ofFloat(blurCard, "scaleX", 0.95f, 1f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * 更新毛玻璃半径
     */
    private void updateBlurRadius(int radius) {
        // 更新文本
        tvBlurValue.setText(String.format("当前模糊度: %d", radius));

        // 更新毛玻璃卡片
        blurCard.setBlurRadius(radius);
        // The card is refreshed right after the radius change so it redraws with the new strength.
        blurCard.refreshBlurEffect();

        // 更新背景模糊效果
        applyBlurToOverlay(radius);

        // 触发重绘
        blurCard.invalidate();
    }

    /**
     * 应用模糊效果到覆盖层
     */
    private void applyBlurToOverlay(int radius) {
        // 获取目标视图
        View targetView = getWindow().getDecorView().findViewById(android.R.id.content);

        // 创建模糊效果
        // The overlay is hidden while the content is drawn, so it does not blur (and darken again)
        // its own earlier blur.
        int visibility = ivBlurOverlay.getVisibility();
        ivBlurOverlay.setVisibility(View.INVISIBLE);
        Bitmap blurredBitmap = BelrovanBlurUtils.createBlurEffect(targetView, radius);
        ivBlurOverlay.setVisibility(visibility);

        // If blurring yields no bitmap, the overlay is cleared rather than left with a blur at the
        // old radius.
        if (blurredBitmap != null) {
            ivBlurOverlay.setImageBitmap(blurredBitmap);
        } else {
            // 如果模糊失败，清除效果
            ivBlurOverlay.setImageBitmap(null);
        }
    }

    /**
     * 应用毛玻璃效果
     */
    private void applyBlurEffect() {
        // 设置毛玻璃卡片
        blurCard.setBlurRadius(currentBlurRadius);
        // The card is enabled here whatever the toggle state; the toggle works only through alpha.
        blurCard.setBlurEnabled(true);

        // 应用背景模糊
        applyBlurToOverlay(currentBlurRadius);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 重新应用模糊效果
        applyBlurToOverlay(currentBlurRadius);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放模糊工具资源
        BelrovanBlurUtils.release();
    }
}
