/*
 * Shows the signed-in user's nickname, phone and VIP state from BelrovanStore, and sends taps on
 * its rows to other screens. onCreate binds the views, then attaches the listeners, then fills the
 * text. onResume fills the text again, so changes made on screens opened from here show on return.
 * Logout calls the store's logout and then starts the login screen in a fresh task.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.store.BelrovanStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 用户信息页面
 */
public class BelrovanUserActivity extends AppCompatActivity {

    private TextView tvUsername;
    private TextView tvPhone;
    private TextView tvVipStatus;
    private LinearLayout llVipInfo;
    private LinearLayout llEditProfile;
    private LinearLayout llChangePassword;
    private LinearLayout llBindPhone;
    private LinearLayout llAccountManage;
    private LinearLayout llFamilyManage;
    private LinearLayout llUnregister;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_user);

        // initViews must run first, because setupListeners and loadUserInfo use these fields and
        // would throw on a null view.
        initViews();
        setupListeners();
        // On first start this runs twice, because onResume follows onCreate and calls loadUserInfo
        // again.
        loadUserInfo();
    }

    private void initViews() {
        tvUsername = findViewById(R.id.tv_username);
        tvPhone = findViewById(R.id.tv_phone);
        tvVipStatus = findViewById(R.id.tv_vip_status);
        llVipInfo = findViewById(R.id.ll_vip_info);
        llEditProfile = findViewById(R.id.ll_edit_profile);
        llChangePassword = findViewById(R.id.ll_change_password);
        llBindPhone = findViewById(R.id.ll_bind_phone);
        llAccountManage = findViewById(R.id.ll_account_manage);
        llFamilyManage = findViewById(R.id.ll_family_manage);
        llUnregister = findViewById(R.id.ll_unregister);
        btnLogout = findViewById(R.id.btn_logout);
    }

    private void setupListeners() {
        // 编辑资料
        llEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 修改密码
        llChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 绑定手机
        llBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 账户管理
        llAccountManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BelrovanUserActivity.this, BelrovanAccountManageActivity.class);
                startActivity(intent);
            }
        });

        // 家庭管理
        llFamilyManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BelrovanUserActivity.this, BelrovanFamilyManageActivity.class);
                startActivity(intent);
            }
        });

        // 注销账号
        llUnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 退出登录
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store logout is called before the login screen is started.
                BelrovanStore.getInstance().logout();
                // Login opens with the screens behind it cleared, so Back does not return to Main.
                Intent intent = new Intent(BelrovanUserActivity.this, BelrovanLoginActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK, and it finishes this
                // activity as well as the ones below it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadUserInfo() {
        // The Store keeps the user as the JSON of the login reply.
        Object user = BelrovanStore.getInstance().getUser().getValue();
        // Gson turns any object into a tree. A null user gives an empty object, so each has()
        // check below is false and the defaults show. For example, a user holding only a nickname
        // shows that nickname and a blank phone.
        JsonObject userObj = user != null ? new Gson().toJsonTree(user).getAsJsonObject() : new JsonObject();
        tvUsername.setText(userObj.has("nickname") ? userObj.get("nickname").getAsString() : "未登录");
        tvPhone.setText(userObj.has("phone") ? userObj.get("phone").getAsString() : "");
        // The VIP label comes from the store's own isVIP check, not from the user JSON.
        tvVipStatus.setText(BelrovanStore.getInstance().isVIP() ? "VIP会员" : "非会员");
    }

    @Override
    protected void onResume() {
        // Re-reading on every resume keeps the screen in step with the store after any activity
        // launched from here finishes.
        super.onResume();
        // 页面恢复时刷新用户信息
        loadUserInfo();
    }
}
