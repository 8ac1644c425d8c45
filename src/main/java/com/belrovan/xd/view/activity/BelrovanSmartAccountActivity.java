/*
 * Turns a screen capture into saved bills. A tap on the screenshot button checks storage read
 * permission, then asks for the system screen-capture consent. A granted consent reaches the
 * screenshot manager, whose success callback passes the bitmap to OCR, the text lines to the bill
 * parser, and a non-empty parse to a confirm dialog. One list, mSmartBills, is shown by the
 * adapter and summed by updateStatistics: onResume refills it from the repository, and saveBill
 * appends to it.
 */
package com.belrovan.xd.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.belrovan.xd.components.BelrovanScreenshotBillDialog;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.service.BelrovanOCRService;
import com.belrovan.xd.utils.BelrovanBillParser;
import com.belrovan.xd.utils.BelrovanScreenshotManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Screenshot bookkeeping flow: storage permission, then screen-capture consent, then screenshot,
 * OCR, bill parsing and a confirm dialog. Confirmed bills are saved through the bill repository,
 * appended to mSmartBills and listed, and the totals are redrawn.
 */
public class BelrovanSmartAccountActivity extends AppCompatActivity {

    private static final String TAG = "SmartAccountActivity";
    /**
     * The two codes must differ: 1001 comes back in onRequestPermissionsResult and 1002 in
     * onActivityResult.
     */
    private static final int REQUEST_SCREENSHOT_PERMISSION = 1001;
    private static final int REQUEST_SCREENSHOT_CODE = 1002;

    private ListView lvSmartBills;
    private TextView tvTotalCount;
    private TextView tvTotalAmount;
    private Button btnAutoBilling;
    private Button btnScreenshot;

    private List<BelrovanBill> mSmartBills;
    private ArrayAdapter<BelrovanBill> mAdapter;
    private BelrovanBillRepository mBillRepository;
    private BelrovanScreenshotManager mScreenshotManager;
    private BelrovanOCRService mOCRService;
    private BelrovanBillParser mBillParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_smart_account);

        initViews();
        // initManagers creates mBillRepository, which loadSmartBills in onResume needs; onCreate
        // always finishes before onResume, so it is ready in time.
        initManagers();
        setupListeners();
    }

    private void initViews() {
        lvSmartBills = findViewById(R.id.lv_smart_bills);
        tvTotalCount = findViewById(R.id.tv_total_count);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        btnAutoBilling = findViewById(R.id.btn_auto_billing);
        btnScreenshot = findViewById(R.id.btn_screenshot);

        // Created here so that onResume's loadSmartBills can fill it and saveBill can append to
        // it.
        mSmartBills = new ArrayList<>();
        // The adapter renders mSmartBills itself: one row per bill, remark and amount.
        mAdapter = new ArrayAdapter<BelrovanBill>(this, android.R.layout.simple_list_item_1, mSmartBills) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_1 is a single TextView. The default text
                // set by super.getView is then replaced, so an amount of 1999 shows as "¥19.99".
                TextView view = (TextView) super.getView(position, convertView, parent);
                BelrovanBill bill = getItem(position);
                view.setText(bill.getRemark() + "  ¥"
                    + String.format(Locale.getDefault(), "%.2f", bill.getAmount() / 100.0));
                return view;
            }
        };
        lvSmartBills.setAdapter(mAdapter);
    }

    private void initManagers() {
        mScreenshotManager = new BelrovanScreenshotManager();
        // The manager gets this activity before its listener is set, and onDestroy calls release
        // on the same instance.
        mScreenshotManager.init(this);
        mScreenshotManager.setOnScreenshotListener(new BelrovanScreenshotManager.OnScreenshotListener() {
            @Override
            public void onScreenshotSuccess(Bitmap bitmap) {
                Log.d(TAG, "截图成功");
                // The bitmap goes straight on to OCR. startOCRRecognition posts its UI work
                // through runOnUiThread, so this callback may arrive on any thread.
                startOCRRecognition(bitmap);
            }

            @Override
            public void onScreenshotFailed(String error) {
                Log.e(TAG, "截图失败: " + error);
                // The toast is posted through runOnUiThread so that it works whichever thread
                // reports the failure.
                runOnUiThread(() -> Toast.makeText(BelrovanSmartAccountActivity.this, 
                    "截图失败: " + error, Toast.LENGTH_SHORT).show());
            }
        });

        mOCRService = new BelrovanOCRService();
        mBillParser = new BelrovanBillParser();
        mBillRepository = new BelrovanBillRepository(this);
    }

    private void setupListeners() {
        btnAutoBilling.setOnClickListener(v -> {
            Toast.makeText(this, "自动记账功能开发中...", Toast.LENGTH_SHORT).show();
        });

        btnScreenshot.setOnClickListener(v -> {
            requestScreenshotPermission();
        });

        // The position indexes mSmartBills directly, because the adapter is backed by that same
        // list.
        lvSmartBills.setOnItemClickListener((parent, view, position, id) -> {
            Toast.makeText(this, "点击了账单: " + mSmartBills.get(position).getRemark(), 
                Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so bills stored while the screen was away are listed here too.
        loadSmartBills();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set in initManagers; the check keeps a destroy that comes before it from
        // calling release on null.
        if (mScreenshotManager != null) {
            mScreenshotManager.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screenshot starts only for request 1002 with RESULT_OK and an intent. The consent's
        // result code and data go to the manager unchanged.
        if (requestCode == REQUEST_SCREENSHOT_CODE && resultCode == RESULT_OK && data != null) {
            Log.d(TAG, "用户授权截图权限");
            mScreenshotManager.startScreenshot(resultCode, data);
        } else {
            Log.d(TAG, "用户取消截图权限授权");
            Toast.makeText(this, "需要授权才能使用截图记账功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_SCREENSHOT_PERMISSION) {
            // An empty grantResults array, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "用户授权了截图权限");
                requestMediaProjectionPermission();
            } else {
                Log.d(TAG, "用户拒绝了截图权限");
                Toast.makeText(this, "需要授权才能使用截图记账功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestScreenshotPermission() {
        // If read permission is already held, the dialog is skipped and the flow goes straight to
        // the capture consent; otherwise it continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_SCREENSHOT_PERMISSION);
        } else {
            requestMediaProjectionPermission();
        }
    }

    private void requestMediaProjectionPermission() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) 
            getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Without a projection service, nothing is launched and no message is shown.
        if (projectionManager != null) {
            Intent intent = projectionManager.createScreenCaptureIntent();
            startActivityForResult(intent, REQUEST_SCREENSHOT_CODE);
        }
    }

    private void startOCRRecognition(Bitmap bitmap) {
        Log.d(TAG, "开始OCR识别");
        runOnUiThread(() -> Toast.makeText(this, "正在识别文字...", Toast.LENGTH_SHORT).show());

        mOCRService.recognizeText(bitmap, new BelrovanOCRService.OCRCallback() {
            @Override
            public void onSuccess(List<String> lines, String fullText) {
                Log.d(TAG, "OCR识别成功");
                Log.d(TAG, "识别文本: " + fullText);

                // The parse runs on the OCR callback's thread. The dialog and the toast are posted
                // to the UI thread, because fragment transactions and toasts need the main thread.
                List<BelrovanBill> bills = mBillParser.parseBills(lines);
                if (!bills.isEmpty()) {
                    runOnUiThread(() -> showConfirmDialog(bitmap, bills));
                } else {
                    runOnUiThread(() -> Toast.makeText(BelrovanSmartAccountActivity.this, 
                        "未能识别到有效的账单信息", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "OCR识别失败: " + error);
                runOnUiThread(() -> Toast.makeText(BelrovanSmartAccountActivity.this, 
                    "识别失败: " + error, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void showConfirmDialog(Bitmap bitmap, List<BelrovanBill> bills) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The dialog gets the captured bitmap and the parsed bills, and the list it passes back to
        // onConfirm is the one that gets saved.
        BelrovanScreenshotBillDialog dialog = BelrovanScreenshotBillDialog.newInstance(bitmap, bills);
        dialog.setOnBillConfirmListener(new BelrovanScreenshotBillDialog.OnBillConfirmListener() {
            @Override
            public void onConfirm(List<BelrovanBill> bills, String remark) {
                Log.d(TAG, "用户确认记账");
                saveBill(bills, remark);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "用户取消记账");
            }
        });
        dialog.show(fragmentManager, "ScreenshotBillDialog");
    }

    private void saveBill(List<BelrovanBill> bills, String remark) {
        Log.d(TAG, "保存账单到数据库");

        for (BelrovanBill bill : bills) {
            // remark is the dialog's typed remark and must be non-null. An empty remark leaves the
            // bill's remark as is; otherwise remark "R" with typed "T" becomes "R - T".
            if (!remark.isEmpty()) {
                bill.setRemark(bill.getRemark() + " - " + remark);
            }
            // Each bill is saved with its own callback. A success is only logged, while each
            // failure shows its own toast.
            mBillRepository.saveBill(bill, new BelrovanBillRepository.BelrovanOperationCallback() {
                @Override
                public void onSuccess(String message) {
                    Log.d(TAG, message);
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> Toast.makeText(BelrovanSmartAccountActivity.this,
                        "保存失败: " + error, Toast.LENGTH_SHORT).show());
                }
            });
            // The bill is added to the screen list right after saveBill is called, without waiting
            // for the repository's callback.
            mSmartBills.add(bill);
        }

        // Runs once after the loop, so the list and totals are redrawn once per confirmation; the
        // toast count is the number of bills confirmed.
        runOnUiThread(() -> {
            mAdapter.notifyDataSetChanged();
            updateStatistics();
            Toast.makeText(this, "成功识别并保存 " + bills.size() + " 条账单", 
                Toast.LENGTH_SHORT).show();
        });
    }

    private void updateStatistics() {
        // The count covers every listed bill, but the amount adds only direction -1 bills. For
        // example, 1250 at -1 and 3000 at 1 give a count of 2 and "¥12.50".
        long totalCount = mSmartBills.size();
        long totalAmount = 0;
        for (BelrovanBill bill : mSmartBills) {
            if (bill.getDirection() == -1) {
                totalAmount += bill.getAmount();
            }
        }

        tvTotalCount.setText(String.valueOf(totalCount));
        tvTotalAmount.setText("¥" + String.format(Locale.getDefault(), "%.2f", totalAmount / 100.0));
    }

    private void loadSmartBills() {
        Log.d(TAG, "加载智能识别账单数据");
        // Clearing before the refill keeps bills from being listed twice across resumes. The list
        // object itself stays the same, which the adapter needs because it holds that exact
        // reference.
        mSmartBills.clear();
        // The stored screenshot bills: BelrovanBillParser gives them fromType 3.
        for (BelrovanBill bill : mBillRepository.getAllBills()) {
            if (bill.getFromType() == 3) {
                mSmartBills.add(bill);
            }
        }
        mAdapter.notifyDataSetChanged();
        updateStatistics();
    }
}
