package com.belrovan.xd.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells a non-VIP user that image billing needs VIP. The confirm button calls the listener once
 * and closes the dialog; cancel only closes it.
 */
public class BelrovanAiInterceptDialog extends AlertDialog {

    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public BelrovanAiInterceptDialog(Context context) {
        super(context);
        setTitle("会员功能");
        setMessage("图片智能记账为 VIP 会员功能，开通会员后即可使用");
        setButton(BUTTON_POSITIVE, "去开通", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }
}
