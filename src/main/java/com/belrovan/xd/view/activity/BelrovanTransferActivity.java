package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Transfer form with source and target account spinners, an amount and a remark.
 */
public class BelrovanTransferActivity extends AppCompatActivity {
    private Spinner spFromAccount;
    private Spinner spToAccount;
    private EditText etAmount;
    private EditText etRemark;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_transfer);

        initViews();
        setupListeners();
        loadAccounts();
    }

    private void initViews() {
        spFromAccount = findViewById(R.id.sp_from_account);
        spToAccount = findViewById(R.id.sp_to_account);
        etAmount = findViewById(R.id.et_amount);
        etRemark = findViewById(R.id.et_remark);
        btnConfirm = findViewById(R.id.btn_confirm);

        // The confirm listener is attached here, during view setup.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTransfer();
            }
        });
    }

    private void loadAccounts() {
    }

    private void setupListeners() {
    }

    private void confirmTransfer() {
        String amount = etAmount.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();

        // Both fields are trimmed; an empty amount stops here, and the amount stays a String
        // without parsing.
        if (amount.isEmpty()) {
            return;
        }
    }
}
