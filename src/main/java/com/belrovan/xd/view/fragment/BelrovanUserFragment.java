/*
 * Builds the "mine" tab. At creation it adds one plain text row for each entry of two parallel
 * arrays, and a tap on a row starts the activity at the same index. It shows the nickname of the
 * user held in BelrovanStore, or 未登录 when there is none. The name is read again on every resume.
 */
package com.belrovan.xd.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrovan.xd.store.BelrovanStore;
import com.belrovan.xd.view.activity.BelrovanAnalysisActivity;
import com.belrovan.xd.view.activity.BelrovanAssetActivity;
import com.belrovan.xd.view.activity.BelrovanBillActivity;
import com.belrovan.xd.view.activity.BelrovanBlurEffectDemoActivity;
import com.belrovan.xd.view.activity.BelrovanBudgetActivity;
import com.belrovan.xd.view.activity.BelrovanCategoryManageActivity;
import com.belrovan.xd.view.activity.BelrovanImageCropActivity;
import com.belrovan.xd.view.activity.BelrovanSearchActivity;
import com.belrovan.xd.view.activity.BelrovanSettingActivity;
import com.belrovan.xd.view.activity.BelrovanSmartAccountActivity;
import com.belrovan.xd.view.activity.BelrovanStatisticsActivity;
import com.belrovan.xd.view.activity.BelrovanStoreDemoActivity;
import com.belrovan.xd.view.activity.BelrovanTabbarActivity;
import com.belrovan.xd.view.activity.BelrovanTabbarTestActivity;
import com.belrovan.xd.view.activity.BelrovanTagActivity;
import com.belrovan.xd.view.activity.BelrovanTransferActivity;
import com.belrovan.xd.view.activity.BelrovanVoiceBillingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import uni.dcloud.io.uniplugin_module.R;

/**
 * "Mine" tab: the signed-in user's name and one row per screen that no other screen opens.
 */
public class BelrovanUserFragment extends Fragment {

    /**
     * Runs parallel to ROW_TARGETS, and both hold 17 entries. Entry i of each belongs to row i, so
     * 截图记账 (index 9) opens BelrovanSmartAccountActivity. The loop counts by this array, so the two
     * must be edited together.
     */
    private static final String[] ROW_TITLES = {
            "账单列表", "搜索账单", "账单分析", "预算管理", "分类管理", "标签管理",
            "设置", "转账", "语音记账", "截图记账", "图片裁剪",
            "统计", "资产", "账户中心演示", "模糊效果演示", "底部导航演示", "底部导航测试"
    };

    private static final Class<?>[] ROW_TARGETS = {
            BelrovanBillActivity.class, BelrovanSearchActivity.class, BelrovanAnalysisActivity.class,
            BelrovanBudgetActivity.class, BelrovanCategoryManageActivity.class, BelrovanTagActivity.class,
            BelrovanSettingActivity.class, BelrovanTransferActivity.class, BelrovanVoiceBillingActivity.class,
            BelrovanSmartAccountActivity.class, BelrovanImageCropActivity.class,
            BelrovanStatisticsActivity.class, BelrovanAssetActivity.class, BelrovanStoreDemoActivity.class,
            BelrovanBlurEffectDemoActivity.class, BelrovanTabbarActivity.class, BelrovanTabbarTestActivity.class
    };

    /**
     * Set in onCreateView and then rewritten by showUserName both at creation and on every resume.
     */
    private TextView tvUserName;

    public static BelrovanUserFragment newInstance() {
        return new BelrovanUserFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belrovan_fragment_user, container, false);
        tvUserName = view.findViewById(R.id.tv_user_name);
        LinearLayout llRows = view.findViewById(R.id.ll_user_rows);
        // Density converts dp to pixels. With density 2.0, the 16 dp padding becomes 32 px and the
        // 1 dp top margin becomes 2 px, which leaves a thin gap above each white row.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        for (int i = 0; i < ROW_TITLES.length; i++) {
            // Copied into a final local so that each row's click lambda keeps its own target
            // class.
            final Class<?> target = ROW_TARGETS[i];
            TextView row = new TextView(requireContext());
            row.setText(ROW_TITLES[i]);
            row.setTextSize(16);
            row.setTextColor(0xFF333333);
            row.setBackgroundColor(0xFFFFFFFF);
            row.setPadding(padding, padding, padding, padding);
            // requireContext is called at click time, when the fragment is attached.
            row.setOnClickListener(v -> startActivity(new Intent(requireContext(), target)));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) density;
            llRows.addView(row, lp);
        }
        // Fills the name right away, since onResume comes only after the view exists.
        showUserName();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user can sign in or change while this tab is hidden.
        showUserName();
    }

    /**
     * Called after tvUserName is set; both onCreateView and onResume keep that order.
     */
    private void showUserName() {
        // The Store keeps the user as the JSON of the login reply.
        Object user = BelrovanStore.getInstance().getUser().getValue();
        // Gson turns either a map or a typed object into a JsonObject with the same keys, so the
        // lookup below works whichever type the store holds. A null user becomes an empty object.
        JsonObject userObj = user != null ? new Gson().toJsonTree(user).getAsJsonObject() : new JsonObject();
        // Given {"nickname":"demo"}, this shows demo. An object without the key shows 未登录.
        tvUserName.setText(userObj.has("nickname") ? userObj.get("nickname").getAsString() : "未登录");
    }
}
