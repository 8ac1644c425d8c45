/*
 * Lists the user's asset accounts from the server and shows asset and debt totals. Loading runs in
 * onResume, so the list is fetched again each time the page returns to the front, for example
 * after the create page closes. The Retrofit callback turns the untyped response body into a Gson
 * tree and rebuilds assetList. It then draws one BelrovanAssetItemView per entry and sums the
 * amounts. The floating add button and the empty view's button both open
 * BelrovanAssetCreateActivity. Tapping an entry opens BelrovanAssetDetailActivity with that
 * asset's id.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.components.BelrovanAssetDebtItemView;
import com.belrovan.xd.components.BelrovanAssetItemView;
import com.belrovan.xd.components.BelrovanEmptyRecordView;
import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.model.api.BelrovanAssetApi;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uni.dcloud.io.uniplugin_module.R;

/**
 * 资产页面
 */
public class BelrovanAssetActivity extends AppCompatActivity {
    private static final String TAG = "BelrovanAssetActivity";
    private LinearLayout llAssets;
    private TextView tvTotalAssets;
    private TextView tvTotalDebt;
    private View fabAdd;
    private BelrovanAssetApi assetApi;
    /**
     * Replaced as a whole on each successful load; null until the first one.
     */
    private List<BelrovanAssetItemView.BelrovanAssetDetail> assetList;
    private BelrovanEmptyRecordView emptyView;
    private BelrovanAssetDebtItemView debtItemView;
    private BelrovanNavbar navbar;
    private String assetId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_asset);
        
        initViews();
        initApi();
        setupListeners();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        llAssets = findViewById(R.id.ll_assets);
        tvTotalAssets = findViewById(R.id.tv_total_assets);
        tvTotalDebt = findViewById(R.id.tv_total_debt);
        fabAdd = findViewById(R.id.fab_add);
        
        // 初始化导航栏
        navbar = findViewById(R.id.navbar);
        navbar.setTitle("资产账户");
        navbar.setShowBack(true);
        navbar.setOnBackClickListener(() -> finish());
        
        // 初始化空状态视图
        emptyView = findViewById(R.id.empty_view);
        BelrovanEmptyRecordView.BelrovanEmptyRecordDetail emptyData = new BelrovanEmptyRecordView.BelrovanEmptyRecordDetail();
        emptyData.desc = "暂无资产记录";
        emptyData.buttonTitle = "去添加";
        emptyView.setEmptyRecordData(emptyData);
        emptyView.setOnAddClickListener(() -> {
            Intent intent = new Intent(this, BelrovanAssetCreateActivity.class);
            startActivity(intent);
        });
        
        // 初始化资产负债项视图
        debtItemView = findViewById(R.id.debt_item_view);
    }
    
    /**
     * 设置监听器
     */
    private void setupListeners() {
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BelrovanAssetActivity.this, BelrovanAssetCreateActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 初始化 API
     */
    private void initApi() {
        assetApi = BelrovanApiClient.getInstance().getAssetApi();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        loadAssets();
    }
    
    /**
     * 加载资产
     */
    private void loadAssets() {
        // The user's assets from the server, in the fields of BelrovanAssetDetail.
        assetApi.home(0).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // An HTTP error or an empty body leaves the screen as it was, with no message.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Gson gson = new Gson();
                // The body arrives as a plain Object, so it is converted to a JsonObject tree to
                // read its fields. The response is expected to carry a numeric code. Code 0 with a
                // data object holding a list array counts as success.
                JsonObject json = gson.toJsonTree(response.body()).getAsJsonObject();
                if (json.get("code").getAsInt() == 0 && json.has("data")) {
                    assetList = new ArrayList<>();
                    for (JsonElement element : json.getAsJsonObject("data").getAsJsonArray("list")) {
                        assetList.add(gson.fromJson(element, BelrovanAssetItemView.BelrovanAssetDetail.class));
                    }
                    // Rows are drawn before totals; both read the new assetList.
                    displayAssets();
                    updateTotalAmount();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A network failure is only logged; the previous rows stay on screen.
                Log.e(TAG, "Load assets network error", t);
            }
        });
    }
    
    /**
     * 显示资产
     */
    private void displayAssets() {
        // Clears the rows from the previous load first. Otherwise every onResume would append
        // another copy of the list.
        llAssets.removeAllViews();
        // asset is final so the anonymous listener below can capture it.
        for (final BelrovanAssetItemView.BelrovanAssetDetail asset : assetList) {
            BelrovanAssetItemView assetItem = new BelrovanAssetItemView(this);
            assetItem.setAssetData(asset, false);
            assetItem.setOnItemClickListener(new BelrovanAssetItemView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    // 跳转到资产详情页面
                    Intent intent = new Intent(BelrovanAssetActivity.this, BelrovanAssetDetailActivity.class);
                    // The detail page receives the asset's _id under the key assetId.
                    intent.putExtra("assetId", asset._id);
                    startActivity(intent);
                }
            });
            llAssets.addView(assetItem);
        }
    }
    
    /**
     * 更新总金额
     */
    private void updateTotalAmount() {
        double totalAssets = 0;
        double totalDebt = 0;
        for (BelrovanAssetItemView.BelrovanAssetDetail asset : assetList) {
            try {
                // amountStr is summed as-is and shown with a ¥ sign. An entry whose text does not
                // parse prints its stack trace and is left out of both totals.
                double amount = Double.parseDouble(asset.amountStr);
                // direction 1 counts as an asset; any other value is added to debt. For example,
                // entries "100.5" with direction 1 and "20" with direction -1 give ¥100.50 and
                // ¥20.00.
                if (asset.direction == 1) {
                    totalAssets += amount;
                } else {
                    totalDebt += amount;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        tvTotalAssets.setText(String.format("¥%.2f", totalAssets));
        tvTotalDebt.setText(String.format("¥%.2f", totalDebt));
    }
}
