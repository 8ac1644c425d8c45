/*
 * Shows one image file in a dialog whose window fills the screen. open() shows the dialog, sets a
 * placeholder image, and then swaps in the decoded file when decoding succeeds. Cancelling the
 * dialog, for example with the back key, dismisses it.
 */
package com.belrovan.xd.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanPreviewPicture extends AlertDialog {
    private ImageView ivPicture;
    
    public BelrovanPreviewPicture(Context context) {
        super(context);
    }
    
    public BelrovanPreviewPicture(Context context, int themeResId) {
        super(context, themeResId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_component_preview_picture);
        initView();
        initListener();
    }
    
    private void initView() {
        ivPicture = findViewById(R.id.iv_picture);
        
        // 设置全屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // These window attributes are set in onCreate after setContentView, which makes the window
        // fill both dimensions of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
    
    private void initListener() {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
    }
    
    /**
     * 打开预览对话框
     * @param filePath 图片文件路径
     */
    public void open(String filePath) {
        // A null path leaves the dialog closed. show() runs first, because the views exist only
        // after onCreate; a file that does not decode keeps the placeholder drawable.
        if (filePath != null) {
            show();
            // 显示占位图
            ivPicture.setImageResource(R.drawable.belrovan_ic_empty);
            // BitmapFactory.decodeFile reads the whole image at full size. It returns null when
            // the file is missing or cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                ivPicture.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * 关闭预览对话框
     */
    public void close() {
        // Only dismisses the dialog; the image stays in the view until the next open replaces it.
        dismiss();
    }
}
