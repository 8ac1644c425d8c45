/*
 * Shows a list of assets fetched from the asset API's home endpoint, with a total at the top, and
 * opens the create or detail screens from it. loadAssets runs when the view is created and again
 * on every resume. It first clears the list and redraws, so the empty state shows, then replaces
 * the list when a response with code 0 arrives. updateUI rebuilds one row per asset and sums their
 * amountStr values in cents through parseAmount. Both the floating add button and the empty
 * state's button open the create screen.
 */
package com.belrovan.xd.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrovan.xd.components.BelrovanAssetDebtItemView;
import com.belrovan.xd.components.BelrovanAssetItemView;
import com.belrovan.xd.components.BelrovanEmptyRecordView;
import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.model.api.BelrovanAssetApi;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.view.activity.BelrovanAssetCreateActivity;
import com.belrovan.xd.view.activity.BelrovanAssetDetailActivity;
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
 * 资产管理主Fragment
 */
public class BelrovanAssetFragment extends Fragment {

    private static final String TAG = "AssetFragment";

    // UI组件
    private BelrovanNavbar navbar;
    private LinearLayout llAssets;
    private TextView tvTotalAssets;
    private TextView tvTotalDebt;
    private View fabAdd;

    // 数据
    private List<BelrovanAssetItemView.BelrovanAssetDetail> assetList;
    /**
     * Obtained in onCreate, which runs before onCreateView, so loadAssets can rely on it.
     */
    private BelrovanAssetApi assetApi;
    private String assetId;

    public static BelrovanAssetFragment newInstance() {
        return new BelrovanAssetFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取API实例
        assetApi = BelrovanApiClient.getInstance().getAssetApi();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belrovan_fragment_asset, container, false);
        // initViews must run before loadAssets, because updateUI reads llAssets and emptyView
        // right away.
        initViews(view);
        setupListeners();
        loadAssets();
        return view;
    }

    @Override
    public void onResume() {
        // Reloads on every resume so changes made on the create or detail screens appear. On first
        // display this follows the load in onCreateView, so two requests are sent.
        super.onResume();
        // 刷新数据
        loadAssets();
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        llAssets = view.findViewById(R.id.ll_assets);
        tvTotalAssets = view.findViewById(R.id.tv_total_assets);
        tvTotalDebt = view.findViewById(R.id.tv_total_debt);
        fabAdd = view.findViewById(R.id.fab_add);
        navbar = view.findViewById(R.id.navbar);

        // 设置导航栏
        navbar.setTitle("资产管理");
        navbar.setShowBack(false);
        // 空态视图
        emptyView = view.findViewById(R.id.empty_view);
        BelrovanEmptyRecordView.BelrovanEmptyRecordDetail emptyDetail = new BelrovanEmptyRecordView.BelrovanEmptyRecordDetail();
        emptyDetail.desc = "暂无资产记录";
        emptyDetail.buttonTitle = "去添加";
        emptyView.setEmptyRecordData(emptyDetail);
        emptyView.setOnAddClickListener(() -> {
            Intent intent = new Intent(requireContext(), BelrovanAssetCreateActivity.class);
            startActivity(intent);
        });
        // 债务项视图
        debtItemView = view.findViewById(R.id.debt_item_view);
    }

    private BelrovanEmptyRecordView emptyView;
    private BelrovanAssetDebtItemView debtItemView;

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 添加按钮点击
        fabAdd.setOnClickListener(v -> {
            // 跳转到资产创建页面，创建新资产
            Intent intent = new Intent(requireContext(), BelrovanAssetCreateActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 加载资产数据
     */
    private void loadAssets() {
        // 初始化为空列表
        assetList = new ArrayList<>();
        // Resetting first means the empty state shows until a response arrives. If the request
        // fails or code is not 0, the list stays empty.
        updateUI();
        assetApi.home(0).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The callback can arrive after the fragment is detached. requireContext in
                // updateUI would then throw, so this returns early.
                if (!isAdded() || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                Gson gson = new Gson();
                // The body is typed Object, so Gson has built plain maps and lists. It is turned
                // back into a tree to read the expected shape {code: 0, data: {list: [...]}}.
                JsonObject json = gson.toJsonTree(response.body()).getAsJsonObject();
                if (json.get("code").getAsInt() == 0 && json.has("data")) {
                    List<BelrovanAssetItemView.BelrovanAssetDetail> list = new ArrayList<>();
                    for (JsonElement element : json.getAsJsonObject("data").getAsJsonArray("list")) {
                        list.add(gson.fromJson(element, BelrovanAssetItemView.BelrovanAssetDetail.class));
                    }
                    assetList = list;
                    updateUI();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(TAG, "Load assets network error", t);
            }
        });
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        if (assetList == null || assetList.isEmpty()) {
            // 显示空状态
            llAssets.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // 显示资产列表
            llAssets.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            
            // Clearing first keeps repeated updateUI calls from appending duplicate rows.
            llAssets.removeAllViews();

            // 添加资产项
            for (BelrovanAssetItemView.BelrovanAssetDetail asset : assetList) {
                BelrovanAssetItemView itemView = new BelrovanAssetItemView(requireContext());
                // 使用 setAssetData 方法设置数据
                itemView.setAssetData(asset, false);
                // Each lambda captures its own asset, so every row opens the detail screen for
                // that row's asset.
                itemView.setOnClickListener(v -> {
                    // 进入资产详情
                    Intent intent = new Intent(requireContext(), BelrovanAssetDetailActivity.class);
                    // The detail screen receives the asset's _id under the key "assetId".
                    intent.putExtra("assetId", asset._id);
                    startActivity(intent);
                });
                llAssets.addView(itemView);
            }

            // 计算总资产和总债务（简化实现）
            long totalAssets = 0;
            long totalDebt = 0;
            // Example: "12.50" and "¥1,000" give 1250 + 100000 = 101250 cents. Dividing by 100.0
            // shows "总资产: ¥1012.5", since double formatting drops the trailing zero.
            for (BelrovanAssetItemView.BelrovanAssetDetail asset : assetList) {
                totalAssets += parseAmount(asset.amountStr);
            }

            // 更新顶部显示的总资产
            tvTotalAssets.setText("总资产: ¥" + (totalAssets / 100.0));
            
            // 总债务固定显示为0
            tvTotalDebt.setText("总债务: ¥" + (totalDebt / 100.0));
        }
    }

    /**
     * 添加资产
     */
    private void addAsset(BelrovanAssetItemView.BelrovanAssetDetail asset) {
        // Inserts at the top and redraws locally only; nothing is sent to the server.
        if (assetList == null) {
            assetList = new ArrayList<>();
        }
        assetList.add(0, asset);
        updateUI();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        loadAssets();
    }

    /**
     * 删除资产
     */
    public void deleteAsset(String assetId) {
        // Matches on _id and removes only the first matching entry. It redraws even when nothing
        // matched, and the change is local only.
        if (assetList != null) {
            for (int i = 0; i < assetList.size(); i++) {
                if (assetList.get(i)._id.equals(assetId)) {
                    assetList.remove(i);
                    break;
                }
            }
            updateUI();
        }
    }

    /**
     * 解析金额字符串为分（整数）
     */
    private long parseAmount(String amountStr) {
        // Null or empty text counts as 0 cents, the same as unparseable text.
        if (amountStr == null || amountStr.isEmpty()) {
            return 0;
        }
        try {
            // 移除可能的货币符号和空格
            String cleanStr = amountStr.replaceAll("[¥$,\\s]", "");
            // Strips ¥, $, commas and whitespace, then converts to cents, rounded.
            // "¥1,234.56" gives 123456; unparseable text counts as 0 in the total.
            return Math.round(Double.parseDouble(cleanStr) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
