package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Form for a new asset. It only checks the input and closes; it returns no data.
 */
public class BelrovanAssetCreateActivity extends AppCompatActivity {
    private EditText etAssetName;
    private EditText etAmount;
    private Spinner spAssetType;
    private EditText etRemark;
    private Button btnSave;
    private Button btnCancel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_asset_create);
        
        initViews();
        setupListeners();
    }
    
    private void initViews() {
        etAssetName = findViewById(R.id.et_asset_name);
        etAmount = findViewById(R.id.et_amount);
        spAssetType = findViewById(R.id.sp_asset_type);
        etRemark = findViewById(R.id.et_remark);
        btnSave = findViewById(R.id.btn_save);
        btnCancel = findViewById(R.id.btn_cancel);
    }
    
    private void setupListeners() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsset();
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void saveAsset() {
        String assetName = etAssetName.getText().toString().trim();
        String amountStr = etAmount.getText().toString().trim();
        etRemark.getText().toString().trim();
        
        // An empty name or amount leaves the page open with no message.
        if (assetName.isEmpty() || amountStr.isEmpty()) {
            return;
        }
        
        try {
            // Parsing serves only as a check: any text Double accepts, zero and negative included,
            // passes. The page then closes with RESULT_OK and no extras.
            Double.parseDouble(amountStr);
            
            setResult(RESULT_OK);
            finish();
        } catch (NumberFormatException e) {
            // 金额无效时留在当前页面
        }
    }
}
