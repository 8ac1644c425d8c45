/*
 * Rating dialog with two steps. Step 1 shows a row of tappable stars built in code. Tapping star n
 * fills stars 1 to n, reports n to the score listener, and then either dismisses the dialog (below
 * the maximum) or switches to step 2 (at the maximum). In step 2, the left button dismisses, and
 * the right button notifies the go listener before dismissing. step and score are state that
 * open() resets and that updateStep and updateStars draw.
 */
package com.belrovan.xd.components;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanScoreDialog extends AlertDialog {
    
    private LinearLayout llStep1;
    private LinearLayout llStep2;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvBtnLeft;
    private TextView tvBtnRight;
    private ImageView ivLogo;
    private LinearLayout llStars;
    
    private int step = 1; // 1:评分 2:引导好评
    private int score = 0;
    /**
     * Sets how many stars are built and which score leads to step 2. With 5, only a tap on the
     * fifth star reaches step 2.
     */
    private int maxScore = 5;
    private List<ImageView> starList;
    
    private OnScoreListener onScoreListener;
    private OnGoListener onGoListener;
    
    public interface OnScoreListener {
        void onScore(int score);
    }
    
    public interface OnGoListener {
        void onGo();
    }
    
    public BelrovanScoreDialog(Context context) {
        super(context);
    }
    
    public BelrovanScoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_component_score_dialog);
        initView();
        initData();
        initListener();
    }
    
    private void initView() {
        llStep1 = findViewById(R.id.ll_step1);
        llStep2 = findViewById(R.id.ll_step2);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        tvBtnLeft = findViewById(R.id.tv_btn_left);
        tvBtnRight = findViewById(R.id.tv_btn_right);
        ivLogo = findViewById(R.id.iv_logo);
        llStars = findViewById(R.id.ll_stars);
        
        // 初始化星星
        starList = new ArrayList<>();
        for (int i = 0; i < maxScore; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(R.drawable.belrovan_ic_star_normal);
            // setPadding takes raw pixels, so the gap between stars changes with screen density.
            star.setPadding(15, 0, 15, 0);
            llStars.addView(star);
            starList.add(star);
        }
    }
    
    private void initData() {
        // Draws step 1 when the dialog is first created.
        updateStep();
    }
    
    private void updateStep() {
        if (step == 1) {
            llStep1.setVisibility(View.VISIBLE);
            llStep2.setVisibility(View.GONE);
            tvTitle.setText("您对AI记账本的评分如何？");
            tvDesc.setText("轻按星星对我们进行评价：1到5颗星");
        } else {
            llStep1.setVisibility(View.GONE);
            llStep2.setVisibility(View.VISIBLE);
            tvTitle.setText("谢谢你！我们也喜欢你！");
            tvDesc.setText("是否愿意前往应用商店为我们留下五星好评？");
        }
    }
    
    private void initListener() {
        for (int i = 0; i < starList.size(); i++) {
            // Copied into a final local for each pass, so each listener keeps its own value. For
            // example, the star at index 2 reports score 3.
            final int starScore = i + 1;
            starList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setScore(starScore);
                }
            });
        }
        
        tvBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        tvBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGoListener != null) {
                    onGoListener.onGo();
                }
                dismiss();
            }
        });
    }
    
    /**
     * The listener hears the score before the dialog closes or changes step. For example, score 3
     * fills stars 0 to 2, reports 3, and then dismisses because 3 < 5. Score 5 fills all stars,
     * reports 5, and moves to step 2 with the stars still filled.
     */
    private void setScore(int score) {
        this.score = score;
        updateStars();
        
        if (onScoreListener != null) {
            onScoreListener.onScore(score);
        }
        
        // 评分小于5星，不需要引导好评
        if (score < maxScore) {
            dismiss();
        } else {
            // 评分5星，显示引导好评页面
            step = 2;
            updateStep();
        }
    }
    
    private void updateStars() {
        for (int i = 0; i < starList.size(); i++) {
            // Index i is filled when i < score, so a score of 0 clears every star.
            if (i < score) {
                starList.get(i).setImageResource(R.drawable.belrovan_ic_star_selected);
            } else {
                starList.get(i).setImageResource(R.drawable.belrovan_ic_star_normal);
            }
        }
    }
    
    /**
     * 打开评分对话框
     */
    public void open() {
        // show() runs first, because the views exist only after onCreate. Reopening resets to
        // step 1 with no stars filled, whatever the previous session ended on.
        show();
        step = 1;
        score = 0;
        updateStep();
        updateStars();
    }
    
    /**
     * The listeners are read when a click happens, so they can be set before or after open().
     */
    public void setOnScoreListener(OnScoreListener listener) {
        this.onScoreListener = listener;
    }
    
    public void setOnGoListener(OnGoListener listener) {
        this.onGoListener = listener;
    }
}
