/*
 * Gates image picking on a VIP flag. For non-VIP users, open shows an intercept dialog whose
 * confirm only shows a toast. Otherwise it opens a photo dialog limited to 9 images, and the
 * chosen paths go to the listener. The context is held only to build those dialogs and toasts.
 */
package com.belrovan.xd.components;

import android.content.Context;
import android.widget.Toast;

public class BelrovanImageAccountCenter {

    private Context context;
    private boolean isVIP;
    private OnImageChangeListener onImageChangeListener;

    public interface OnImageChangeListener {
        void onImageChange(String[] imagePaths);
    }

    /**
     * isVIP starts false, so open shows the intercept dialog until setVIP(true) is called.
     */
    public BelrovanImageAccountCenter(Context context) {
        this.context = context;
    }

    public BelrovanImageAccountCenter(Context context, boolean isVIP) {
        this.context = context;
        this.isVIP = isVIP;
    }

    public void open() {
        if (!isVIP) {
            showVipInterceptDialog();
            return;
        }
        openPhotoDialog();
    }

    private void showVipInterceptDialog() {
		BelrovanAiInterceptDialog dialog = new BelrovanAiInterceptDialog(context);
		dialog.setOnConfirmListener(new BelrovanAiInterceptDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				Toast.makeText(context, "请升级为 VIP 会员", Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
    }

    private void openPhotoDialog() {
        BelrovanPhotoDialog dialog = new BelrovanPhotoDialog(context);
        dialog.setMaxCount(9);
        dialog.setOnImageChangeListener(new BelrovanPhotoDialog.OnImageChangeListener() {
            @Override
            public void onImageChange(String[] imagePaths) {
                navigateToSmartAccount(imagePaths);
            }
        });
        dialog.show();
    }

    private void navigateToSmartAccount(String[] imagePaths) {
        // A null or empty selection, or no listener, ends here silently.
        if (imagePaths != null && imagePaths.length > 0) {
            if (onImageChangeListener != null) {
                onImageChangeListener.onImageChange(imagePaths);
            }
        }
    }

    /**
     * Takes effect on the next open call.
     */
    public void setVIP(boolean isVIP) {
        this.isVIP = isVIP;
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        this.onImageChangeListener = listener;
    }
}
