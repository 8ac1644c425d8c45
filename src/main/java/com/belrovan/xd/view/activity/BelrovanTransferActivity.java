/*
 * Form that moves an amount between two assets through BelrovanAssetApi. onCreate binds the views
 * and starts loadAccounts. That call fills both spinners asynchronously from one adapter and
 * rebuilds assetIds in the same order, so a spinner position maps directly to an asset id.
 * confirmTransfer reads both selected positions, converts the amount to a whole number of
 * hundredths, posts the transfer and closes the screen when the reply's code is 0. replyOf turns
 * each successful Retrofit body into a Gson JsonObject for both calls.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.model.api.BelrovanAssetApi;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanTransferActivity extends AppCompatActivity {
    private Spinner spFromAccount;
    private Spinner spToAccount;
    private EditText etAmount;
    private EditText etRemark;
    private Button btnConfirm;
    /**
     * Taken from the shared BelrovanApiClient when the activity object is constructed, before
     * onCreate runs.
     */
    private final BelrovanAssetApi assetApi = BelrovanApiClient.getInstance().getAssetApi();
    // The _id of each asset, in the order of both spinners.
    private final List<String> assetIds = new ArrayList<>();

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

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTransfer();
            }
        });
    }

    private void loadAccounts() {
        // The request runs in the background; Retrofit on Android calls these callbacks on the
        // main thread, so they can set adapters and show toasts.
        assetApi.select().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                JsonObject json = replyOf(response);
                // Any reply without code 0 and a data field returns before clearing, so assetIds
                // and the spinners keep their previous contents, which are empty on first load.
                if (json == null || json.get("code").getAsInt() != 0 || !json.has("data")) {
                    return;
                }
                List<String> names = new ArrayList<>();
                // Clearing and refilling in the same loop keeps assetIds index-aligned with names.
                assetIds.clear();
                // Each entry of data.list must carry string _id and name fields.
                for (JsonElement element : json.getAsJsonObject("data").getAsJsonArray("list")) {
                    JsonObject asset = element.getAsJsonObject();
                    assetIds.add(asset.get("_id").getAsString());
                    names.add(asset.get("name").getAsString());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(BelrovanTransferActivity.this,
                        android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spFromAccount.setAdapter(adapter);
                // Both spinners share one adapter built from names, so both positions index into
                // the same assetIds list.
                spToAccount.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(BelrovanTransferActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupListeners() {
    }

    private void confirmTransfer() {
        String amount = etAmount.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();

        // Both fields are trimmed; an empty amount, or no accounts to pick, stops here.
        if (amount.isEmpty() || assetIds.isEmpty()) {
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("fromAssetId", assetIds.get(spFromAccount.getSelectedItemPosition()));
        body.put("toAssetId", assetIds.get(spToAccount.getSelectedItemPosition()));
        // For example, "3.456" becomes 345.6 and rounds to 346; text that is not a number returns
        // without sending anything.
        try {
            // The amount goes to the server in fen, rounded.
            body.put("amount", Math.round(Double.parseDouble(amount) * 100));
        } catch (NumberFormatException e) {
            return;
        }
        body.put("remark", remark);
        assetApi.transferCreate(body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                JsonObject json = replyOf(response);
                // Only code 0 counts as success and closes the screen; any other reply shows the
                // server's msg, or a fixed text when replyOf gave null.
                if (json != null && json.get("code").getAsInt() == 0) {
                    Toast.makeText(BelrovanTransferActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(BelrovanTransferActivity.this,
                            json != null ? json.get("msg").getAsString() : "转账失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(BelrovanTransferActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The {code, msg, data} body of a reply, or null when there is none.
     */
    private static JsonObject replyOf(Response<Object> response) {
        // A non-2xx status or an empty body gives null, and both callers treat that as failure.
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        // Gson converts the deserialized body back into a tree; getAsJsonObject throws if the body
        // is not a JSON object.
        return new Gson().toJsonTree(response.body()).getAsJsonObject();
    }
}
