/*
 * Provides a title, message, cancel and confirm dialog that nested subclasses specialise through
 * onConfirmClick. The constructors request a title-less window, and onCreate inflates the layout,
 * binds the protected views, and routes the two button clicks to overridable hooks.
 * setDialogProperties writes to views bound in onCreate, so it only works once the dialog has been
 * created, for example after show. Cancel dismisses by default, and confirm behaviour is left to
 * each subclass.
 */
package com.belrovan.xd.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 基础弹窗组件
 * 包含标题、信息、取消和确定按钮
 * 提供设置接口，由子类实现具体逻辑
 */
public abstract class BelrovanBaseDialog extends Dialog {
    
    // UI组件
    protected TextView tvTitle;
    protected TextView tvMessage;
    protected TextView tvCancel;
    protected TextView tvConfirm;
    protected View vDivider;
    
    public BelrovanBaseDialog(Context context) {
        super(context);
        init();
    }
    
    public BelrovanBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }
    
    /**
     * requestWindowFeature has to run before content is set, which is why it is called from the
     * constructors rather than onCreate.
     */
    private void init() {
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    /**
     * A tap outside cancels the dialog directly, without passing through onCancelClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_dialog_base);
        
        // 初始化UI组件
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        vDivider = findViewById(R.id.v_divider);
        
        // 设置点击事件
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
        
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        
        // 设置点击外部可取消
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * 设置弹窗属性
     * @param title 标题，为null时不显示标题
     * @param message 消息
     * @param cancelText 取消按钮文本
     * @param confirmText 确认按钮文本
     * @param showCancelConfirm 是否显示取消按钮
     */
    public void setDialogProperties(String title, String message, String cancelText, String confirmText, boolean showCancelConfirm) {
        // 设置标题，为null时不显示
        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        
        // A null message or button text keeps the layout's existing text, whereas a null title
        // hides the title view.
        if (message != null) {
            tvMessage.setText(message);
        }
        if (cancelText != null) {
            tvCancel.setText(cancelText);
        }
        if (confirmText != null) {
            tvConfirm.setText(confirmText);
        }
        
        // 显示或隐藏取消按钮
        if (showCancelConfirm) {
            // The flag hides only the cancel button and its divider; confirm is always visible.
            tvCancel.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        }
    }
    
    /**
     * 取消按钮点击事件
     */
    protected void onCancelClick() {
        // Subclasses may override this; the default only closes the dialog.
        dismiss();
    }
    
    /**
     * 确认按钮点击事件
     * 子类必须实现此方法
     */
    protected abstract void onConfirmClick();
    
    // ========== 常用弹窗 ==========
    
    /**
     * 仅消息弹窗
     */
    public static class MessageDialog extends BelrovanBaseDialog {
        public MessageDialog(Context context) {
            super(context);
        }
        
        public MessageDialog(Context context, int themeResId) {
            super(context, themeResId);
        }
        
        /**
         * Confirm just closes, so with the cancel button hidden this acts as a single-button
         * notice.
         */
        @Override
        protected void onConfirmClick() {
            dismiss();
        }
    }
    
    /**
     * 带确认和取消的弹窗
     */
    public static class ConfirmDialog extends BelrovanBaseDialog {
        private OnConfirmListener listener;
        
        public ConfirmDialog(Context context) {
            super(context);
        }
        
        public ConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
        }
        
        @Override
        protected void onConfirmClick() {
            // The listener runs before dismiss; with no listener set, confirm only closes the
            // dialog.
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
        
        public void setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
        }
        
        public interface OnConfirmListener {
            void onConfirm();
        }
    }
    
    /**
     * 删除弹窗
     */
    public static class DeleteDialog extends BelrovanBaseDialog {
        private OnDeleteListener listener;
        
        public DeleteDialog(Context context) {
            super(context);
        }
        
        public DeleteDialog(Context context, int themeResId) {
            super(context, themeResId);
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // super.onCreate must run first because it assigns tvConfirm; Context.getColor needs
            // API level 23 or later.
            super.onCreate(savedInstanceState);
            // 设置确认按钮为红色
            tvConfirm.setBackgroundColor(getContext().getColor(R.color.belrovan_color_red));
        }
        
        @Override
        protected void onConfirmClick() {
            // Same order as ConfirmDialog: the callback runs, then the dialog closes whether or
            // not a listener was set.
            if (listener != null) {
                listener.onDelete();
            }
            dismiss();
        }
        
        public void setOnDeleteListener(OnDeleteListener listener) {
            this.listener = listener;
        }
        
        public interface OnDeleteListener {
            void onDelete();
        }
    }
}
