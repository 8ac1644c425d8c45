/*
 * Shows one asset fetched from the server, using the id passed in the launching intent, and lets
 * the user delete it. onCreate binds the views and wires the buttons before it reads the "assetId"
 * extra and starts the detail request. The detail request and the delete request are both enqueued
 * Retrofit calls that share assetId. Each reply goes through replyOf, which turns the untyped body
 * into a JSON object in which a "code" of 0 means success. A successful delete sets RESULT_OK and
 * closes the screen, so a screen that started this one for a result can tell the asset is gone.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.model.api.BelrovanAssetApi;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 资产详情 Activity
 */
public class BelrovanAssetDetailActivity extends AppCompatActivity {
    
    private TextView tvAssetName;
    private TextView tvAmount;
    private TextView tvType;
    private TextView tvRemark;
    private TextView tvCreateTime;
    private Button btnEdit;
    private Button btnDelete;
    
    /**
     * Set once in onCreate and used by both the detail and the delete request; it stays null if
     * the intent carries no "assetId" extra.
     */
    private String assetId;
    /**
     * Taken from the shared client singleton when the activity object is constructed, before
     * onCreate runs.
     */
    private final BelrovanAssetApi assetApi = BelrovanApiClient.getInstance().getAssetApi();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_asset_detail);
        
        // 初始化视图
        initViews();
        
        // 设置监听器
        setupListeners();
        
        // 获取传递过来的资产ID
        if (getIntent() != null) {
            // The launching screen must put the id under the key "assetId"; getStringExtra returns
            // null when the extra is absent.
            assetId = getIntent().getStringExtra("assetId");
            loadAssetDetail();
        }
    }
    
    private void initViews() {
        tvAssetName = findViewById(R.id.tv_asset_name);
        tvAmount = findViewById(R.id.tv_amount);
        tvType = findViewById(R.id.tv_type);
        tvRemark = findViewById(R.id.tv_remark);
        tvCreateTime = findViewById(R.id.tv_create_time);
        btnEdit = findViewById(R.id.btn_edit);
        btnDelete = findViewById(R.id.btn_delete);
    }
    
    private void setupListeners() {
        // 编辑按钮点击事件
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        // 删除按钮点击事件
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrofit on Android delivers these callbacks on the main thread, so the Toast
                // and finish calls need no thread switch.
                assetApi.deleteAsset(assetId).enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        JsonObject json = replyOf(response);
                        // A reply counts as a success only when it exists and its code is 0; a
                        // non-2xx HTTP status also gives a null json and so shows the failure
                        // message.
                        if (json != null && json.get("code").getAsInt() == 0) {
                            Toast.makeText(BelrovanAssetDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(BelrovanAssetDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // onFailure covers transport problems such as no connection; replies that
                        // the server rejects arrive in onResponse instead.
                        Toast.makeText(BelrovanAssetDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
    
    private void loadAssetDetail() {
        // The server adds the asset's transfers up to now; this screen shows the asset itself.
        assetApi.info(assetId, 0, System.currentTimeMillis()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                JsonObject json = replyOf(response);
                // A missing reply, a non-zero code and a reply without "data" all end in the same
                // "not found" message, and the fields keep their layout defaults.
                if (json == null || json.get("code").getAsInt() != 0 || !json.has("data")) {
                    Toast.makeText(BelrovanAssetDetailActivity.this, "资产不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                JsonObject asset = json.getAsJsonObject("data");
                tvAssetName.setText(asset.get("name").getAsString());
                // amountStr is shown as the server sent it, prefixed only with the yuan sign.
                tvAmount.setText("¥" + asset.get("amountStr").getAsString());
                // The type is shown as its raw integer, with no mapping to a label.
                tvType.setText("类型: " + asset.get("type").getAsInt());
                tvRemark.setText(asset.get("remark").getAsString());
                // createTime is read as epoch milliseconds and formatted in the device's default
                // time zone, for example as 2024-01-05 09:30.
                tvCreateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        .format(new Date(asset.get("createTime").getAsLong())));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(BelrovanAssetDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The {code, msg, data} body of a reply, or null when there is none.
     */
    private static JsonObject replyOf(Response<Object> response) {
        // Both a non-2xx status and an empty body yield null, which the callers treat as failure.
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        // The body is deserialized as a plain Object, so it is turned back into a JSON tree here
        // to read fields by name; getAsJsonObject requires the body to be a JSON object.
        return new Gson().toJsonTree(response.body()).getAsJsonObject();
    }
}
