/*
 * Dialog fragment that shows bills recognized from a screenshot. newInstance keeps the bitmap in a
 * field and puts a copy of the bill list in the arguments. onCreate reads the bills back, and
 * onCreateView inflates the layout and fills it. Each bill becomes a numbered line with its
 * direction label, formatted amount and category. Confirm passes the bill list and the trimmed
 * remark to the listener, and cancel calls onCancel. Both buttons then dismiss, and with no
 * listener set they only dismiss.
 */
package com.belrovan.xd.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.utils.BelrovanFormatUtil;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 截图账单确认对话框
 * 
 * 功能说明：
 * 1. 显示截图识别到的账单信息
 * 2. 支持用户填写备注并确认
 * 3. 提供确认和取消按钮
 * 4. 展示原始截图和识别结果
 */
public class BelrovanScreenshotBillDialog extends DialogFragment {
    
    /**
     * Argument key. The bills travel in the arguments Bundle so the fragment can be recreated from
     * it; the screenshot stays a plain field, since a full-screen bitmap in the saved state would
     * exceed the binder's limit when the app goes to the background.
     */
    private static final String ARG_BILLS = "bills";
    
    private Bitmap mScreenshotBitmap;
    private List<BelrovanBill> mBills;
    private OnBillConfirmListener mListener;
    
    // UI组件
    private ImageView ivScreenshot;
    private TextView tvBillInfo;
    private EditText etRemark;
    private Button btnConfirm;
    private Button btnCancel;
    
    /**
     * 账单确认监听器
     */
    public interface OnBillConfirmListener {
        void onConfirm(List<BelrovanBill> bills, String remark);
        void onCancel();
    }
    
    /**
     * 创建对话框实例
     */
    public static BelrovanScreenshotBillDialog newInstance(Bitmap bitmap, List<BelrovanBill> bills) {
        // Use this factory rather than the constructor. A fragment built with new has no
        // arguments, so mBills stays null and no bill lines are shown.
        BelrovanScreenshotBillDialog dialog = new BelrovanScreenshotBillDialog();
        dialog.mScreenshotBitmap = bitmap;
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable. The
        // copy also means later changes to the caller's list are not seen here. The BelrovanBill
        // elements must themselves be Serializable for the arguments to be written out when state
        // is saved.
        args.putSerializable(ARG_BILLS, new ArrayList<>(bills));
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment reads the style when it builds its dialog, so setStyle has to run in
        // onCreate, before that happens.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_MinWidth);
        
        // The bills are rebuilt from the arguments after recreation. mScreenshotBitmap and mListener
        // are plain fields, so after recreation they stay null until they are set again.
        if (getArguments() != null) {
            @SuppressWarnings("unchecked")
            List<BelrovanBill> bills = (List<BelrovanBill>) getArguments().getSerializable(ARG_BILLS);
            mBills = bills;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                           Bundle savedInstanceState) {
        return createDialogView(inflater, container);
    }
    
    /**
     * 创建对话框视图
     */
    private View createDialogView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.belrovan_component_screenshot_bill_dialog, container, false);
        
        // 初始化UI组件
        ivScreenshot = view.findViewById(R.id.iv_screenshot);
        tvBillInfo = view.findViewById(R.id.tv_bill_info);
        etRemark = view.findViewById(R.id.et_remark);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        
        // 设置数据
        setupViews();
        
        // 设置监听器
        setupListeners();
        
        return view;
    }
    
    /**
     * 设置视图数据
     */
    private void setupViews() {
        // 显示原始截图
        if (mScreenshotBitmap != null) {
            ivScreenshot.setImageBitmap(mScreenshotBitmap);
        }
        
        // 显示识别到的账单信息
        if (mBills != null && !mBills.isEmpty()) {
            // Direction 1 gets the income label, and any other value gets the expense label. Every
            // line ends with a newline, including the last one. A null or empty list leaves the
            // text view as the layout defined it.
            StringBuilder billInfo = new StringBuilder();
            for (int i = 0; i < mBills.size(); i++) {
                BelrovanBill bill = mBills.get(i);
                String amountStr = BelrovanFormatUtil.formatAmount(bill.getAmount());
                String typeStr = bill.getDirection() == 1 ? "收入" : "支出";
                // Numbering starts at 1, so the bill at index 0 is shown as "1. ...".
                billInfo.append(String.format("%d. %s %s %s\n", i + 1, typeStr, amountStr, bill.getCategoryName()));
            }
            tvBillInfo.setText(billInfo.toString());
        }
    }
    
    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 确认按钮
        btnConfirm.setOnClickListener(v -> {
            if (mListener != null) {
                // The remark is trimmed and is never null; an untouched field gives "".
                String remark = etRemark.getText().toString().trim();
                mListener.onConfirm(mBills, remark);
            }
            // The dialog closes after the listener returns, and also when no listener is set.
            dismiss();
        });
        
        // 取消按钮
        btnCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        });
    }
    
    /**
     * 设置确认监听器
     */
    public void setOnBillConfirmListener(OnBillConfirmListener listener) {
        this.mListener = listener;
    }
}
