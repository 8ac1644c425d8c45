/*
 * Collects a name, an amount and a remark, and posts them to the asset API's create call. Checks
 * run before any request. A blank name or amount, or amount text that does not parse, returns
 * without sending anything or telling the user. Once a request is sent, an HTTP error, a network
 * error or a nonzero server code each show a toast and keep the form open.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.network.client.BelrovanApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Form for a new asset. It saves the asset on the server and closes; it returns no data.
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
    
    /**
     * Binds the form fields and buttons by id. spAssetType is looked up here but never read when
     * the body is built.
     */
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
        String remark = etRemark.getText().toString().trim();
        
        // The name and amount must be non-blank; the remark may be empty.
        if (assetName.isEmpty() || amountStr.isEmpty()) {
            return;
        }
        
        try {
            // Any text Double accepts, zero and negative included, passes. The amount goes to the
            // server in fen, rounded; once saved, the page closes with RESULT_OK and no extras.
            Map<String, Object> body = new HashMap<>();
            body.put("name", assetName);
            // Parsing happens while the body is built, so bad text throws before enqueue and no
            // request goes out. "12.34", for example, becomes 1234.
            body.put("amount", Math.round(Double.parseDouble(amountStr) * 100));
            body.put("remark", remark);
            BelrovanApiClient.getInstance().getAssetApi().create(body).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // HTTP error or empty body.
                    if (!response.isSuccessful() || response.body() == null) {
                        Toast.makeText(BelrovanAssetCreateActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The untyped body is read as a JSON tree, and code 0 means saved.
                    JsonObject json = new Gson().toJsonTree(response.body()).getAsJsonObject();
                    if (json.get("code").getAsInt() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Any other code shows the server's msg text, which is expected to be
                        // present in that case.
                        Toast.makeText(BelrovanAssetCreateActivity.this, json.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // On a network failure the form stays as filled in.
                    Toast.makeText(BelrovanAssetCreateActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (NumberFormatException e) {
            // 金额无效时留在当前页面
        }
    }
}
